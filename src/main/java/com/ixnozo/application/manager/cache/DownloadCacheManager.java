/*
 * Holds the download course list and a percent-per-course-id map in a lazily created singleton.
 * Each percent update goes into the map and is passed on to at most one registered listener.
 */
package com.ixnozo.application.manager.cache;

import android.content.Context;

import com.ixnozo.application.model.result.Course;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadCacheManager {

	private static DownloadCacheManager INSTANCE;

	private List<Course> courses = new ArrayList<Course>();

	private Map<String, Integer> percents = new HashMap<String, Integer>();

	private Context context;
	
	private RefreshPercentListener refreshPercentListener;

	private DownloadCacheManager(Context context) {
		this.context = context;
	}

	/**
	 * The instance is built on the first call and keeps that first context; contexts passed to
	 * later calls are ignored.
	 */
	public static DownloadCacheManager getInstance(Context context) {

		if (INSTANCE == null) {
			INSTANCE = new DownloadCacheManager(context);
		}
		return INSTANCE;

	}
	
	public void setRefreshPercentListener(
			RefreshPercentListener refreshPercentListener) {
		this.refreshPercentListener = refreshPercentListener;
	}

	public List<Course> getCourses() {
		return courses;
	}

	public void setCourses(List<Course> courses) {
		this.courses = courses;
	}

	public Map<String, Integer> getPercents() {
		return percents;
	}

	public void setPercents(Map<String, Integer> percents) {
		this.percents = percents;
	}

	/**
	 * A later value for the same id overwrites the earlier one, and the listener, if set, is told
	 * only after the map is updated.
	 */
	public void putPercents(String id,int percent) {
		this.percents.put(id, percent);
		if(refreshPercentListener != null){
			refreshPercentListener.refreshPercent(id,percent);
		}
	}
	
	public static interface RefreshPercentListener{
		
		void refreshPercent(String id,int percent);
	}
}
