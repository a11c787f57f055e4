package com.ixnozo.foundation.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/**
	 * Formats a time in milliseconds since 1970 with a SimpleDateFormat pattern.
	 */
	public static String format(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}
}
