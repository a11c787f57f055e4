/*
 * Drives login and password change through Robolectric activities against the inherited test
 * server. Each test types into fields, taps a submit view and then waits for or reads the latest
 * toast. The test also checks state through the preference manager and the course manager. Toasts
 * are read only as the latest one, so each assertion depends on the order of clicks. The
 * server-error test stops the shared server on port 80 and runs a bare one in its place. Its
 * finally block starts a seeded LearnServer again so the tests after it find the usual data.
 */
package com.ixnozo.application.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ixnozo.application.JobTest;
import com.ixnozo.application.R;
import com.ixnozo.application.activity.HomeActivity;
import com.ixnozo.application.manager.ManagerFactory;
import com.ixnozo.application.manager.PreferenceKeyManager;
import com.ixnozo.application.manager.PreferenceKeyManager.AccountSettings;
import com.ixnozo.application.model.command.Record;
import com.ixnozo.application.sql.manager.CourseManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import learnserver.LearnServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountJobTest extends JobTest {

	/**
	 * Sets the text directly, with no key events. The id must belong to an EditText in that
	 * activity, or the cast fails.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void waitForToast(String text) {
		// Polls until the latest toast matches. A later toast replaces an earlier one, so only the
		// most recent text can satisfy the wait.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Login from the home header stores the account and closes; a later login uploads stored study records. */
	@Test
	public void loginStoresTheAccountAndSyncsStudyRecords() {
		// The login screen is reached by tapping the right image of the home header, as a user
		// would.
		LoginActivity login = open(startApp(), R.id.header_right_image, LoginActivity.class);
		type(login, R.id.login_username_edit, "Student1");
		type(login, R.id.login_psw_edit, "123456");
		login.findViewById(R.id.login_submit_text).performClick();
		// The activity finishes only after the server answers, so the stored settings are read
		// after this wait.
		waitFor(login::isFinishing);

		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		PreferenceKeyManager preferences = ManagerFactory.getInstance().getPreferenceKeyManager();
		AccountSettings account = preferences.getAccountSettings();
		String token = account.token().get();
		assertNotNull(token);
		assertEquals("http://learn.example/files/avatar-student1.png", account.avatar().get());
		assertEquals("张小明", account.displayName().get());
		// The key is lower case even though "Student1" was typed, so the stored account name does
		// not keep the typed case.
		assertEquals("student1", account.account().get().key);
		// The account entry keeps the name as its key and null as its value.
		assertNull("the password is not stored", account.account().get().value);
		assertEquals(token, preferences.getLastUser());

		// a stay on a module, stored as the play screen stores it, goes up with the next login
		CourseManager courses = ManagerFactory.getInstance().getCourseManager();
		// The record is built the way the play screen would store it: the module id, the token as
		// the user id, and start and end times as strings.
		Record record = new Record();
		record.setCoursewareid("m1");
		record.setUser_id(token);
		record.setStart_time("1000");
		record.setEnd_time("1600");
		courses.insertRecord(record);
		// A second login for the same account gives back the same token.
		assertEquals(token, logIn("student1", "123456"));
		// The stored records of that user disappear once they have been uploaded, so an empty
		// result shows the sync happened.
		waitFor(() -> courses.findRecordsByUserId(token).isEmpty());
	}

	/** An empty field shows the toast and sends nothing; a wrong password shows the server's message. */
	@Test
	public void loginNeedsBothFieldsAndShowsTheServerError() {
		startApp();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View submit = login.findViewById(R.id.login_submit_text);
		// Counting the dialogs shown so far lets a later check prove that no request dialog
		// opened.
		int dialogs = ShadowDialog.getShownDialogs().size();
		type(login, R.id.login_psw_edit, "123456");
		submit.performClick();
		assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
		// Resetting the toasts stops the next assertion from passing on the first toast.
		ShadowToast.reset();
		type(login, R.id.login_username_edit, "student1");
		// A password of a single space counts as empty as well.
		type(login, R.id.login_psw_edit, " ");
		submit.performClick();
		assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		type(login, R.id.login_psw_edit, "654321");
		submit.performClick();
		waitForToast("用户名或密码错误");
		// After a rejected password the screen stays open and no token is stored.
		assertFalse(login.isFinishing());
		assertNull(ManagerFactory.getInstance().getPreferenceKeyManager().getAccountSettings().token().get());
	}

	/** A server error without its message header fails the request with a toast: the login's post and 学习要求's get. */
	@Test
	public void serverErrorWithoutMessageShowsTheFailure() throws Exception {
		HomeActivity home = startApp();
		// The seeded server is stopped to free port 80 for the bare one.
		server.stop();
		HttpServer bare = HttpServer.create(new InetSocketAddress(80), 0);
		bare.createContext("/", exchange -> {
			// A 500 status with length -1 sends no body and only default headers, so the error has
			// no message header.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		bare.start();
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			type(login, R.id.login_username_edit, "student1");
			type(login, R.id.login_psw_edit, "123456");
			login.findViewById(R.id.login_submit_text).performClick();
			waitForToast("失败");

			home.findViewById(R.id.home_left_junior_linear).performClick();
			// Idling the main looper lets the stage screen's fragment work run before its view is
			// tapped.
			shadowOf(Looper.getMainLooper()).idle();
			home.findViewById(R.id.stage_type_yao_rel).performClick();
			waitForToast("请求失败");
		} finally {
			bare.stop(0);
			server = LearnServer.start(80, LearnServer.SEED);
		}
	}

	/** From the right menu, a good change lets the user log in with the new password only. */
	@Test
	public void changedPasswordReplacesTheOldOne() {
		UpdatePswActivity update = open(openRightMenu(), R.id.right_update_psw, UpdatePswActivity.class);
		type(update, R.id.update_old_psw_edit, "123456");
		type(update, R.id.update_new_psw_edit, "abcdef");
		type(update, R.id.update_new_again_psw_edit, "abcdef");
		update.findViewById(R.id.update_psw_text).performClick();
		waitFor(update::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		// A fresh login screen checks that the old password is now refused.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_username_edit, "student1");
		type(login, R.id.login_psw_edit, "123456");
		login.findViewById(R.id.login_submit_text).performClick();
		waitForToast("用户名或密码错误");
		logIn("student1", "abcdef");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	/** Empty, too short and not the same show their messages and send nothing; a wrong old password shows the server's. */
	@Test
	public void passwordChecksShowTheirMessages() {
		startApp();
		logIn("student1", "123456");
		UpdatePswActivity update = Robolectric.buildActivity(UpdatePswActivity.class).setup().get();
		View submit = update.findViewById(R.id.update_psw_text);
		// These two views are error labels whose visibility the test checks after each submit.
		View tooShort = update.findViewById(R.id.update_psw_format_err_text);
		View notSame = update.findViewById(R.id.update_psw_not_same_err_text);
		int dialogs = ShadowDialog.getShownDialogs().size();
		type(update, R.id.update_old_psw_edit, "123456");
		type(update, R.id.update_new_psw_edit, "abcdef");
		// The confirmation field is still empty, so the toast appears before any length or match
		// check.
		submit.performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

		type(update, R.id.update_new_again_psw_edit, "abcdeg");
		// Different confirmations show only the not-same label.
		submit.performClick();
		assertEquals(View.VISIBLE, notSame.getVisibility());
		assertEquals(View.INVISIBLE, tooShort.getVisibility());

		type(update, R.id.update_new_psw_edit, "abc");
		type(update, R.id.update_new_again_psw_edit, "abc");
		// "abc" is too short, so that label shows and the not-same label is hidden again.
		submit.performClick();
		assertEquals(View.VISIBLE, tooShort.getVisibility());
		assertEquals(View.INVISIBLE, notSame.getVisibility());
		// None of the local checks opened a dialog, so nothing was sent.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		type(update, R.id.update_old_psw_edit, "654321");
		type(update, R.id.update_new_psw_edit, "abcdef");
		type(update, R.id.update_new_again_psw_edit, "abcdef");
		submit.performClick();
		// Only the server can reject the old password. Its message comes back as a toast, and the
		// screen stays open.
		waitForToast("原密码错误");
		assertFalse(update.isFinishing());
	}
}
