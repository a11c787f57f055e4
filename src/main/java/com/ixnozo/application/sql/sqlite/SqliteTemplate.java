/*
 * Forwards insert, update, delete and arbitrary callbacks to the helper's database and returns
 * Android's results unchanged.
 */
package com.ixnozo.application.sql.sqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Runs each call on the helper's writable database; the helper keeps that database open.
 */
public class SqliteTemplate {

	private final SQLiteOpenHelper helper;

	public SqliteTemplate(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	/**
	 * nullColumnHack comes last here but second in SQLiteDatabase.insert. The call returns the new
	 * row id, or -1 if the insert fails.
	 */
	public long insert(String table, ContentValues values, String nullColumnHack) {
		return helper.getWritableDatabase().insert(table, nullColumnHack, values);
	}

	/**
	 * Returns the number of rows changed.
	 */
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return helper.getWritableDatabase().update(table, values, whereClause, whereArgs);
	}

	/**
	 * Returns the number of rows deleted; a null whereClause deletes every row of the table.
	 */
	public int delete(String table, String whereClause, String[] whereArgs) {
		return helper.getWritableDatabase().delete(table, whereClause, whereArgs);
	}

	/**
	 * Whatever the callback returns is passed straight back to the caller.
	 */
	public <T> T execute(SqliteCallback<T> callback) {
		return callback.doInSqlite(helper.getWritableDatabase());
	}
}
