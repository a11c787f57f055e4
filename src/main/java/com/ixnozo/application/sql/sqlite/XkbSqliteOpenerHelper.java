/*
 * Opens the xkb.db SQLite database through Android's SQLiteOpenHelper and creates the course,
 * module and record tables on first open. On a version change it drops all three tables and
 * rebuilds them, so stored rows are lost rather than migrated.
 */
package com.ixnozo.application.sql.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class XkbSqliteOpenerHelper extends SQLiteOpenHelper {

    public XkbSqliteOpenerHelper(Context context) {

	super(context, DataSchema.Environment.DATABASE_NAME, null, DataSchema.Environment.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

	// Each create uses IF NOT EXISTS, so a repeated call leaves existing tables as they are.
	db.execSQL(DataSchema.ICourseEvent.Sql.CREATE_COURSE_TABLE_EVENT);
	db.execSQL(DataSchema.IModuleEvent.Sql.CREATE_MODULE_TABLE_EVENT);
	db.execSQL(DataSchema.IRecordEvent.Sql.CREATE_RECORD_TABLE_EVENT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	// any version change drops all tables and recreates them
	if (oldVersion != newVersion) {
	    db.execSQL(DataSchema.ICourseEvent.Sql.DROP_COURSE_EVENT);
	    db.execSQL(DataSchema.IModuleEvent.Sql.DROP_MODULE_EVENT);
	    db.execSQL(DataSchema.IRecordEvent.Sql.DROP_RECORD_EVENT);
	    // Rebuilds the dropped tables with the current schema, leaving them empty.
	    onCreate(db);
	}
    }
}
