package com.ixnozo.application.exception;

/**
 * A failed server request; the description is the text shown to the user.
 */
public class LearnException extends Exception {

	private static final long serialVersionUID = 1L;

	public LearnException(String description) {
		super(description);
	}

	public String getDescription() {
		return getMessage();
	}
}
