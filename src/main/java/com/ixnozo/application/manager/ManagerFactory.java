/*
 * Singleton service locator for the app's managers and Android services. initialize fills a
 * DependencyInjectingObjectFactory with ready objects: the application Context, a
 * SharedPreferences file, the ContentResolver, the AssetManager and a CourseManagerImpl. It also
 * registers implementation classes for PreferenceKeyManager and LearnServerManager. Each typed
 * getter then asks that factory for its interface.
 */
package com.ixnozo.application.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.ixnozo.application.manager.impl.LearnServerManagerImpl;
import com.ixnozo.application.manager.impl.PreferenceKeyManagerImpl;
import com.ixnozo.application.sql.manager.CourseManager;
import com.ixnozo.application.sql.manager.impl.CourseManagerImpl;
import com.ixnozo.foundation.injection.DependencyInjectingObjectFactory;

/**
 * Provides access to manager layer classes.
 */
public class ManagerFactory {

	private static final ManagerFactory INSTANCE = new ManagerFactory();
	
	public boolean hasInitFlag = false;
	
	/**
	 * Null until initialize runs; every getter goes through it, so a getter called earlier throws
	 * a NullPointerException.
	 */
	private DependencyInjectingObjectFactory factory;
	
	public static ManagerFactory getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Each call builds a new factory and a new CourseManagerImpl, discarding whatever the previous
	 * factory held.
	 */
	public void initialize(Context applicationContext) {
		factory = new DependencyInjectingObjectFactory();
		factory.registerImplementationObject(Context.class, applicationContext);
		// All preferences are kept in the private file "ixnozo.xml".
		factory.registerImplementationObject(SharedPreferences.class, applicationContext.getSharedPreferences("ixnozo.xml", Context.MODE_PRIVATE));
		factory.registerImplementationObject(ContentResolver.class, applicationContext.getContentResolver());
		// Registered as classes, so the factory creates these instances itself rather than being
		// handed them.
		factory.registerImplementationClass(PreferenceKeyManager.class, PreferenceKeyManagerImpl.class);
		factory.registerImplementationClass(LearnServerManager.class, LearnServerManagerImpl.class);
		factory.registerImplementationObject(AssetManager.class, applicationContext.getAssets());
		factory.registerImplementationObject(CourseManager.class, new CourseManagerImpl(applicationContext));
	}
	
	/**
	 * Single lookup point for all the typed getters below.
	 */
	private <T> T getObject(Class<T> clazz) {
		return factory.getObject(clazz);
	}
	
	public Context getContext() {
		return getObject(Context.class);
	}
	
	public ContentResolver getContentResolver() {
		return getObject(ContentResolver.class);
	}
	
	public SharedPreferences getSharedPreferences() {
		return getObject(SharedPreferences.class);
	}
	
	public PreferenceKeyManager getPreferenceKeyManager() {
		return getObject(PreferenceKeyManager.class);
	}
	
	public LearnServerManager getLearnServerManager() {
		return getObject(LearnServerManager.class);
	}

	public AssetManager getAssetManager() {
		return getObject(AssetManager.class);
	}
	
	public CourseManager getCourseManager() {
		return getObject(CourseManager.class);
	}
}
