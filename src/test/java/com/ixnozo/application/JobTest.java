package com.ixnozo.application;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnozo.application.activity.HomeActivity;
import com.ixnozo.application.activity.IxnozoLauncherActivity;
import com.ixnozo.application.activity.account.LoginActivity;
import com.ixnozo.application.activity.learn.ModuleListActivity;
import com.ixnozo.application.manager.ColorManager;
import com.ixnozo.application.manager.ManagerFactory;
import com.ixnozo.application.manager.ResourceManager;
import com.ixnozo.application.model.result.Course;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.List;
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

	/** Logs student1 in, starts the app again and opens the right menu from the home header. */
	protected static HomeActivity openRightMenu() {
		startApp();
		logIn("student1", "123456");
		HomeActivity home = startApp();
		home.findViewById(R.id.header_right_image).performClick();
		assertTrue(home.findViewById(R.id.home_right).isShown());
		return home;
	}

	/** Taps the view (e.g. a row of the right menu) and builds the screen it starts. */
	protected static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
		from.findViewById(viewId).performClick();
		return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** Taps the course's row in the home list and opens the module list it starts. */
	protected static ModuleListActivity openModules(HomeActivity home, String courseId) {
		ListView courses = (ListView) home.findViewById(android.R.id.list);
		waitFor(() -> courses.getAdapter().getCount() > courses.getHeaderViewsCount() + courses.getFooterViewsCount());
		for (int i = 0; i < courses.getAdapter().getCount(); i++) {
			Object item = courses.getAdapter().getItem(i);
			if (item instanceof Course && courseId.equals(((Course) item).getId())) {
				courses.getAdapter().getView(i, null, courses).findViewById(R.id.item_rel).performClick();
			}
		}
		Intent intent = shadowOf(home).getNextStartedActivity();
		ModuleListActivity activity = Robolectric.buildActivity(ModuleListActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
		return activity;
	}

	/** The list's row of the i-th module, as the list draws it. */
	protected static View row(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** Adds the texts the view and its children show, in order. */
	protected static void texts(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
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
