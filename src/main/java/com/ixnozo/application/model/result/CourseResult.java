package com.ixnozo.application.model.result;

import java.util.List;

/**
 * Answer of the course list calls: {"courses": [...]}.
 */
public class CourseResult {

	private List<Course> courses;

	public List<Course> getCourses() {
		return courses;
	}
}
