/*
 * Robolectric tests of the module play screen, MokInfoActivity, against the learning server that
 * JobTest starts. Each test logs in, opens course c1's module list and builds the screen from the
 * intent that a module row starts. SCORM modules are checked through the WebView's last loaded
 * URL, the comment list and the star images. Video modules are checked through ShadowMediaPlayer:
 * a create listener catches the players, and the fake surface holder's callbacks are fired by
 * hand. Background work is awaited with waitFor, which idles the main looper.
 */
package com.ixnozo.application.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnozo.application.JobTest;
import com.ixnozo.application.R;
import com.ixnozo.application.activity.learn.ModuleListActivity;
import com.ixnozo.application.manager.ManagerFactory;
import com.ixnozo.application.manager.ResourceManager;
import com.ixnozo.application.model.command.Record;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class MokInfoJobTest extends JobTest {

	/** Online SCORM: play page, comments and stars, a Chinese comment, a star, full screen, a study record. */
	@Test
	public void playsScormOnlineAndTakesCommentsStarsAndARecord() {
		HomeActivity home = startApp();
		String token = logIn("student1", "123456");
		// The controller is kept, not only the activity, so the test can later deliver a
		// configuration change and a pause.
		ActivityController<MokInfoActivity> controller = Robolectric.buildActivity(MokInfoActivity.class,
				tapModule(home, 0)).setup();
		MokInfoActivity mok = controller.get();
		WebView web = mok.findViewById(R.id.webview);
		// The page URL ends with the token that logIn returned, so one assertion checks both the
		// module id and the session.
		assertEquals("http://learn.example/api-index-play-m1-token-" + token, shadowOf(web).getLastLoadedUrl());
		ListView comments = mok.findViewById(R.id.mok_pinl_list);
		// Comments load on a background thread, so the test polls until the one existing comment
		// is listed.
		waitFor(() -> comments.getAdapter().getCount() == 1);
		assertEquals("李华：讲得很清楚。", comment(comments, 0));
		assertStars(mok, 5);

		((EditText) mok.findViewById(R.id.mok_pinl_edit)).setText("红灯停，绿灯行");
		mok.findViewById(R.id.mok_pinl_image).performClick();
		// The new comment is listed at position 0, so the list shows the newest first. Sending it
		// also clears the edit box.
		waitFor(() -> comments.getAdapter().getCount() == 2);
		assertEquals("张小明：红灯停，绿灯行", comment(comments, 0));
		assertEquals("", ((EditText) mok.findViewById(R.id.mok_pinl_edit)).getText().toString());

		// Tapping the third star rates the module 3, after which the first three stars must be
		// green.
		mok.findViewById(R.id.mok_star3).performClick();
		waitFor(() -> "评分成功".equals(ShadowToast.getTextOfLatestToast()));
		assertStars(mok, 3);

		View fullScreen = mok.findViewById(R.id.header_right_image);
		fullScreen.performClick();
		// The full-screen button toggles the requested orientation. Starting from the screen's
		// initial state, the first tap asks for portrait and the second for landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mok.getRequestedOrientation());
		fullScreen.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mok.getRequestedOrientation());
		// Robolectric does not rotate on setRequestedOrientation, so the test switches to
		// landscape qualifiers and delivers the change itself.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// In landscape the header is hidden and the button shows the shrink icon.
		assertEquals(View.GONE, mok.findViewById(R.id.mok_header_rel).getVisibility());
		assertEquals(R.drawable.icon_play_fullscreen_mini, shadowOf(((ImageView) fullScreen).getDrawable()).getCreatedFromResId());

		// Pausing stores the study record. The records are looked up by the token, so they are
		// stored under it.
		controller.pause();
		List<Record> records = ManagerFactory.getInstance().getCourseManager().findRecordsByUserId(token);
		assertEquals(1, records.size());
		assertEquals("m1", records.get(0).getCoursewareid());
	}

	/** Offline: a SCORM module downloaded from the module list opens its unzipped homepage from the offline list. */
	@Test
	public void offlineScormOpensTheHomepageOfItsManifest() {
		HomeActivity home = startApp();
		logIn("student1", "123456");
		ModuleListActivity modules = openModules(home, "c1");
		// The second header button, a tap on row 0 and the confirm button download module m1. It
		// is unpacked under xkb/lixian/m1, so the wait watches for its index.html.
		modules.findViewById(R.id.header_right_image2).performClick();
		row(modules.findViewById(android.R.id.list), 0).findViewById(R.id.item_view_linear).performClick();
		modules.findViewById(R.id.sureDownloadButton).performClick();
		File unzipped = new File(Environment.getExternalStorageDirectory(), "xkb/lixian/m1");
		waitFor(() -> new File(unzipped, "index.html").isFile());

		// Each tab's views exist only after it has loaded, so every lookup waits first.
		home.findViewById(R.id.home_left_center_linear).performClick();
		waitFor(() -> home.findViewById(R.id.tab_lix_rel) != null);
		home.findViewById(R.id.tab_lix_rel).performClick();
		waitFor(() -> home.findViewById(R.id.lixian_submit_linear) != null);
		// Several lists in the home screen share android.R.id.list, so the offline one is found
		// through the parent of its submit button.
		ListView offline = (ListView) ((View) home.findViewById(R.id.lixian_submit_linear).getParent())
				.findViewById(android.R.id.list);
		waitFor(() -> offline.getAdapter().getCount() == 1);
		offline.getAdapter().getView(0, null, offline).findViewById(R.id.item_rel).performClick();
		MokInfoActivity mok = Robolectric.buildActivity(MokInfoActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();

		String url = shadowOf((WebView) mok.findViewById(R.id.webview)).getLastLoadedUrl();
		// The homepage is opened from the unpacked folder with a query string appended. The URL is
		// the message if the assertion fails.
		assertTrue(url, url.startsWith("file://" + unzipped.getAbsolutePath() + "/index.html?"));
		// The bottom bar is hidden when a module plays offline.
		assertEquals(View.GONE, mok.findViewById(R.id.mok_btm_linear).getVisibility());
	}

	/** Video: the module's URL is prepared in the media player; the play button plays and pauses. */
	@Test
	public void videoPreparesItsUrlAndPlayButtonPlaysAndPauses() {
		HomeActivity home = startApp();
		logIn("student1", "123456");
		Intent play = tapModule(home, 1);
		// The DataSource must equal the one the activity sets; otherwise ShadowMediaPlayer has no
		// media info for it and cannot prepare. MediaInfo(60000, 100) is a 60 s duration with a
		// 100 ms preparation delay.
		DataSource video = DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Uri.parse(play.getStringExtra("intent_module_downloadurl")));
		ShadowMediaPlayer.addMediaInfo(video, new ShadowMediaPlayer.MediaInfo(60000, 100));
		// A one-element array lets the lambda store the created player.
		MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
		MokInfoActivity mok = Robolectric.buildActivity(MokInfoActivity.class, play).setup().get();
		SurfaceView surface = mok.findViewById(R.id.mok_surface_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// Robolectric never creates the surface itself, so each registered callback is told
		// directly.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// The control bar appears once the player has prepared.
		waitFor(() -> mok.findViewById(R.id.mok_control_rel).getVisibility() == View.VISIBLE);
		assertEquals(video, ((ShadowMediaPlayer) Shadow.extract(player[0])).getDataSource());

		ImageView playButton = mok.findViewById(R.id.control_play_image);
		// The play button toggles: playing shows the pause icon, and pausing shows the play icon
		// again.
		playButton.performClick();
		assertTrue(player[0].isPlaying());
		assertEquals(R.drawable.icon_control_pause, shadowOf(playButton.getDrawable()).getCreatedFromResId());
		playButton.performClick();
		assertFalse(player[0].isPlaying());
		assertEquals(R.drawable.icon_control_play, shadowOf(playButton.getDrawable()).getCreatedFromResId());
	}

	/** An empty comment shows the server's message and adds nothing. */
	@Test
	public void emptyCommentShowsTheServersMessage() {
		HomeActivity home = startApp();
		logIn("student1", "123456");
		MokInfoActivity mok = Robolectric.buildActivity(MokInfoActivity.class, tapModule(home, 0)).setup().get();
		ListView comments = mok.findViewById(R.id.mok_pinl_list);
		waitFor(() -> comments.getAdapter().getCount() == 1);
		mok.findViewById(R.id.mok_pinl_image).performClick();
		waitFor(() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, comments.getAdapter().getCount());
	}

	/** Taps course c1's i-th module (0: the SCORM 安全过马路, 1: the video 认识交通标志); returns the play screen's intent. */
	private static Intent tapModule(HomeActivity home, int i) {
		// Each call goes the whole way from the home list through the module list, so it must be
		// given the home screen returned by startApp.
		ModuleListActivity modules = openModules(home, "c1");
		row(modules.findViewById(android.R.id.list), i).findViewById(R.id.item_view_linear).performClick();
		return shadowOf(modules).getNextStartedActivity();
	}

	private static String comment(ListView list, int position) {
		// A fresh row view is built for the position. Its author and content are joined with the
		// same full-width colon that the expected strings use.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.item_view_huif_text)).getText() + "："
				+ ((TextView) row.findViewById(R.id.item_view_content_text)).getText();
	}

	/** The first stars are green, the rest gray. */
	private static void assertStars(MokInfoActivity mok, int green) {
		// Star images come from the skin files, not from resource ids, so the check compares
		// bitmap pixels with ResourceManager's image of that name.
		int[] stars = { R.id.mok_star1, R.id.mok_star2, R.id.mok_star3, R.id.mok_star4, R.id.mok_star5 };
		for (int i = 0; i < stars.length; i++) {
			ImageView star = mok.findViewById(stars[i]);
			String name = i < green ? "green_star_icon@3x.png" : "gray_star_icon@3x.png";
			assertTrue(name, ((BitmapDrawable) star.getDrawable()).getBitmap()
					.sameAs(ResourceManager.getInstance().getResourceBitmap(name)));
		}
	}

	/** Video: the player a new surface replaces is released, and so is the last one when the screen goes. */
	@Test
	public void videoPlayersAreReleased() {
		// The listener has to be set before the activity is built, since the activity creates its
		// player on surfaceCreated.
		List<MediaPlayer> players = collectPlayers();
		ActivityController<MokInfoActivity> controller = openVideo();
		surface(controller.get(), true);
		surface(controller.get(), false);
		// Created, destroyed, created: two players are built, and the first must already be
		// released (END) when the second replaces it.
		surface(controller.get(), true);
		assertEquals(2, players.size());
		assertEquals(ShadowMediaPlayer.State.END, state(players.get(0)));
		// Destroying the screen must release the player that is still live.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, state(players.get(1)));
	}

	/** Video: back on the paused screen, one new surface builds one player. */
	@Test
	public void resumingAddsNoSecondSurfaceCallback() {
		List<MediaPlayer> players = collectPlayers();
		ActivityController<MokInfoActivity> controller = openVideo();
		// If resume registered the surface callback again, the single surfaceCreated below would
		// reach it twice and build a second player.
		controller.pause().resume();
		surface(controller.get(), true);
		assertEquals(1, players.size());
	}

	/** Video: a video playing when its surface goes on playing from the same place when the surface comes back. */
	@Test
	public void videoGoesOnFromWhereTheSurfaceWent() {
		List<MediaPlayer> players = collectPlayers();
		MokInfoActivity mok = openVideo().get();
		surface(mok, true);
		// The loading image disappears once the player has prepared, so only then does the play
		// tap start playback.
		waitFor(() -> mok.findViewById(R.id.mok_load_image).getVisibility() == View.GONE);
		mok.findViewById(R.id.control_play_image).performClick();
		// Idling 20 s of looper time advances the shadow player's position to about 20000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		surface(mok, false);
		// Recreating the surface builds player 1, which must resume playing from at least that
		// position.
		surface(mok, true);
		waitFor(() -> mok.findViewById(R.id.mok_load_image).getVisibility() == View.GONE);
		assertTrue(players.get(1).isPlaying());
		assertTrue(players.get(1).getCurrentPosition() >= 20000);
	}

	/** Offline: a SCORM module whose stored archive is empty plays online. */
	@Test
	public void offlineScormWithAnEmptyArchivePlaysOnline() throws Exception {
		HomeActivity home = startApp();
		String token = logIn("student1", "123456");
		File dir = new File(Environment.getExternalStorageDirectory(), "xkb/lixian");
		dir.mkdirs();
		// A ZipOutputStream closed with no entries writes an empty archive under m1's offline
		// name.
		new ZipOutputStream(new FileOutputStream(new File(dir, "m1.zip"))).close();
		// The offline extra makes the screen look for that archive, and the test expects it to
		// fall back to the online URL.
		Intent play = tapModule(home, 0).putExtra("intent_play_offline", true);
		MokInfoActivity mok = Robolectric.buildActivity(MokInfoActivity.class, play).setup().get();
		WebView web = mok.findViewById(R.id.webview);
		assertEquals("http://learn.example/api-index-play-m1-token-" + token, shadowOf(web).getLastLoadedUrl());
	}

	/** Back on a paused web course, the page reached inside it stays; the course is not loaded afresh. */
	@Test
	public void resumingKeepsThePageOfTheWebCourse() {
		HomeActivity home = startApp();
		logIn("student1", "123456");
		ActivityController<MokInfoActivity> controller = Robolectric.buildActivity(MokInfoActivity.class,
				tapModule(home, 0)).setup();
		WebView web = controller.get().findViewById(R.id.webview);
		// The test loads a second page itself. After pause and resume the last URL must still be
		// that page, so onResume must not reload the course.
		web.loadUrl("http://learn.example/api-index-play-m1-page-2");
		controller.pause().resume();
		assertEquals("http://learn.example/api-index-play-m1-page-2", shadowOf(web).getLastLoadedUrl());
	}

	/** Logs in and opens the play screen of course c1's video module, whose URL is made a one-minute video. */
	private static ActivityController<MokInfoActivity> openVideo() {
		HomeActivity home = startApp();
		logIn("student1", "123456");
		Intent play = tapModule(home, 1);
		// The media info is registered before setup so the player created in the screen can
		// prepare the video.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Uri.parse(play.getStringExtra("intent_module_downloadurl"))), new ShadowMediaPlayer.MediaInfo(60000, 100));
		return Robolectric.buildActivity(MokInfoActivity.class, play).setup();
	}

	/** Collects each media player made from now on. */
	private static List<MediaPlayer> collectPlayers() {
		List<MediaPlayer> players = new ArrayList<>();
		// Each call replaces the previous create listener, so only the latest list fills.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> players.add(created));
		return players;
	}

	/** Tells the screen's surface callbacks that the video surface was created, or destroyed. */
	private static void surface(MokInfoActivity mok, boolean created) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) mok.findViewById(R.id.mok_surface_view))
				.getFakeSurfaceHolder();
		// Every registered callback is called, so a duplicate registration shows up as duplicated
		// work.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			if (created) {
				callback.surfaceCreated(holder);
			} else {
				callback.surfaceDestroyed(holder);
			}
		}
	}

	private static ShadowMediaPlayer.State state(MediaPlayer player) {
		// The state is read from the shadow; END is the state after release().
		return ((ShadowMediaPlayer) Shadow.extract(player)).getState();
	}
}
