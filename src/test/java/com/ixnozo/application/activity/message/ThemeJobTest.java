/*
 * Tests theme installation and the fallback at start. In the first test the right menu's theme row
 * opens UpdateThemeActivity, whose grid must list two themes with loaded thumbnails. A tap must
 * store the theme name in resourceFileName and write its DefaultSkinTheme.json under xkb/<name> on
 * external storage. A screen opened afterwards must take the theme's header colour, and a fresh
 * start its icons. In the second test a stored name with no folder must be reset to
 * DefaultSkinTheme at start, and the default header colour used.
 */
package com.ixnozo.application.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnozo.application.JobTest;
import com.ixnozo.application.R;
import com.ixnozo.application.activity.AboutActivity;
import com.ixnozo.application.activity.HomeActivity;
import com.ixnozo.application.manager.ManagerFactory;
import com.ixnozo.application.manager.PreferenceKeyManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ThemeJobTest extends JobTest {

	/** The right menu's theme row lists the server's themes; a tap installs one, and the next screens take it. */
	@Test
	public void aTappedThemeIsDownloadedAndUsed() {
		HomeActivity home = openRightMenu();
		UpdateThemeActivity themes = open(home, R.id.right_update_theme, UpdateThemeActivity.class);

		GridView grid = (GridView) themes.findViewById(R.id.theme_grid);
		// Waits until both theme cells are attached.
		waitFor(() -> grid.getChildCount() == 2);
		View ocean = grid.getChildAt(0);
		assertEquals("OceanBlue", ((TextView) ocean.findViewById(R.id.theme_item_text)).getText().toString());
		assertEquals("ForestGreen",
				((TextView) grid.getChildAt(1).findViewById(R.id.theme_item_text)).getText().toString());
		ImageView image = (ImageView) ocean.findViewById(R.id.theme_item_image);
		// The thumbnail counts as loaded only once it is a BitmapDrawable holding a bitmap; the
		// pixel at (1, 1) must then match the theme's colour.
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
		assertEquals(Color.parseColor("#1F618D"), ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1));

		// The arguments are the cell view, position 0 and id 0.
		grid.performItemClick(ocean, 0, 0);
		waitFor(() -> "主题已更换".equals(ShadowToast.getTextOfLatestToast()));
		// The installed theme's name is what gets stored.
		assertEquals("OceanBlue", settings().resourceFileName().get());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "xkb/OceanBlue/DefaultSkinTheme.json").isFile());

		// the next screens take its colours, and the next start its icons
		themes.finish();
		AboutActivity about = open(home, R.id.right_about, AboutActivity.class);
		assertEquals(Color.parseColor("#2874A6"),
				((ColorDrawable) about.findViewById(R.id.header_rel).getBackground()).getColor());
		// A second startApp builds a new home, whose password icon must come from the installed
		// theme.
		ImageView pswIcon = (ImageView) startApp().findViewById(R.id.right_set_psw_image);
		assertEquals(Color.parseColor("#808B96"), ((BitmapDrawable) pswIcon.getDrawable()).getBitmap().getPixel(1, 1));
	}

	/** A stored theme whose folder is gone: the launcher goes back to the default skin. */
	@Test
	public void launcherFallsBackWhenTheThemeFolderIsGone() {
		// The name is stored before start, with no folder for it on external storage.
		settings().resourceFileName().set("OceanBlue");

		HomeActivity home = startApp();
		// The start must have rewritten the stored name back to the default.
		assertEquals("DefaultSkinTheme", settings().resourceFileName().get());
		assertEquals(Color.parseColor("#1565C0"),
				((ColorDrawable) home.findViewById(R.id.header_rel).getBackground()).getColor());
	}

	private static PreferenceKeyManager.AccountSettings settings() {
		return ManagerFactory.getInstance().getPreferenceKeyManager().getAccountSettings();
	}
}
