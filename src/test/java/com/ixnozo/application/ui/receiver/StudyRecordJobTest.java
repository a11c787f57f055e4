package com.ixnozo.application.ui.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnozo.application.JobTest;
import com.ixnozo.application.R;
import com.ixnozo.application.activity.MokInfoActivity;
import com.ixnozo.application.activity.learn.LearnRecordDetailActivity;
import com.ixnozo.application.manager.ManagerFactory;
import com.ixnozo.application.model.command.Record;
import com.ixnozo.application.sql.manager.CourseManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class StudyRecordJobTest extends JobTest {

	/** A stay on a module is uploaded at the next login, cleared, and its time shows in the learning record. */
	@Test
	public void recordGoesUpOnNextLoginAndShowsInTheLearningRecord() throws Exception {
		startApp();
		String token = logIn("student1", "123456");
		String studied = study(token);
		assertNotEquals(studied, lastStudyOfFirstModule());

		logIn("student1", "123456");
		waitFor(() -> records(token).isEmpty());
		assertEquals(studied, lastStudyOfFirstModule());
	}

	/** A connectivity broadcast uploads the last user's records, but only while a network is up. */
	@Test
	public void connectivityBroadcastUploadsTheLastUsersRecords() throws Exception {
		startApp();
		String token = logIn("student1", "123456");
		String studied = study(token);
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();

		shadowOf(connectivity).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, records(token).size());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> records(token).isEmpty());
		assertEquals(studied, lastStudyOfFirstModule());
	}

	/** A new stay on a module with a stored record replaces that record alone; other modules' records stay. */
	@Test
	public void aNewStayReplacesOnlyItsModulesRecord() {
		CourseManager courses = ManagerFactory.getInstance().getCourseManager();
		String[][] stays = { { "m1", "1000", "1600" }, { "m2", "2000", "2600" }, { "m1", "3000", "3600" } };
		for (String[] stay : stays) {
			Record record = new Record();
			record.setUser_id("token");
			record.setCoursewareid(stay[0]);
			record.setStart_time(stay[1]);
			record.setEnd_time(stay[2]);
			courses.insertRecord(record);
		}
		List<String> stored = new ArrayList<String>();
		for (Record record : records("token")) {
			stored.add(record.getCoursewareid() + " " + record.getStart_time() + " " + record.getEnd_time());
		}
		assertEquals(Arrays.asList("m1 3000 3600", "m2 2000 2600"), stored);
	}

	private static List<Record> records(String token) {
		CourseManager courses = ManagerFactory.getInstance().getCourseManager();
		return courses.findRecordsByUserId(token);
	}

	/**
	 * Stays a second on module m1's play screen (opened with the extras a module row gives) and leaves it; returns the
	 * end of the stored stay as the learning record shows times.
	 */
	private static String study(String token) throws InterruptedException {
		Intent play = new Intent(RuntimeEnvironment.getApplication(), MokInfoActivity.class)
				.putExtra("intent_module_type", 1).putExtra("intent_module_id", "m1")
				.putExtra("intent_module_name", "安全过马路").putExtra("intent_course_title", "交通安全")
				.putExtra("intent_module_downloadurl", "http://learn.example/api-index-play-m1");
		ActivityController<MokInfoActivity> mok = Robolectric.buildActivity(MokInfoActivity.class, play).setup();
		Thread.sleep(1000);
		mok.pause().stop().destroy();
		List<Record> stored = records(token);
		assertEquals(1, stored.size());
		long end = Long.parseLong(stored.get(0).getEnd_time());
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(end * 1000));
	}

	/** The last study time the learning record of course c1 shows for its first module, m1. */
	private static String lastStudyOfFirstModule() {
		Intent course = new Intent(RuntimeEnvironment.getApplication(), LearnRecordDetailActivity.class)
				.putExtra("intent_module_id", "c1").putExtra("intent_module_name", "交通安全");
		ListView list = Robolectric.buildActivity(LearnRecordDetailActivity.class, course).setup().get()
				.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() > 0);
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_choose_time_text))
				.getText().toString();
	}
}
