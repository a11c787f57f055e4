/*
 * Listens for broadcasts and, when the device has an available active network, asks the
 * learn-server manager to sync study records for the last user saved in preferences. Both manager
 * references are fetched from the factory on the first broadcast and kept on the instance. The
 * intent itself is not inspected, so any broadcast delivered to this receiver triggers the check.
 */
package com.ixnozo.application.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixnozo.application.manager.LearnServerManager;
import com.ixnozo.application.manager.ManagerFactory;
import com.ixnozo.application.manager.PreferenceKeyManager;
import com.ixnozo.foundation.apache.lang.StringUtils;

public class NetworkReceiver extends BroadcastReceiver {

	private LearnServerManager learnServerManager;
	private PreferenceKeyManager preferenceKeyManager;


    /**
     * Returns false when there is no active network at all; otherwise reports whether that network
     * is available.
     */
    public boolean isNetworkConnected(ConnectivityManager cm) {
        NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;
    }
    
    
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Lazy lookup, so the factory is consulted only once per receiver instance.
		if(learnServerManager == null)
			learnServerManager = ManagerFactory.getInstance().getLearnServerManager();
		if(preferenceKeyManager == null)
			preferenceKeyManager = ManagerFactory.getInstance().getPreferenceKeyManager();
		
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = isNetworkConnected(connectivityManager);
        
        if(isConnected){
        	String lastUser = preferenceKeyManager.getLastUser();
        	// A null, empty or whitespace-only last user means there is no account to sync, so the
        	// call is skipped.
        	if(StringUtils.isNotBlank(lastUser)){
        		learnServerManager.syncStudyRecord(lastUser);
        	}
        }
	}

}
