/*
 * Decodes Base64, given as a string or as bytes, through android.util.Base64 with DEFAULT flags.
 */
package com.ixnozo.application.util;

/**
 * Standard Base64 decoding.
 */
public class Base64 {

	public static byte[] decode(String text) {
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}

	public static byte[] decode(byte[] bytes) {
		return android.util.Base64.decode(bytes, android.util.Base64.DEFAULT);
	}
}
