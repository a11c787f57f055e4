/*
 * Supplies typed preference keys backed by the inherited sharedPreferences and context. Most keys
 * delegate to getStringPreferenceKey with names taken from string resources. The account key is
 * built inline: it stores a key/value pair as two separate string entries and rebuilds a new
 * KeyValuePare from them on each read. The last user is a plain string under the literal name
 * "lastUser", and clear wipes every entry in the same store, including that one.
 */
package com.ixnozo.application.manager.impl;

import com.ixnozo.application.R;
import com.ixnozo.application.manager.PreferenceKeyManager;
import com.ixnozo.application.manager.PreferenceKeySupport;
import com.ixnozo.foundation.model.KeyValuePare;

public class PreferenceKeyManagerImpl extends PreferenceKeySupport implements PreferenceKeyManager {

    @Override
    public AccountSettings getAccountSettings() {
        // A new anonymous settings object is built on each call, and its methods create their keys
        // on demand.
        return new AccountSettings() {
            @Override
            public Key<Integer> userId() {
                return null;
            }

            @Override
            public Key<String> token() {
                return getStringPreferenceKey(R.string.KEY_ACCOUNT_TOKEN);
            }

            @Override
            public Key<String> avatar() {
                return getStringPreferenceKey(R.string.KEY_ACCOUNT_AVATAR);
            }

            @Override
            public Key<Boolean> isFirstStart() {
                return null;
            }

            @Override
            public Key<String> versionPrevious() {
                return null;
            }

            @Override
            public Key<String> resourceFileName() {
                return getStringPreferenceKey(R.string.KEY_DEFAULT_FILE_NAME);
            }

            @Override
            public Key<String> displayName() {
                return getStringPreferenceKey(R.string.KEY_ACCOUNT_DISPLAY_NAME);
            }

			@Override
			public Key<KeyValuePare> account() {
				return new Key<KeyValuePare>() {
		            @Override
		            public void set(KeyValuePare account) {
		                
		                // A null account writes null to both entries, so a later get returns a
		                // pair whose key and value are both null rather than null itself.
		                if(account == null) {
		                	sharedPreferences.edit().putString(context.getString(R.string.KEY_ACCOUNT_KEY), null)
		                	.commit();
		                	
		                	sharedPreferences.edit().putString(context.getString(R.string.KEY_ACCOUNT_VALUE), null)
		                	.commit();
		                }
		                else {
		                	// Key and value are written in two separate commits.
		                	sharedPreferences.edit()
		                	.putString(context.getString(R.string.KEY_ACCOUNT_KEY), account.key).commit();
		                	
		                	sharedPreferences.edit()
		                	.putString(context.getString(R.string.KEY_ACCOUNT_VALUE), account.value).commit();
		                }
		            }

		            @Override
		            public KeyValuePare get() {
		                String key = sharedPreferences.getString(context.getString(R.string.KEY_ACCOUNT_KEY), null);
		                String value = sharedPreferences.getString(context.getString(R.string.KEY_ACCOUNT_VALUE), null);
		                
		                // get never returns null, so check the fields to see whether an account
		                // was saved.
		                return new KeyValuePare(key, value);
		            }
		        };
			}
        };
    }

    @Override
    public void clear() {
        sharedPreferences.edit().clear().commit();
    }


	@Override
	public void setLastUser(String userId) {
		// Stored under a literal preference name rather than a string resource, unlike the account
		// entries.
		sharedPreferences.edit().putString("lastUser", userId).commit();
	}

	@Override
	public String getLastUser() {
		
		return sharedPreferences.getString("lastUser", null);
	}
}
