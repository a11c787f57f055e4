package com.ixnozo.application.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the preference key managers. DependencyInjectingObjectFactory fills both fields with the
 * registered objects when it builds the subclass.
 */
public class PreferenceKeySupport {

	protected SharedPreferences sharedPreferences;

	protected Context context;

	/**
	 * A String preference stored under the key named by the string resource resId.
	 */
	protected PreferenceKeyManager.Key<String> getStringPreferenceKey(int resId) {
		final String key = context.getString(resId);
		return new PreferenceKeyManager.Key<String>() {
			@Override
			public String get() {
				return sharedPreferences.getString(key, null);
			}

			@Override
			public void set(String value) {
				sharedPreferences.edit().putString(key, value).commit();
			}
		};
	}
}
