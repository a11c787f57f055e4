package com.ixnozo.application.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnozo.application.JobTest;
import com.ixnozo.application.R;
import com.ixnozo.application.activity.HomeActivity;
import com.ixnozo.application.activity.account.LoginActivity;
import com.ixnozo.application.activity.learn.LearnRecordDetailActivity;
import com.ixnozo.application.manager.ManagerFactory;
import com.ixnozo.application.manager.ResourceManager;
import com.ixnozo.application.manager.cache.CacheManager;
import com.ixnozo.application.model.result.Course;
import com.ixnozo.application.ui.adapter.ChooseClassesListAdapter;
import com.ixnozo.application.ui.view.ChooseClassesItemView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CenterJobTest extends JobTest {

	/** My courses, all / 选修 / 必修, as the server gives them for type 2 / 1 / 0. */
	@Test
	public void myCoursesTabsShowTheServersTypes() {
		HomeActivity home = openCentre();
		View tab = home.getCenterTabHostFragment().getCurrentFragment().getView();
		ListView list = (ListView) tab.findViewById(android.R.id.list);
		waitFor(() -> titles(list).equals(Arrays.asList("交通安全", "消防安全", "饮食卫生")));

		tab.findViewById(R.id.center_type_xuan_rel).performClick();
		waitFor(() -> titles(list).equals(Arrays.asList("饮食卫生")));
		tab.findViewById(R.id.center_type_bi_rel).performClick();
		waitFor(() -> titles(list).equals(Arrays.asList("交通安全", "消防安全")));
		tab.findViewById(R.id.center_type_all_rel).performClick();
		waitFor(() -> titles(list).size() == 3);
		assertEquals("交通安全 认识交通信号，安全过马路。 2学分 55", rows(list).get(0));
	}

	/** Grade tabs reload; ticked electives are chosen on the server and move to my courses. */
	@Test
	public void chooseCoursesByGradeAndSubmit() {
		HomeActivity home = openCentre();
		View choose = openTab(home, R.id.tab_choose_rel);
		ListView list = (ListView) choose.findViewById(android.R.id.list);
		List<String> electives = Arrays.asList("校园防护", "心理健康", "防溺水", "禁毒教育", "实验室安全");
		waitFor(() -> titles(list).equals(electives));
		choose.findViewById(R.id.choose_type_junior_rel).performClick();
		waitFor(() -> titles(list).equals(Arrays.asList("心理健康", "防溺水")));
		// the list is the cache's chosen-course list, where a course opened from it is looked up
		Course shown = (Course) list.getItemAtPosition(list.getHeaderViewsCount());
		assertSame(shown, CacheManager.getInstance().getCourseById(shown.getId()));
		choose.findViewById(R.id.choose_type_all_rel).performClick();
		waitFor(() -> titles(list).equals(electives));

		View tabBar = home.findViewById(R.id.center_tabhost_btm);
		View submitBar = choose.findViewById(R.id.choose_submit_linear);
		choose.findViewById(R.id.choose_type_choose_text).performClick();
		assertEquals(View.GONE, tabBar.getVisibility());
		assertEquals(View.VISIBLE, submitBar.getVisibility());
		assertEquals("取消", ((TextView) choose.findViewById(R.id.choose_type_choose_text)).getText());

		// a second tap unticks 心理健康, so 校园防护 and 防溺水 go up
		clickRow(list, 0);
		clickRow(list, 1);
		clickRow(list, 1);
		clickRow(list, 2);
		choose.findViewById(R.id.choose_submit_text).performClick();
		waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())
				&& titles(list).equals(Arrays.asList("心理健康", "禁毒教育", "实验室安全")));
		assertEquals(View.VISIBLE, tabBar.getVisibility());
		assertEquals(View.GONE, submitBar.getVisibility());
		assertEquals("选课", ((TextView) choose.findViewById(R.id.choose_type_choose_text)).getText());

		View mine = openTab(home, R.id.tab_classes_rel);
		ListView myList = (ListView) mine.findViewById(android.R.id.list);
		waitFor(() -> titles(myList).equals(Arrays.asList("交通安全", "消防安全", "饮食卫生", "校园防护", "防溺水")));
	}

	/** Submitting with nothing ticked only shows a toast; without a token it opens login. */
	@Test
	public void submitNeedsASelectionAndAToken() {
		HomeActivity home = openCentre();
		View choose = openTab(home, R.id.tab_choose_rel);
		ListView list = (ListView) choose.findViewById(android.R.id.list);
		waitFor(() -> titles(list).size() == 5);
		choose.findViewById(R.id.choose_type_choose_text).performClick();

		choose.findViewById(R.id.choose_submit_text).performClick();
		assertEquals("请选择要选修的课程", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());

		// the session is gone, as after a logout
		ManagerFactory.getInstance().getPreferenceKeyManager().getAccountSettings().token().set(null);
		clickRow(list, 0);
		choose.findViewById(R.id.choose_submit_text).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** Stage lists and progress panel as the server computed them; a row opens its modules. */
	@Test
	public void learnRecordShowsTheServersCreditsAndOpensModules() {
		HomeActivity home = openCentre();
		View record;
		// straight to the panel, drawn before the server answers (it answers one call at a time)
		synchronized (server) {
			record = openTab(home, R.id.tab_qingk_rel);
			record.findViewById(R.id.learn_top_qink_rel).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		TextView credit = (TextView) record.findViewById(R.id.learn_credit_des);
		waitFor(() -> credit.getText().length() > 0);
		assertEquals("您已获得1学分，领先全市同学段50%", credit.getText().toString());
		assertEquals(50, ((ProgressBar) record.findViewById(R.id.learn_credit_progress)).getProgress());
		assertEquals("您的必修课程共4学分，已获得1学分", text(record, R.id.learn_bixiu_des));
		assertEquals("25%", text(record, R.id.bixiu_pro_text));
		assertEquals(25, ((ProgressBar) record.findViewById(R.id.learn_bixiu_progress)).getProgress());
		assertEquals("您的选修课程共2学分，已获得0学分", text(record, R.id.learn_xuan_des));
		assertEquals("0%", text(record, R.id.xuanxiu_pro_text));

		record.findViewById(R.id.learn_top_jilu_rel).performClick();
		ListView list = (ListView) record.findViewById(R.id.list);
		assertEquals(Arrays.asList(
				"交通安全 总学分： 2 学分 已获得学分： 1 学分 完成进度： 66% 选课时间： 2015-09-01 08:00 10 分钟",
				"消防安全 总学分： 2 学分 已获得学分： 0 学分 完成进度： 33% 选课时间： 2015-09-01 08:00 5 分钟",
				"饮食卫生 总学分： 2 学分 已获得学分： 0 学分 完成进度： 0% 选课时间： 2015-09-05 10:30 0 分钟"), rows(list));
		record.findViewById(R.id.learn_title_jun_text).performClick();
		assertEquals(0, rows(list).size());
		record.findViewById(R.id.learn_title_pry_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		list.getChildAt(0).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(LearnRecordDetailActivity.class.getName(), detail.getComponent().getClassName());
		LearnRecordDetailActivity modules = Robolectric.buildActivity(LearnRecordDetailActivity.class, detail).setup().get();
		assertEquals("交通安全", text(modules.findViewById(R.id.header_view), R.id.header_middle_text));
		ListView moduleList = (ListView) modules.findViewById(R.id.list);
		waitFor(() -> moduleList.getCount() == 2);
		String studied = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1442059800000L));
		assertEquals("安全过马路 学分: 1 学分 学习进度： 100% 最后学习时间： " + studied + " 10 分钟", rows(moduleList).get(0));
		assertEquals("认识交通标志 学分: 1 学分 学习进度： 0% 最后学习时间： 0 分钟", rows(moduleList).get(1));
	}

	/** Starts the app, logs in as student1 and opens the user centre from the left menu. */
	private static HomeActivity openCentre() {
		HomeActivity home = startApp();
		logIn("student1", "123456");
		home.findViewById(R.id.home_left_center_linear).performClick();
		CenterTabHostFragment centre = home.getCenterTabHostFragment();
		waitFor(() -> centre.getView() != null && centre.getCurrentFragment().getView() != null);
		return home;
	}

	/** Taps a tab of the user centre and returns the view of the tab it shows. */
	private static View openTab(HomeActivity home, int tab) {
		home.findViewById(tab).performClick();
		CenterTabHostFragment centre = home.getCenterTabHostFragment();
		waitFor(() -> centre.getCurrentFragment().getView() != null);
		return centre.getCurrentFragment().getView();
	}

	private static void clickRow(ListView list, int row) {
		list.getChildAt(list.getHeaderViewsCount() + row).findViewById(R.id.choose_all_rel).performClick();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The first text of each row the list shows. */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		for (String row : rows(list)) {
			titles.add(row.split(" ")[0]);
		}
		return titles;
	}

	/** The texts each row of the list shows, joined by spaces, one string a row. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			List<String> texts = new ArrayList<>();
			texts(list.getAdapter().getView(i, null, list), texts);
			rows.add(String.join(" ", texts));
		}
		return rows;
	}

	/** The user centre opened again after home: the tabs of its earlier view are no longer in the activity. */
	@Test
	public void reopenedCentreKeepsNoEarlierTabs() {
		HomeActivity home = openCentre();
		Fragment earlier = home.getCenterTabHostFragment().getCurrentFragment();
		home.findViewById(R.id.home_left_home_linear).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.home_left_center_linear).performClick();
		CenterTabHostFragment centre = home.getCenterTabHostFragment();
		waitFor(() -> centre.getCurrentFragment() != earlier && centre.getCurrentFragment().getView() != null);
		assertFalse(earlier.isAdded());
	}

	/** Another account logs in while the user centre stays open: back on my courses, that account's courses show. */
	@Test
	public void myCoursesFollowTheAccountLoggedIn() {
		HomeActivity home = openCentre();
		ListView list = (ListView) home.getCenterTabHostFragment().getCurrentFragment().getView().findViewById(android.R.id.list);
		waitFor(() -> titles(list).equals(Arrays.asList("交通安全", "消防安全", "饮食卫生")));
		logIn("student2", "123456");
		openTab(home, R.id.tab_choose_rel);
		openTab(home, R.id.tab_classes_rel);
		waitFor(() -> titles(list).equals(Arrays.asList("网络安全", "急救常识", "心理健康")));
	}

	/** In choose mode a row view bound again to another course shows that course's tick, texts and picture. */
	@Test
	public void recycledChooseRowShowsItsOwnCourse() {
		ListView list = (ListView) tickFirstCourse(openCentre()).findViewById(android.R.id.list);
		ChooseClassesItemView ticked = (ChooseClassesItemView) list.getChildAt(list.getHeaderViewsCount());
		ChooseClassesListAdapter adapter = (ChooseClassesListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();

		adapter.getView(1, ticked, list);
		assertEquals(centre(ResourceManager.getInstance().getResourceBitmap("unSelectSubject_icon@3x.png")),
				centre(((BitmapDrawable) ticked.getChooseImage().getDrawable()).getBitmap()));
		Course bare = new Course();
		bare.setId("c4");
		adapter.setObjects(Arrays.asList(bare));
		adapter.getView(0, ticked, list);
		assertEquals("", ticked.getNameText().getText().toString());
		assertEquals("", ticked.getDescriptionText().getText().toString());
		assertNull(ticked.getLeftImage().getDrawable());
	}

	/** After a submit nothing stays ticked: submitting again at once asks for a selection. */
	@Test
	public void submitLeavesNothingTicked() {
		View choose = tickFirstCourse(openCentre());
		ListView list = (ListView) choose.findViewById(android.R.id.list);
		choose.findViewById(R.id.choose_submit_text).performClick();
		waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()) && titles(list).size() == 4);

		choose.findViewById(R.id.choose_type_choose_text).performClick();
		choose.findViewById(R.id.choose_submit_text).performClick();
		assertEquals("请选择要选修的课程", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the choose tab, waits for its five electives, enters choose mode and ticks the first. */
	private static View tickFirstCourse(HomeActivity home) {
		View choose = openTab(home, R.id.tab_choose_rel);
		ListView list = (ListView) choose.findViewById(android.R.id.list);
		waitFor(() -> titles(list).size() == 5);
		choose.findViewById(R.id.choose_type_choose_text).performClick();
		clickRow(list, 0);
		return choose;
	}

	private static int centre(Bitmap icon) {
		return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
	}
}
