/*
 * Read-only Gson holder for the login answer; any key the server leaves out reads as null.
 */
package com.ixnozo.application.model.result;

/**
 * Answer of login.
 */
public class LoginResult {

	private String token;
	private String avatar;
	private String displayName;

	public String getToken() {
		return token;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getDisplayName() {
		return displayName;
	}
}
