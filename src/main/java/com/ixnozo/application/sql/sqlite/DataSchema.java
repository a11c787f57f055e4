/*
 * Holds the database file name, schema version, and the create and drop SQL for three SQLite
 * tables: moduleitems, courseitems and records. XkbSqliteOpenerHelper runs the create statements
 * on first open, and runs the drops and then the creates when the stored version differs from
 * DATABASE_VERSION.
 */
package com.ixnozo.application.sql.sqlite;

public class DataSchema {
	interface Environment {
		String DATABASE_NAME = "xkb.db";
		/**
		 * Changing this value makes the helper drop and recreate all three tables, discarding
		 * every stored row.
		 */
		int DATABASE_VERSION = 201505201;
	}

	public interface IModuleEvent {
		interface Sql {

			String CREATE_MODULE_TABLE_EVENT = "CREATE TABLE IF NOT EXISTS moduleitems("
					+ "_id INTEGER PRIMARY KEY,"
					+ "module_id TEXT,"
					+ "imageUrl TEXT,"
					+ "title TEXT,"
					+ "downloadUrl TEXT,"
					+ "playUrl TEXT,"
					+ "description TEXT,"
					+ "score INTEGER,"
					+ "hitratio INTEGER,"
					+ "type INTEGER," + "rank INTEGER)";

			String DROP_MODULE_EVENT = "DROP TABLE IF EXISTS moduleitems";

		}
	}

	public interface ICourseEvent {
		interface Sql {

			String CREATE_COURSE_TABLE_EVENT = "CREATE TABLE IF NOT EXISTS courseitems("
					+ "_id INTEGER PRIMARY KEY,"
					+ "course_id TEXT,"
					+ "imageUrl TEXT,"
					+ "title TEXT,"
					+ "description TEXT,"
					+ "score INTEGER,"
					+ "hitratio INTEGER,"
					+ "type INTEGER," + "rank INTEGER)";

			String DROP_COURSE_EVENT = "DROP TABLE IF EXISTS courseitems";

		}
	}

	public interface IRecordEvent {
		interface Sql {

			String CREATE_RECORD_TABLE_EVENT = "CREATE TABLE IF NOT EXISTS records("
					+ "_id INTEGER PRIMARY KEY,"
					+ "coursewareid TEXT,"
					+ "chapter TEXT,"
					+ "user_id TEXT,"
					+ "start_time INTEGER," + "end_time INTEGER)";

			String DROP_RECORD_EVENT = "DROP TABLE IF EXISTS records";

		}
	}
}
