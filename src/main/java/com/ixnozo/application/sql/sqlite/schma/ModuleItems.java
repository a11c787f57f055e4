/*
 * Names the moduleitems table, its provider authority and its column names. These match
 * DataSchema's module create statement, which has the course columns plus downloadUrl and playUrl.
 * BaseColumns supplies _id.
 */
package com.ixnozo.application.sql.sqlite.schma;

import android.provider.BaseColumns;

public class ModuleItems extends Base {
	public static final String TABLE_NAME = "moduleitems";
	public static final String AUTHORTITY = AUTHORTITY_ROOT + TABLE_NAME;

	public static final class ModuleItem implements BaseColumns {
		public static final String module_id = "module_id";
		public static final String imageUrl = "imageUrl";
		public static final String title = "title";
		public static final String downloadUrl = "downloadUrl";
		public static final String playUrl = "playUrl";
		public static final String description = "description";
		public static final String score = "score";
		public static final String hitratio = "hitratio";
		public static final String type = "type";
		public static final String rank = "rank";
	}

}
