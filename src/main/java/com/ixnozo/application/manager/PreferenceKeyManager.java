package com.ixnozo.application.manager;

import com.ixnozo.foundation.model.KeyValuePare;

/**
 * Container for SharedPreferences keys.
 */
public interface PreferenceKeyManager {

	/**
	 * Typed accessor for one stored preference: get reads it, set writes it.
	 */
	public interface Key<T> {
		public T get();
		public void set(T value);
	}
	
	public interface AccountSettings {
		public Key<Boolean> isFirstStart();
		public Key<String> versionPrevious();
		public Key<KeyValuePare> account();
		public Key<String> token();
		public Key<String> avatar();
		public Key<String> displayName();
		public Key<Integer> userId();
		
		/**
		 * Name of the skin resource folder; ColorManager and ResourceManager fall back to
		 * DefaultSkinTheme when it is empty.
		 */
		public Key<String> resourceFileName();
	}
	
	public AccountSettings getAccountSettings();
	
	/**
	 * Returns the last active user.
	 */
	public String getLastUser();
	
	/**
	 * Stores the last active user.
	 */
	public void setLastUser(String user);
	
	/**
	 * Clears all SharedPreferences
	 */
	public void clear();
}
