package com.ixnozo.foundation.sqlite;

import android.database.Cursor;

import com.ixnozo.foundation.lang.Closure;

/**
 * Walks a cursor and closes it afterwards.
 */
public class CursorTemplate {

	/**
	 * Runs the closure on every row.
	 */
	public static void each(Cursor cursor, Closure<Cursor> closure) {
		try {
			while (cursor.moveToNext()) {
				closure.execute(cursor);
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Runs the closure on the first row only, if there is one.
	 */
	public static void one(Cursor cursor, Closure<Cursor> closure) {
		try {
			if (cursor.moveToFirst()) {
				closure.execute(cursor);
			}
		} finally {
			cursor.close();
		}
	}
}
