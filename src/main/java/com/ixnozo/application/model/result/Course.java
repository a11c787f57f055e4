/*
 * Plain holder for one course, filled by Gson from the server's JSON or through the setters. Every
 * field except learningstat has both a getter and a setter, so learningstat can only come from
 * parsed JSON. Numbers the JSON leaves out read as 0, and strings as null.
 */
package com.ixnozo.application.model.result;

/**
 * A course as the server lists it; elective "1" not chosen, "2" chosen, "" not choosable.
 */
public class Course {

	private String id;
	private String title;
	private String description;
	private String imageUrl;
	private int score;
	private int hitratio;
	private int rank;
	/**
	 * Kept as text, so a missing key gives null, which differs from the empty string the server
	 * sends.
	 */
	private String elective;
	private int learningstat;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getHitratio() {
		return hitratio;
	}

	public void setHitratio(int hitratio) {
		this.hitratio = hitratio;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getElective() {
		return elective;
	}

	public void setElective(String elective) {
		this.elective = elective;
	}

	public int getLearningstat() {
		return learningstat;
	}
}
