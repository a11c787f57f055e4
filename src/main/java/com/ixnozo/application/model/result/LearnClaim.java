package com.ixnozo.application.model.result;

/**
 * Answer of getLearningClaim: the learning requirements text.
 */
public class LearnClaim {

	private String content;

	public String getContent() {
		return content;
	}
}
