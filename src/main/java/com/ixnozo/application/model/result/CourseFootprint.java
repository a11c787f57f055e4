/*
 * Read-only Gson holder for one course's study record. It has no setters, so every value comes
 * from parsed JSON: missing numbers read as 0 and missing strings as null. chooseTime is kept as
 * the server's text.
 */
package com.ixnozo.application.model.result;

/**
 * The study record of one course; duration in minutes, percentage 0-100.
 */
public class CourseFootprint {

	private String id;
	private String title;
	private int score;
	private String chooseTime;
	private int obtainedScore;
	private int percentage;
	private int duration;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getScore() {
		return score;
	}

	public String getChooseTime() {
		return chooseTime;
	}

	public int getObtainedScore() {
		return obtainedScore;
	}

	public int getPercentage() {
		return percentage;
	}

	public int getDuration() {
		return duration;
	}
}
