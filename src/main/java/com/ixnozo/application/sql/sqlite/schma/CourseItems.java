/*
 * Names the courseitems table, its provider authority and its column names. These match the
 * columns in DataSchema's course create statement, and BaseColumns supplies the _id column name.
 */
package com.ixnozo.application.sql.sqlite.schma;

import android.provider.BaseColumns;

public class CourseItems extends Base {
	public static final String TABLE_NAME = "courseitems";
	/**
	 * The authority is the shared prefix followed by the table name.
	 */
	public static final String AUTHORTITY = AUTHORTITY_ROOT + TABLE_NAME;
	
	public static final class CourseItem implements BaseColumns{
		public static final String course_id = "course_id";
		public static final String imageUrl = "imageUrl";
		public static final String title = "title";
		public static final String description = "description";
		public static final String score = "score";
		public static final String hitratio = "hitratio";
		public static final String type = "type";
		public static final String rank = "rank";
	}
}
