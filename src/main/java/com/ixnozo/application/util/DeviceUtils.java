/*
 * Static helpers that read the given context's package manager and display metrics.
 */
package com.ixnozo.application.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtils {

	/**
	 * The app's versionName; null if the package cannot be found.
	 */
	public static String getPimConnectVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Pixels for a size in dp.
	 */
	public static int getPx(Context context, int dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 135 dp at density 1.5 is
		// 202.5, plus 0.5 gives 203 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getWindowWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getWindowHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
