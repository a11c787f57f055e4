/*
 * Looks up the column's index by name on every call, then reads that column from the cursor's
 * current row.
 */
package com.ixnozo.foundation.sqlite;

import android.database.Cursor;

/**
 * Reads the current row's value by column name.
 */
public class CursorUtils {

	public static String getString(Cursor cursor, String column) {
		// getColumnIndexOrThrow throws IllegalArgumentException for an unknown column, so a
		// misspelt name fails at once instead of reading index -1.
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}

	public static long getLong(Cursor cursor, String column) {
		return cursor.getLong(cursor.getColumnIndexOrThrow(column));
	}

	public static int getInt(Cursor cursor, String column) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(column));
	}
}
