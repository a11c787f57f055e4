/*
 * Holder for one module of a course, filled by Gson from the server's JSON or through its setters.
 * learningstat alone has no setter. Numbers the JSON leaves out read as 0, and strings as null.
 */
package com.ixnozo.application.model.result;

/**
 * A module (courseware) of a course; type 1 is a SCORM zip, else a video.
 */
public class Module {

	private String id;
	private String title;
	private String description;
	private String imageUrl;
	private int score;
	private int hitratio;
	private int rank;
	/**
	 * A missing type parses as 0, so under the class rule such a module counts as a video.
	 */
	private int type;
	private String downloadUrl;
	private String playUrl;
	/**
	 * Read-only here, so only parsed JSON sets it; a missing key reads as 0.
	 */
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public int getLearningstat() {
		return learningstat;
	}
}
