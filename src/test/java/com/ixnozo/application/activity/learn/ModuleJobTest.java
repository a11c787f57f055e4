/*
 * Covers ModuleListActivity and CourseDetailActivity: module rows with their learning state,
 * choose mode for offline downloads, and choosing or dropping a course. The header's
 * getRightImage2 enters choose mode, getRightText2 leaves it, and sureDownloadButton confirms the
 * ticked rows. Downloads land under xkb/lixian on external storage: an unpacked folder with
 * index.html and imsmanifest.xml for m1 and a single m2.mp4 file for m2. Course c1 supplies
 * modules m1 and m2, and c4 supplies the course detail; openModules, open, row and logIn come from
 * JobTest.
 */
package com.ixnozo.application.activity.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnozo.application.JobTest;
import com.ixnozo.application.R;
import com.ixnozo.application.activity.HomeActivity;
import com.ixnozo.application.activity.account.LoginActivity;
import com.ixnozo.application.manager.ResourceManager;
import com.ixnozo.application.manager.cache.DownloadCacheManager;
import com.ixnozo.application.ui.view.HeaderView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ModuleJobTest extends JobTest {

	/** The modules show their learning state; the ticked ones are stored and downloaded, the SCORM zip unpacked. */
	@Test
	public void chosenModulesAreStoredAndDownloaded() {
		HomeActivity home = startApp();
		logIn("student1", "123456");
		ModuleListActivity activity = openModules(home, "c1");
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Row 0 is m1 and must show the completed-state image; row 1 hides its state image.
		ImageView complete = (ImageView) row(list, 0).findViewById(R.id.item_view_name_image);
		assertEquals("安全过马路", ((TextView) row(list, 0).findViewById(R.id.item_view_name_text)).getText().toString());
		assertEquals(R.drawable.state_complete, shadowOf(complete.getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.item_view_name_image).getVisibility());

		HeaderView header = (HeaderView) activity.findViewById(R.id.header_view);
		View confirm = activity.findViewById(R.id.sureDownloadButton);
		// Entering choose mode and confirming with nothing ticked must only show the please-select
		// toast.
		header.getRightImage2().performClick();
		confirm.performClick();
		assertEquals("请选择需要离线的课程模块", ShadowToast.getTextOfLatestToast());
		// Rows are ticked through item_view_linear, not the row view itself.
		row(list, 0).findViewById(R.id.item_view_linear).performClick();
		row(list, 1).findViewById(R.id.item_view_linear).performClick();
		confirm.performClick();
		File dir = new File(Environment.getExternalStorageDirectory(), "xkb/lixian");
		// Both must exist before the test goes on: the folder unpacked for m1 and the file for m2.
		waitFor(() -> new File(dir, "m1/index.html").isFile() && new File(dir, "m2.mp4").isFile());
		assertTrue(new File(dir, "m1/imsmanifest.xml").isFile());
		// getPercents is keyed by module id; the cast unboxes m1's value, which must be 100 once
		// it is done.
		assertEquals(100, (int) DownloadCacheManager.getInstance(activity).getPercents().get("m1"));

		header.getRightImage2().performClick();
		row(list, 0).findViewById(R.id.item_view_linear).performClick();
		confirm.performClick();
		// Ticking m1 again after it was stored yields a toast naming it instead of a new download.
		assertEquals("安全过马路,已经下载过了", ShadowToast.getTextOfLatestToast());
		header.getRightText2().performClick();
		// Leaving choose mode keeps both module rows; header views are subtracted from the count.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
	}

	/** Logged out, the download icon leads to login and the course detail offers no 选课. */
	@Test
	public void choosingNeedsALogin() {
		ModuleListActivity activity = openModules(startApp(), "c4");
		// The course detail is reached through detail_showdown_image.
		CourseDetailActivity detail = open(activity, R.id.detail_showdown_image, CourseDetailActivity.class);
		TextView content = (TextView) detail.findViewById(R.id.info_content_text);
		// contentEquals is used because getText returns a CharSequence, not a String.
		waitFor(() -> "课间活动与防欺凌。".contentEquals(content.getText()));
		// Logged out, the choose control is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.info_type_text).getVisibility());

		((HeaderView) activity.findViewById(R.id.header_view)).getRightImage2().performClick();
		// Logged out, the download icon starts LoginActivity instead of entering choose mode.
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** A selection left behind when choose mode is left does not count once it is entered again. */
	@Test
	public void leavingChooseModeDropsTheSelection() {
		HomeActivity home = startApp();
		logIn("student1", "123456");
		ModuleListActivity activity = openModules(home, "c1");
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		HeaderView header = (HeaderView) activity.findViewById(R.id.header_view);
		header.getRightImage2().performClick();
		row(list, 0).findViewById(R.id.item_view_linear).performClick();
		// Row 0 is ticked, choose mode is left and entered again, and the confirm must then see no
		// selection.
		header.getRightText2().performClick();
		header.getRightImage2().performClick();
		activity.findViewById(R.id.sureDownloadButton).performClick();
		assertEquals("请选择需要离线的课程模块", ShadowToast.getTextOfLatestToast());
	}

	/** The fold arrow shows the cached course; 选课 chooses it on the server and 退课 drops it again. */
	@Test
	public void courseDetailChoosesAndDropsTheCourse() {
		HomeActivity home = startApp();
		logIn("student1", "123456");
		ModuleListActivity modules = openModules(home, "c4");
		CourseDetailActivity detail = open(modules, R.id.detail_showdown_image, CourseDetailActivity.class);
		TextView choose = (TextView) detail.findViewById(R.id.info_type_text);
		// The label reads 选课 once the detail has loaded and the course is not yet chosen.
		waitFor(() -> "选课".contentEquals(choose.getText()));
		assertEquals("课间活动与防欺凌。", ((TextView) detail.findViewById(R.id.info_content_text)).getText().toString());
		assertEquals("2", ((TextView) detail.findViewById(R.id.info_credit_text)).getText().toString());
		assertEquals("7", ((TextView) detail.findViewById(R.id.info_count_text)).getText().toString());
		Bitmap star = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.info_star1)).getDrawable()).getBitmap();
		// sameAs compares pixels, so the first star must match the gray star bitmap from
		// ResourceManager.
		assertTrue(star.sameAs(ResourceManager.getInstance().getResourceBitmap("gray_star_icon@3x.png")));

		// Each tap flips the label, 选课 to 退课 and back, and each flip shows the submit-success
		// toast.
		choose.performClick();
		waitFor(() -> "退课".contentEquals(choose.getText()));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		choose.performClick();
		waitFor(() -> "选课".contentEquals(choose.getText()));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	/** A chosen module already stored is skipped: the modules after it are still stored and choose mode ends. */
	@Test
	public void aStoredModuleDoesNotStopTheOthers() {
		HomeActivity home = startApp();
		logIn("student1", "123456");
		ModuleListActivity activity = openModules(home, "c1");
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		HeaderView header = (HeaderView) activity.findViewById(R.id.header_view);
		View confirm = activity.findViewById(R.id.sureDownloadButton);
		header.getRightImage2().performClick();
		row(list, 0).findViewById(R.id.item_view_linear).performClick();
		// The first round stores m1 alone, so the second round includes an already stored module.
		confirm.performClick();
		File dir = new File(Environment.getExternalStorageDirectory(), "xkb/lixian");
		waitFor(() -> new File(dir, "m1/index.html").isFile());

		header.getRightImage2().performClick();
		row(list, 0).findViewById(R.id.item_view_linear).performClick();
		row(list, 1).findViewById(R.id.item_view_linear).performClick();
		confirm.performClick();
		// Checked right after the tap: choose mode ends at once even though m1 is skipped, and m2
		// is still downloaded after it.
		assertEquals(View.GONE, activity.findViewById(R.id.sureDownloadButtonContainer).getVisibility());
		waitFor(() -> new File(dir, "m2.mp4").isFile());
	}
}
