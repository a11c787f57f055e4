/*
 * Keeps one process-wide set of three course lists: the user's own, chosen and hot courses.
 * getCourseById looks an id up across them, checking the lists in that order and returning the
 * first match, or null if none matches.
 */
package com.ixnozo.application.manager.cache;

import com.ixnozo.application.model.result.Course;
import com.ixnozo.foundation.apache.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CacheManager {

	private static final CacheManager INSTANCE = new CacheManager();

	private List<Course> myCourses = new ArrayList<Course>();

	private List<Course> chooseCourses = new ArrayList<Course>();

	private List<Course> hotCourses = new ArrayList<Course>();

	private CacheManager() {
		
	}

	public static CacheManager getInstance() {

		return INSTANCE;

	}

	public Course getCourseById(String id) {
		for (Course course : myCourses) {
			if (StringUtils.equals(course.getId(), id)) {
				return course;
			}
		}
		for (Course course : chooseCourses) {
			if (StringUtils.equals(course.getId(), id)) {
				return course;
			}
		}
		for (Course course : hotCourses) {
			if (StringUtils.equals(course.getId(), id)) {
				return course;
			}
		}
		return null;
	}

	/**
	 * Empties the current lists in place, so a list handed to a setter is emptied for its caller
	 * too.
	 */
	public void clear() {
		myCourses.clear();
		chooseCourses.clear();
		hotCourses.clear();
	}

	public List<Course> getMyCourses() {
		return myCourses;
	}

	/**
	 * Setters replace the list reference, and getters return the live list held in the field.
	 */
	public void setMyCourses(List<Course> myCourses) {
		this.myCourses = myCourses;
	}

	public List<Course> getChooseCourses() {
		return chooseCourses;
	}

	public void setChooseCourses(List<Course> chooseCourses) {
		this.chooseCourses = chooseCourses;
	}

	public List<Course> getHotCourses() {
		return hotCourses;
	}

	public void setHotCourses(List<Course> hotCourses) {
		this.hotCourses = hotCourses;
	}

}
