/*
 * Robolectric tests of the About screen's upgrade check. Each test opens About from the right menu
 * after editing the installed package's version and signature, then taps the upgrade button. It
 * then waits, by idling the main looper, for the dialog or toast that follows the server's answer.
 */
package com.ixnozo.application.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;

import com.ixnozo.application.JobTest;
import com.ixnozo.application.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AboutJobTest extends JobTest {

	/** An older app is offered the newest apk, which is downloaded, and refused as its signatures differ. */
	@Test
	public void anOlderAppDownloadsTheApkAndRefusesAStandIn() {
		AboutActivity about = openAbout("1.0.0");
		about.findViewById(R.id.upgrade_submit_text).performClick();
		// The check first shows a ProgressDialog, which is also an AlertDialog, so the wait skips
		// it until a different dialog appears.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否立即下载", shadowOf(dialog).getMessage().toString());

		// Confirming starts the download; the expected failure toast arrives only after the apk
		// has been fetched and checked.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "安装失败！".equals(ShadowToast.getTextOfLatestToast()));
		// The downloaded apk is expected in the xkb/app folder on external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "xkb/app/专题教育.apk").isFile());
		// The refused apk must not start an install activity.
		assertNull(shadowOf(about).getNextStartedActivity());
		NotificationManager notifications = (NotificationManager) about.getSystemService(Context.NOTIFICATION_SERVICE);
		// No notification with id 10 may remain once the install has been refused.
		assertNull(shadowOf(notifications).getNotification(10));
	}

	@Test
	public void theNewestVersionIsUpToDate() {
		AboutActivity about = openAbout("2.0.0");
		about.findViewById(R.id.upgrade_submit_text).performClick();
		waitFor(() -> "您当前已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
		// No prompt follows an up-to-date answer, so the latest dialog is still the progress one
		// shown by the check.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	/** Opens About from the right menu, with the installed app's version and signature set (read on the button's click). */
	private static AboutActivity openAbout(String versionName) {
		HomeActivity home = openRightMenu();
		// The shadow package manager's record is edited in place, so About reads the new version
		// and signature when the button is clicked.
		PackageInfo installed = shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(home.getPackageName());
		installed.versionName = versionName;
		installed.signatures = new Signature[] { new Signature("0123456789abcdef") };
		return open(home, R.id.right_about, AboutActivity.class);
	}
}
