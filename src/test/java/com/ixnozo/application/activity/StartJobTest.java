/*
 * Checks the app's first launch from start to finish. After startApp, the default skin's JSON file
 * exists on external storage and its name is stored in the account settings. The skin's highlight
 * colour paints the home header, and the home activity holds its centre, left and right fragments.
 * The test then waits for the centre list to fill and prints the texts it shows.
 */
package com.ixnozo.application.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.ixnozo.application.JobTest;
import com.ixnozo.application.R;
import com.ixnozo.application.activity.fragment.HomeListFragment;
import com.ixnozo.application.manager.ColorManager;
import com.ixnozo.application.manager.ManagerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StartJobTest extends JobTest {

	/** The splash unpacks the skin, stores its name, loads its colours and opens the home screen. */
	@Test
	public void launcherUnpacksTheSkinAndOpensHome() {
		HomeActivity activity = startApp();

		// The path is relative to the external storage root, so the skin must have been unpacked
		// into that directory.
		File skin = new File(Environment.getExternalStorageDirectory(), "xkb/DefaultSkinTheme/DefaultSkinTheme.json");
		assertTrue(skin.isFile());
		assertEquals("DefaultSkinTheme",
				ManagerFactory.getInstance().getPreferenceKeyManager().getAccountSettings().resourceFileName().get());
		// The expected colour comes from the colours ColorManager loaded, so the check follows
		// whatever the skin sets rather than a fixed value.
		String headerColor = ColorManager.getInstance().getColors().getTabBarItemTitleHighlightColor();
		HomeListFragment center = (HomeListFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.center_frame);
		assertNotNull(center);
		assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.left_frame));
		assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.right_frame));
		View header = activity.findViewById(R.id.header_rel);
		// Color.parseColor turns the skin's colour string into the int that ColorDrawable reports.
		assertEquals(Color.parseColor(headerColor), ((ColorDrawable) header.getBackground()).getColor());

		ListView list = (ListView) center.getView().findViewById(android.R.id.list);
		// The adapter count includes the wrapper's header and footer rows. With one header and no
		// footer, the wait ends once the count reaches 2.
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		List<String> shown = new ArrayList<>();
		texts(center.getView(), shown);
		// This line only prints what the list shows and asserts nothing about it.
		System.out.println("The home screen shows:\n  " + String.join("\n  ", shown));
	}
}
