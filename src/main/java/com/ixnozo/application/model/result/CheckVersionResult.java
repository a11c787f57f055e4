package com.ixnozo.application.model.result;

/**
 * Answer of upgradeVersion; an empty downloadurl means up to date.
 */
public class CheckVersionResult {

	private String downloadurl;

	public String getDownloadurl() {
		return downloadurl;
	}
}
