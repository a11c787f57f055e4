package com.ixnozo.foundation.model;

/**
 * A key and its value.
 */
public class KeyValuePare {

	public String key;

	public String value;

	public KeyValuePare() {
	}

	public KeyValuePare(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
