/*
 * Holds one CourseF, which groups CourseFootprint lists under primary, junior and senior. Nothing
 * is computed, and every getter returns null until its setter has run.
 */
package com.ixnozo.application.model.result;

import java.util.List;

public class CourseFootprintResult{

	private CourseF courses;
	
	
	public CourseF getCourses() {
		return courses;
	}
	
	public void setCourses(CourseF courses) {
		this.courses = courses;
	}

	/**
	 * Inner, non-static class, so each instance is tied to an enclosing CourseFootprintResult.
	 */
	public class CourseF{
		List<CourseFootprint> primary;
		List<CourseFootprint> junior;
		List<CourseFootprint> senior;
		public List<CourseFootprint> getPrimary() {
			return primary;
		}
		public void setPrimary(List<CourseFootprint> primary) {
			this.primary = primary;
		}
		public List<CourseFootprint> getJunior() {
			return junior;
		}
		public void setJunior(List<CourseFootprint> junior) {
			this.junior = junior;
		}
		public List<CourseFootprint> getSenior() {
			return senior;
		}
		public void setSenior(List<CourseFootprint> senior) {
			this.senior = senior;
		}
		
		
	}
}
