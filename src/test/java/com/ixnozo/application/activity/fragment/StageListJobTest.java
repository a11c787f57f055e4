/*
 * Drives the stage lists that the left menu's primary, junior and senior entries open, together
 * with their tab bar. list returns the ListView of whatever fragment is in the centre, titles
 * reads course titles between the header and footer positions in order, and saved reads the titles
 * that CourseManager's findCourses returns. The tab checks run on the last stage opened, senior,
 * so their expected titles are subsets of its four. The requirements test opens the junior stage
 * and checks the dialog's title and message.
 */
package com.ixnozo.application.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.ListView;

import com.ixnozo.application.JobTest;
import com.ixnozo.application.R;
import com.ixnozo.application.activity.HomeActivity;
import com.ixnozo.application.manager.ManagerFactory;
import com.ixnozo.application.model.result.Course;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class StageListJobTest extends JobTest {

	/** Each stage lists its grade's courses; 选修 and 必修 show that type's at the first tap; the list is saved. */
	@Test
	public void stageListsShowTheGradesCoursesByTab() {
		HomeActivity activity = startApp();
		int[] entries = { R.id.home_left_primary_linear, R.id.home_left_junior_linear, R.id.home_left_senior_linear };
		// The expected title lists are paired with entries by index.
		List<List<String>> shown = Arrays.asList(Arrays.asList("交通安全", "消防安全", "饮食卫生", "校园防护"),
				Arrays.asList("网络安全", "急救常识", "心理健康", "防溺水"),
				Arrays.asList("法律常识", "自然灾害应对", "禁毒教育", "实验室安全"));
		for (int i = 0; i < entries.length; i++) {
			activity.findViewById(entries[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Looked up after each tap because every entry puts a new fragment in the centre.
			ListView list = list(activity);
			List<String> expected = shown.get(i);
			waitFor(() -> titles(list).equals(expected));
		}

		ListView list = list(activity);
		activity.findViewById(R.id.stage_type_xuan_rel).performClick();
		// The elective tab must show senior's last two courses, and saved() must then hold the
		// same two, so the filtered list is what gets stored.
		waitFor(() -> titles(list).equals(Arrays.asList("禁毒教育", "实验室安全")));
		assertEquals(Arrays.asList("禁毒教育", "实验室安全"), saved());
		activity.findViewById(R.id.stage_type_bi_rel).performClick();
		// The required tab likewise shows and stores senior's first two courses.
		waitFor(() -> titles(list).equals(Arrays.asList("法律常识", "自然灾害应对")));
		assertEquals(Arrays.asList("法律常识", "自然灾害应对"), saved());
		activity.findViewById(R.id.stage_type_all_rel).performClick();
		// The all tab returns to the full senior list.
		waitFor(() -> titles(list).equals(shown.get(2)));
	}

	/** The 学习要求 tab shows the grade's requirements in a dialog. */
	@Test
	public void learningRequirementsShowInADialog() {
		HomeActivity activity = startApp();
		activity.findViewById(R.id.home_left_junior_linear).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.stage_type_yao_rel).performClick();
		// The condition passes once the latest alert dialog is not a ProgressDialog, so a loading
		// dialog shown first is passed over.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("学习要求", shadowOf(dialog).getTitle());
		assertEquals("初中段：必修课程全部完成，另选修不少于3学分，每个课件学满规定时长即获得该课件学分。", shadowOf(dialog).getMessage());
		// Of all dialogs shown during the test, only the requirements dialog may still be showing;
		// any loading dialog must have closed.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertEquals(shown == dialog, shown.isShowing());
		}
	}

	private static ListView list(HomeActivity activity) {
		return (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.center_frame).getView()
				.findViewById(android.R.id.list);
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// i runs from the header count up to count minus footers: with one header, one footer and
		// four courses, the count is 6 and i takes 1 to 4.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			titles.add(((Course) list.getItemAtPosition(i)).getTitle());
		}
		return titles;
	}

	private static List<String> saved() {
		List<String> titles = new ArrayList<String>();
		for (Course course : ManagerFactory.getInstance().getCourseManager().findCourses()) {
			titles.add(course.getTitle());
		}
		return titles;
	}
}
