package com.ixnozo.application.model.command;

/**
 * One stay on a module, times in seconds as decimal text; stored in the records table until uploaded.
 */
public class Record {

	private String coursewareid;
	private String user_id;
	private String start_time;
	private String end_time;

	public String getCoursewareid() {
		return coursewareid;
	}

	public void setCoursewareid(String coursewareid) {
		this.coursewareid = coursewareid;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
}
