/*
 * Initializes ManagerFactory's singleton with the application object when the app process starts.
 */
package com.ixnozo.application.ui;

import android.app.Application;

import com.ixnozo.application.manager.ManagerFactory;

public class SpecialEducationApplication extends Application {
	
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		ManagerFactory.getInstance().initialize(this);
		
	}

}
