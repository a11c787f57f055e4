/*
 * Covers the offline tab of the user centre. A helper logs in, ticks both modules of course c1 for
 * download, and waits until their files exist under the xkb/lixian directory. It then opens the
 * offline tab. One test plays a stored module offline and then deletes a ticked module through the
 * confirmation dialog. The other test rebinds one row view to a different module and checks that
 * download percentages reach only the module that row now shows.
 */
package com.ixnozo.application.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnozo.application.JobTest;
import com.ixnozo.application.R;
import com.ixnozo.application.activity.HomeActivity;
import com.ixnozo.application.activity.MokInfoActivity;
import com.ixnozo.application.activity.learn.ModuleListActivity;
import com.ixnozo.application.manager.cache.DownloadCacheManager;
import com.ixnozo.application.ui.view.HeaderView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DownloadListJobTest extends JobTest {

	/** The offline tab lists the stored modules, deletes the ticked ones after the dialog, and a tap plays offline. */
	@Test
	public void offlineListDeletesTickedModulesAndPlaysOffline() {
		HomeActivity home = startApp();
		DownloadListFragment offline = storeBothModulesOfC1(home);
		ListView list = offline.getListView();
		// Two rows, one for each module stored by the helper.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("安全过马路", name(list, 0));

		// The adapter builds a fresh row with a null convertView, so the click goes through that
		// row's own listener.
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_rel).performClick();
		Intent play = shadowOf(home).getNextStartedActivity();
		assertEquals(MokInfoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("m1", play.getStringExtra("intent_module_id"));
		// The intent carries the module id and an offline flag, so the player reads the stored
		// files instead of the server.
		assertTrue(play.getBooleanExtra("intent_play_offline", false));

		((HeaderView) offline.getView().findViewById(R.id.header_view)).getRightImage2().performClick();
		View delete = offline.getView().findViewById(R.id.lixian_submit_linear);
		delete.performClick();
		// Deleting with nothing ticked only shows a toast.
		assertEquals("请选择要删除的课程", ShadowToast.getTextOfLatestToast());
		// In ticking mode, tapping a row ticks it instead of playing it.
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_rel).performClick();
		delete.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("认识交通标志", name(list, 0));
		// After the delete the bar hides again.
		assertEquals(View.GONE, delete.getVisibility());
	}

	/** Logs in, stores and downloads both modules of course c1, and opens the offline tab. */
	private static DownloadListFragment storeBothModulesOfC1(HomeActivity home) {
		logIn("student1", "123456");
		// Downloading needs a logged-in account, so the helper logs in before opening the course.
		ModuleListActivity modules = openModules(home, "c1");
		ListView moduleList = (ListView) modules.findViewById(android.R.id.list);
		((HeaderView) modules.findViewById(R.id.header_view)).getRightImage2().performClick();
		row(moduleList, 0).findViewById(R.id.item_view_linear).performClick();
		row(moduleList, 1).findViewById(R.id.item_view_linear).performClick();
		modules.findViewById(R.id.sureDownloadButton).performClick();
		File dir = new File(Environment.getExternalStorageDirectory(), "xkb/lixian");
		// m1 arrives as a directory with an index page and m2 as a single mp4 file, so the wait
		// checks both shapes.
		waitFor(() -> new File(dir, "m1/index.html").isFile() && new File(dir, "m2.mp4").isFile());

		home.findViewById(R.id.home_left_center_linear).performClick();
		// Idling lets the user centre's fragments attach before its tab bar is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		home.getCenterTabHostFragment().getView().findViewById(R.id.tab_lix_rel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The cast holds only while the fourth entry of the tab host's fragment list is the
		// offline list.
		return (DownloadListFragment) home.getCenterTabHostFragment().fragments.get(3);
	}

	private static String name(ListView list, int i) {
		// Each call builds a new row view, so the name is read from the adapter's data, not from a
		// view on screen.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.lix_item_name_text)).getText().toString();
	}

	/** A row reused for another module no longer shows the download progress of the module it showed before. */
	@Test
	public void aReusedRowShowsOnlyTheProgressOfItsOwnModule() {
		HomeActivity home = startApp();
		ListView list = storeBothModulesOfC1(home).getListView();
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The row is first bound to m1 and then bound again to m2, as ListView does when it reuses
		// a row.
		View row = list.getAdapter().getView(0, null, list);
		list.getAdapter().getView(1, row, list);
		DownloadCacheManager.getInstance(home).putPercents("m1", 40);
		// A percentage for m1 no longer shows on the row once it is bound to m2.
		assertEquals(View.GONE, row.findViewById(R.id.lix_item_percent_text).getVisibility());
		DownloadCacheManager.getInstance(home).putPercents("m2", 60);
		// The rebound row shows only its own module's percentage.
		assertEquals("60%", ((TextView) row.findViewById(R.id.lix_item_percent_text)).getText().toString());
	}
}
