/*
 * Covers the right-hand menu opened by JobTest's openRightMenu: logout, a logout the server
 * refuses, the menu icons and cache clearing. The stored login is read through the AccountSettings
 * of ManagerFactory's preference manager, and the caches through the CacheManager and
 * ImageCacheLoader instances obtained from getInstance and getInterface. Those objects are fetched
 * once per test and read again after the UI actions, so the assertions see what the actions left
 * behind. The server field comes from JobTest.
 */
package com.ixnozo.application.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixnozo.application.JobTest;
import com.ixnozo.application.R;
import com.ixnozo.application.activity.HomeActivity;
import com.ixnozo.application.activity.account.LoginActivity;
import com.ixnozo.application.manager.ManagerFactory;
import com.ixnozo.application.manager.PreferenceKeyManager.AccountSettings;
import com.ixnozo.application.manager.cache.CacheManager;
import com.ixnozo.application.manager.cache.ImageCacheLoader;
import com.ixnozo.application.model.result.Course;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RightMenuJobTest extends JobTest {

	/** Logout clears token and avatar, closes the menu on a fresh home list; the header offers login again. */
	@Test
	public void logoutClearsTheLoginAndShowsTheHomeList() {
		HomeActivity home = openRightMenu();
		// The centre fragment before logout is kept so the test can show that logout installs a
		// new instance.
		Fragment before = home.getSupportFragmentManager().findFragmentById(R.id.center_frame);
		AccountSettings account = ManagerFactory.getInstance().getPreferenceKeyManager().getAccountSettings();

		home.findViewById(R.id.home_right_logout_text).performClick();
		// Waits until the right menu is no longer shown, which the test takes as logout having
		// finished.
		waitFor(() -> !home.findViewById(R.id.home_right).isShown());

		assertNull(account.token().get());
		assertNull(account.avatar().get());
		Fragment after = home.getSupportFragmentManager().findFragmentById(R.id.center_frame);
		assertTrue(after instanceof HomeListFragment);
		// A different HomeListFragment instance, not the old one kept.
		assertNotSame(before, after);
		// With the login cleared, the header's right image must lead to LoginActivity.
		home.findViewById(R.id.header_right_image).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** A logout the server refuses (session gone) shows its message and keeps the stored login. */
	@Test
	public void refusedLogoutKeepsTheLogin() throws Exception {
		HomeActivity home = openRightMenu();
		AccountSettings account = ManagerFactory.getInstance().getPreferenceKeyManager().getAccountSettings();
		// After server.reset(), the logout request is expected to come back with the
		// session-expired toast awaited below.
		server.reset();

		home.findViewById(R.id.home_right_logout_text).performClick();
		waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));

		// A refused logout must leave both the token and the open menu as they were.
		assertNotNull(account.token().get());
		assertTrue(home.findViewById(R.id.home_right).isShown());
	}

	/** Each menu row shows its own icon from the skin, not the password icon. */
	@Test
	public void menuRowsShowTheirOwnIcons() {
		HomeActivity home = openRightMenu();
		int[] icons = { R.id.right_set_psw_image, R.id.right_set_msg_image, R.id.right_set_cache_image,
				R.id.right_set_learn_currency_image, R.id.right_set_update_theme_image, R.id.right_set_about_image };
		List<Integer> colours = new ArrayList<Integer>();
		for (int id : icons) {
			// The cast requires each icon to be a BitmapDrawable; any other drawable type fails
			// here with ClassCastException.
			Bitmap icon = ((BitmapDrawable) ((ImageView) home.findViewById(id)).getDrawable()).getBitmap();
			// The centre pixel is sampled; a 48×48 icon, for example, is read at (24, 24).
			int colour = icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
			// Each sampled colour must differ from all earlier ones, so two rows sharing one icon
			// image fail.
			assertFalse(colours.contains(colour));
			colours.add(colour);
		}
	}

	/** Cancel leaves the caches; OK empties CacheManager and the image cache. */
	@Test
	public void clearCacheEmptiesTheCachesOnlyOnOk() {
		HomeActivity home = openRightMenu();
		CacheManager cache = CacheManager.getInstance();
		ImageCacheLoader images = ImageCacheLoader.getInterface(home);
		// Hot courses must be cached first, so that their image URLs can be collected.
		waitFor(() -> !cache.getHotCourses().isEmpty());
		List<String> urls = new ArrayList<String>();
		// Index 0 is the avatar URL and the last index is the last hot course's image URL; both
		// are used in the waits below.
		urls.add(ManagerFactory.getInstance().getPreferenceKeyManager().getAccountSettings().avatar().get());
		urls.add("http://learn.example/files/banner-1.png");
		for (Course course : cache.getHotCourses()) {
			urls.add(course.getImageUrl());
		}
		waitFor(() -> images.getBitmapFromCache(urls.get(0)) != null);
		// scrolling to the end loads more images than the first cache tier holds
		ListView list = (ListView) home.findViewById(android.R.id.list);
		// Selecting the last position makes the list bind the last course, which is what loads
		// that course's image.
		list.setSelection(list.getCount() - 1);
		waitFor(() -> images.getBitmapFromCache(urls.get(urls.size() - 1)) != null);

		home.findViewById(R.id.right_clear_cache).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancel first: the dialog must close and both caches must keep their entries.
		dialog.findViewById(R.id.exit_dialog_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(cache.getHotCourses().isEmpty());
		assertNotNull(images.getBitmapFromCache(urls.get(0)));

		home.findViewById(R.id.right_clear_cache).performClick();
		// Each tap opens a new dialog, so the latest dialog is fetched again before OK is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_dialog_ok).performClick();
		assertEquals("清除完成", ShadowToast.getTextOfLatestToast());
		assertTrue(cache.getHotCourses().isEmpty());
		for (String url : urls) {
			// The URL is the assertion message, so a failure names the entry still cached.
			assertNull(url, images.getBitmapFromCache(url));
		}
	}
}
