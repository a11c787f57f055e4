/*
 * Drives the home screen through the JobTest base: startApp returns a HomeActivity, and each test
 * reads views from its centre frame, its sliding menu and the rows of the course list. The center
 * helper returns whatever fragment currently sits in center_frame, and row finds the attached row
 * whose tag is a Course with a given title; both are called afresh after every step that may
 * replace the centre or rebind rows. Where content loads in the background, the tests pass
 * conditions to waitFor. After menu taps they idle the main looper so fragment transactions and
 * the menu close finish before any assertion. The executor test reads HomeListFragment's private
 * field scheduledExecutor by name, so renaming that field breaks it.
 */
package com.ixnozo.application.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnozo.application.JobTest;
import com.ixnozo.application.R;
import com.ixnozo.application.activity.HomeActivity;
import com.ixnozo.application.activity.account.LoginActivity;
import com.ixnozo.application.activity.learn.ModuleListActivity;
import com.ixnozo.application.model.result.Course;
import com.ixnozo.application.ui.adapter.GradeListAdapter;
import com.ixnozo.application.ui.view.GradeListItemView;
import com.ixnozo.application.ui.view.SlidingMenu;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeJobTest extends JobTest {

	/** Hot courses, one banner page and dot per banner that page on their own, a pull reloads, a tap opens. */
	@Test
	public void homeShowsHotCoursesAndBannersReloadsAndOpensACourse() {
		HomeActivity activity = startApp();
		View center = activity.findViewById(R.id.center_frame);
		ListView list = (ListView) center.findViewById(android.R.id.list);
		// row scans only attached children, so this condition holds once a row for that title has
		// been laid out, not merely once data has arrived.
		waitFor(() -> row(list, "交通安全") != null);
		// Header and footer views are subtracted so that only course positions are counted; twelve
		// courses are expected.
		assertEquals(12, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// The first course sits at position getHeaderViewsCount(), so this pins the first course's
		// title and with it the list's order.
		assertEquals("网络安全", ((Course) list.getItemAtPosition(list.getHeaderViewsCount())).getTitle());

		ViewPager pager = (ViewPager) center.findViewById(R.id.home_banner_view_page);
		ViewGroup dots = (ViewGroup) center.findViewById(R.id.home_banner_bot_linear);
		// The adapter is only present once the banners have loaded; calling getCount before that
		// would throw on null.
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());
		// The current item reaches 1 with no swipe, which shows that paging runs on its own; the
		// dot at index 1 must then have the focused shape and the dot at index 0 the plain one.
		waitFor(() -> pager.getCurrentItem() == 1);
		assertEquals(R.drawable.shape_point, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.shape_point_focused, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());

		// logged in, a pull shows the user's study state
		View badge = row(list, "交通安全").findViewById(R.id.grade_item_name_image);
		// The study-state badge stays hidden until a logged-in reload.
		assertEquals(View.GONE, badge.getVisibility());
		logIn("student1", "123456");
		// A synthetic pull: one down time t, events 50 ms apart (t, t+50 … t+200), x fixed at 100,
		// and y moving 100, 150, 200, 700 before lifting at 700, a 600-pixel drag downward.
		long t = SystemClock.uptimeMillis();
		int[] ys = { 100, 150, 200, 700, 700 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			// The obtain arguments are down time, event time, action, x, y and meta state;
			// actions[i] and ys[i] are paired by index.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
		}
		// The row is looked up again inside the condition because the reload may rebind or replace
		// the row views.
		waitFor(() -> row(list, "交通安全").findViewById(R.id.grade_item_name_image).getVisibility() == View.VISIBLE);

		// The click goes to item_rel inside the row rather than to the row itself.
		row(list, "交通安全").findViewById(R.id.item_rel).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ModuleListActivity.class.getName(), intent.getComponent().getClassName());
		// The extras carry the course's id and title under the module keys.
		assertEquals("c1", intent.getStringExtra("intent_module_id"));
		assertEquals("交通安全", intent.getStringExtra("intent_module_name"));
	}

	/** The menu opens from the header, each entry swaps the centre and closes it; the user centre needs a login. */
	@Test
	public void sideMenuSwapsTheCentreAndTheUserCentreNeedsALogin() {
		HomeActivity activity = startApp();
		SlidingMenu menu = (SlidingMenu) activity.findViewById(R.id.slidingMenu);
		// entries and titles are paired by index; a null title marks the home entry, which must
		// bring back HomeListFragment, while each other entry must show a StageListFragment with
		// that title in its header.
		int[] entries = { R.id.home_left_primary_linear, R.id.home_left_junior_linear, R.id.home_left_senior_linear,
				R.id.home_left_home_linear };
		String[] titles = { "小学", "初中", "高中", null };
		for (int i = 0; i < entries.length; i++) {
			// The menu is opened from the header of the current centre fragment, which the
			// previous round replaced, so the fragment is fetched fresh each time.
			center(activity).getView().findViewById(R.id.header_left_image).performClick();
			assertTrue(menu.isLeftShowing());
			activity.findViewById(entries[i]).performClick();
			// Idling runs the posted work, so the fragment swap and the menu close are done before
			// isShowing and the centre class are checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(menu.isShowing());
			Fragment center = center(activity);
			assertEquals(titles[i] == null ? HomeListFragment.class : StageListFragment.class, center.getClass());
			if (titles[i] != null) {
				assertEquals(titles[i], ((TextView) center.getView().findViewById(R.id.header_middle_text)).getText());
			}
		}

		// Not yet logged in: the user-centre entry must show the login toast, start LoginActivity
		// and leave the home list in place.
		activity.findViewById(R.id.home_left_center_linear).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(HomeListFragment.class, center(activity).getClass());

		logIn("student1", "123456");
		activity.findViewById(R.id.home_left_center_linear).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CenterTabHostFragment.class, center(activity).getClass());
		// getNextStartedActivity already consumed the LoginActivity intent above, so null here
		// means that logged in, this tap started no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Returns the fragment now in center_frame, or null if none is attached there.
	 */
	private static Fragment center(HomeActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.center_frame);
	}

	/** The shown row of the course with this title, or null. */
	private static View row(ListView list, String title) {
		// Only children that are currently attached are searched, so a course scrolled out of view
		// gives null; the row's tag identifies its course.
		for (int i = 0; i < list.getChildCount(); i++) {
			Object course = list.getChildAt(i).getTag();
			if (course instanceof Course && title.equals(((Course) course).getTitle())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The banner's paging clock stops when the home list's view goes, here for a stage list. */
	@Test
	public void bannerClockStopsWithTheHomeListsView() throws Exception {
		HomeActivity activity = startApp();
		// The field is read from the fragment shown at start, the home list, before the stage
		// entry replaces it.
		Field field = HomeListFragment.class.getDeclaredField("scheduledExecutor");
		field.setAccessible(true);
		ExecutorService clock = (ExecutorService) field.get(center(activity));
		activity.findViewById(R.id.home_left_primary_linear).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the stage list replaces the home list and the looper idles, the executor taken
		// earlier must report shutdown.
		assertTrue(clock.isShutdown());
	}

	/** A course row bound again to a course with no picture, title or description shows none of the earlier course's. */
	@Test
	public void recycledCourseRowShowsItsOwnCourse() {
		HomeActivity activity = startApp();
		ListView list = (ListView) activity.findViewById(R.id.center_frame).findViewById(android.R.id.list);
		waitFor(() -> row(list, "交通安全") != null);
		// The already bound row is passed as convertView below, which is how the list reuses rows.
		GradeListItemView recycled = (GradeListItemView) row(list, "交通安全");
		// The list holds headers or footers, so its adapter is a HeaderViewListAdapter; unwrapping
		// it reaches the GradeListAdapter.
		GradeListAdapter adapter = (GradeListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Only the id is set, so title, description and picture stay unset.
		Course bare = new Course();
		bare.setId("c1");
		adapter.setObjects(Arrays.asList(bare));
		// Binding position 0 of the new one-item data into the old view; the assertions check that
		// the earlier course's texts and image were cleared, not kept.
		adapter.getView(0, recycled, list);
		assertEquals("", recycled.getNameText().getText().toString());
		assertEquals("", recycled.getDescriptionText().getText().toString());
		assertNull(recycled.getLeftImage().getDrawable());
	}
}
