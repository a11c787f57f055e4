package com.ixnozo.application;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.ixnozo.application.activity.HomeActivity;
import com.ixnozo.application.activity.IxnozoLauncherActivity;
import com.ixnozo.application.activity.account.LoginActivity;
import com.ixnozo.application.manager.ColorManager;
import com.ixnozo.application.manager.ManagerFactory;
import com.ixnozo.application.manager.ResourceManager;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import learnserver.LearnServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Starts the learning server's stand-in for a test class, and waits for the app's background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

	protected static LearnServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = LearnServer.start(80, LearnServer.SEED);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void resetServerAndMountCard() throws Exception {
		server.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The app builds these singletons once a process, but Robolectric gives each test a new
		// application and new preferences: point them at this test's.
		for (Object singleton : new Object[] { ColorManager.getInstance(), ResourceManager.getInstance() }) {
			Field field = singleton.getClass().getDeclaredField("preferenceKeyManager");
			field.setAccessible(true);
			field.set(singleton, ManagerFactory.getInstance().getPreferenceKeyManager());
		}
	}

	/** Starts the app as a user does: the splash screen prepares the skin and opens the home screen. */
	protected static HomeActivity startApp() {
		IxnozoLauncherActivity launcher = Robolectric.buildActivity(IxnozoLauncherActivity.class).setup().get();
		waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
		Intent home = shadowOf(launcher).getNextStartedActivity();
		return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
	}

	/** Logs in through the login screen and returns the token it stored. */
	protected static String logIn(String username, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username_edit)).setText(username);
		((EditText) login.findViewById(R.id.login_psw_edit)).setText(password);
		login.findViewById(R.id.login_submit_text).performClick();
		waitFor(login::isFinishing);
		return ManagerFactory.getInstance().getPreferenceKeyManager().getAccountSettings().token().get();
	}

	/** Runs the main looper until the condition holds (background threads post their results to it). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
