/*
 * Names the records table, its provider authority and its columns: courseware id, chapter, user
 * id, and the start and end times, which are stored as INTEGER.
 */
package com.ixnozo.application.sql.sqlite.schma;

import android.provider.BaseColumns;

public class Records extends Base {
	public static final String TABLE_NAME = "records";
	public static final String AUTHORTITY = AUTHORTITY_ROOT + TABLE_NAME;
	
	public static final class RecordItem implements BaseColumns{
		public static final String coursewareid = "coursewareid";
		public static final String chapter = "chapter";
		public static final String user_id = "user_id";
		public static final String start_time = "start_time";
		public static final String end_time = "end_time";
	}
}
