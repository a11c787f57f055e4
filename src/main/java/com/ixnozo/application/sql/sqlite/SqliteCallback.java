/*
 * Declares a callback that does work on an open SQLite database and returns a typed result.
 */
package com.ixnozo.application.sql.sqlite;

import android.database.sqlite.SQLiteDatabase;

public interface SqliteCallback<T> {

    T doInSqlite(SQLiteDatabase database);
}
