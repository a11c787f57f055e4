/*
 * Each getInstance call builds a new wrapper around the system ConnectivityManager. isConnected
 * asks that manager for the active network on every call.
 */
package com.ixnozo.application.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class Connection {

	private final ConnectivityManager connectivityManager;

	private Connection(Context context) {
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static Connection getInstance(Context context) {
		return new Connection(context);
	}

	public boolean isConnected() {
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so that case counts as not
		// connected.
		return info != null && info.isConnected();
	}
}
