package com.ixnozo.application.util;

import org.slf4j.helpers.MessageFormatter;

/**
 * Writes to android.util.Log under the class's simple name; each {} in a message takes the next
 * argument.
 */
public class Log {

	private final String tag;

	private Log(String tag) {
		this.tag = tag;
	}

	public static Log build(Class<?> clazz) {
		return new Log(clazz.getSimpleName());
	}

	public void debug(String format, Object... args) {
		android.util.Log.d(tag, MessageFormatter.arrayFormat(format, args).getMessage());
	}
}
