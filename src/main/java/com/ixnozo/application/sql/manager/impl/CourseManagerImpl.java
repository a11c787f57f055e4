/*
 * Implements CourseManager on SQLite, keeping courses in courseitems, modules in moduleitems and
 * study records in records. Every write goes through the shared SqliteTemplate insert, update or
 * delete. Every read runs a query inside a SqliteCallback and hands the cursor to CursorTemplate,
 * whose closure turns rows into Course, Module or Record objects and collects them in a list. Save
 * methods clear a table before inserting, and insert methods append. insertRecord updates an
 * existing row with the same coursewareid instead of adding a new one. The column arrays and
 * ContentValues keys must match the tables' column names.
 */
package com.ixnozo.application.sql.manager.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.ixnozo.application.model.command.Record;
import com.ixnozo.application.model.result.Course;
import com.ixnozo.application.model.result.Module;
import com.ixnozo.application.sql.manager.CourseManager;
import com.ixnozo.application.sql.sqlite.DefaultSqliteTemplateFactory;
import com.ixnozo.application.sql.sqlite.SqliteCallback;
import com.ixnozo.application.sql.sqlite.SqliteTemplate;
import com.ixnozo.application.sql.sqlite.XkbSqliteOpenerHelper;
import com.ixnozo.foundation.lang.Closure;
import com.ixnozo.foundation.sqlite.CursorTemplate;
import com.ixnozo.foundation.sqlite.CursorUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CourseManagerImpl implements CourseManager{

	private Context context;

	private Gson gson;

	/**
	 * Built once from XkbSqliteOpenerHelper; all table access in this class goes through it.
	 */
	private SqliteTemplate sqliteTemplate;

	/**
	 * Projection for courseitems. It leaves out type, so courses read back never carry the type
	 * they were saved with, though findCoursesByType can still filter on it in the WHERE clause.
	 */
	private String[] columns = new String[] { "_id", "course_id", "title",
			"imageUrl", "description", "score", "hitratio", "rank" };
	
	/**
	 * Projection for moduleitems; each name must match a key read in createModule.
	 */
	private String[] moduleColumns = new String[] { "_id", "module_id", "title",
			"imageUrl", "description", "score", "hitratio", "type", "downloadUrl", "playUrl", "rank"};
	
	public CourseManagerImpl(Context context) {
		this.context = context;
		gson = new Gson();
		sqliteTemplate = (new DefaultSqliteTemplateFactory(
				new XkbSqliteOpenerHelper(context))).getSqliteTemplate();
	}
	
//******************课程表控制操作
	@Override
	public void saveCourses(List<Course> lists) {
		//先删除所有的数据
		delAll();
		// A null list throws only after delAll has already emptied the table. Every course saved
		// here is stored with type 0.
		for (int i = 0; i < lists.size(); i++) {
			//插入新的数据
			sqliteTemplate.insert("courseitems", buildContentValues(lists.get(i),0),null);
		}
	}
	
	@Override
	public void insertCourses(Course course, int type) {
		// No duplicate check: inserting the same course twice leaves two rows with that course_id.
		sqliteTemplate.insert("courseitems", buildContentValues(course,type),null);
	}
	
	@Override
	public void deleteModule(String id){
		// Removes every row with this module_id. String.valueOf turns a null id into the text
		// "null", so it matches only a row whose module_id is literally that string, not SQL NULL.
		sqliteTemplate.delete("moduleitems", "module_id=?", new String[]{String.valueOf(id)});
	}
	
	@Override
	public List<Course> findCourses() {
		final List<Course> lists = new ArrayList<Course>();

		// No selection or ordering is given, so all rows come back in whatever order SQLite
		// returns them.
		Cursor cursor = sqliteTemplate.execute(new SqliteCallback<Cursor>() {
			@Override
			public Cursor doInSqlite(SQLiteDatabase db) {
				return db.query("courseitems", columns, null, null, null, null,
						null);
			}
		});

		CursorTemplate.each(cursor, new Closure<Cursor>() {
			@Override
			public void execute(Cursor c) {
				Course item = createCourse(c);
				lists.add(item);
			}
		});

		return lists;
	}
	
	@Override
	public List<Course> findCoursesByType(final int type) {
		final List<Course> lists = new ArrayList<Course>();

		Cursor cursor = sqliteTemplate.execute(new SqliteCallback<Cursor>() {
			@Override
			public Cursor doInSqlite(SQLiteDatabase db) {
				// type is an int, so plain concatenation yields a fixed clause such as "type=2"
				// and no selection arguments are needed.
				String selection = "type="+type;
				return db.query("courseitems", columns, selection, null, null, null,
						null);
			}
		});

		CursorTemplate.each(cursor, new Closure<Cursor>() {
			@Override
			public void execute(Cursor c) {
				Course item = createCourse(c);
				lists.add(item);
			}
		});

		return lists;
	}
	
	@Override
	public List<Course> findCourseById(final String id) {
		final List<Course> lists = new ArrayList<Course>();

		// The id is bound as a selection argument rather than pasted into the clause.
		final String sql = "course_id=?";
		Cursor cursor = sqliteTemplate.execute(new SqliteCallback<Cursor>() {
			@Override
			public Cursor doInSqlite(SQLiteDatabase db) {

				return db.query("courseitems", columns, sql, new String[]{String.valueOf(id)}, null, null,
						null);
			}
		});

		CursorTemplate.one(cursor, new Closure<Cursor>() {
			@Override
			public void execute(Cursor c) {
				Course item = createCourse(c);
				lists.add(item);
			}
		});

		return lists;
	}
	
	@Override
	public List<Module> findModuleById(final String id) {
		final List<Module> lists = new ArrayList<Module>();

		final String sql = "module_id=?";
		Cursor cursor = sqliteTemplate.execute(new SqliteCallback<Cursor>() {
			@Override
			public Cursor doInSqlite(SQLiteDatabase db) {

				return db.query("moduleitems", moduleColumns, sql, new String[]{String.valueOf(id)}, null, null,
						null);
			}
		});

		CursorTemplate.one(cursor, new Closure<Cursor>() {
			@Override
			public void execute(Cursor c) {
				Module item = createModule(c);
				lists.add(item);
			}
		});

		return lists;
	}
	
	@Override
	public boolean checkCourseExitById(String id) {
		// findCourseById always returns a new list, so this is true exactly when at least one row
		// has the id.
		List<Course> list = findCourseById(id);
		if(list != null && list.size()>0)
			return true;
		else
			return false;
	}
	
	@Override
	public boolean checkModuleExitById(String id) {
		List<Module> list = findModuleById(id);
		if(list != null && list.size()>0)
			return true;
		else
			return false;
	}
//********************离线课件表控制必要数据
	
	@Override
	public void saveModules(List<Module> list) {
		//删除所有的离线课件清单
		sqliteTemplate.delete("moduleitems", null, null);
		//重新缓存目录
		Iterator<Module> it = list.iterator();
        // By now moduleitems is already empty; a null list has already thrown on iterator(), which
        // leaves the table cleared.
        while(it.hasNext())
        {
        	Module module = it.next();
        	sqliteTemplate.insert("moduleitems", buildModuleContentValues(module),null);
        }
	}
	
	@Override
	public void insertModule(Module module) {
		sqliteTemplate.insert("moduleitems", buildModuleContentValues(module),null);
	}
	
	@Override
	public void insertModules(List<Module> list) {
		Iterator<Module> it = list.iterator();
        // Appends with no id check, so calling this for modules already present creates duplicate
        // module_id rows.
        while(it.hasNext())
        {
        	Module module = it.next();
        	sqliteTemplate.insert("moduleitems", buildModuleContentValues(module),null);
        }
	}

	@Override
	public List<Module> findDownloadModules() {
		final List<Module> lists = new ArrayList<Module>();
		// Reads every row of moduleitems with no filter, returning whatever saveModules and the
		// insert methods stored.
		Cursor cursor = sqliteTemplate.execute(new SqliteCallback<Cursor>() {
			@Override
			public Cursor doInSqlite(SQLiteDatabase db) {
				//和表列名称一致
				return db.query("moduleitems", moduleColumns, null, null, null, null,
						null);
			}
		});
		CursorTemplate.each(cursor, new Closure<Cursor>() {
			@Override
			public void execute(Cursor c) {
				Module item = createModule(c);
				lists.add(item);
			}
		});
		return lists;
	}
	
	@Override
	public void insertRecord(Record record) {
		// Upsert keyed on coursewareid alone: if a row exists, all four columns, user_id included,
		// are overwritten. Saving courseware c1 twice leaves one row holding the second record's
		// times, even if the two records name different users.
		if(findRecordById(record.getCoursewareid())!=null){
			sqliteTemplate.update("records", buildRecordContentValues(record),"coursewareid = ?",new String[]{record.getCoursewareid()});
		}else{
			sqliteTemplate.insert("records", buildRecordContentValues(record),null);
		}
	}

	@Override
	public List<Record> findRecordsByUserId(final String userId) {
		final List<Record> records = new ArrayList<Record>();
		
		Cursor cursor = sqliteTemplate.execute(new SqliteCallback<Cursor>() {
			@Override
			public Cursor doInSqlite(SQLiteDatabase db) {
				// Passing null columns selects every column; userId is bound as an argument.
				return db.query("records", null, "user_id=?", new String[]{userId}, null, null,
						null);
			}
		});
		CursorTemplate.each(cursor, new Closure<Cursor>() {
			@Override
			public void execute(Cursor c) {
				Record item = new Record();
				// Only coursewareid and the two times are copied into each Record, and user_id is
				// not set on the result. Times are read as longs and turned back into strings, so
				// a stored 1500 comes back as "1500".
				item.setCoursewareid(CursorUtils.getString(c, "coursewareid"));
				item.setStart_time(String.valueOf(CursorUtils.getLong(c, "start_time")));
				item.setEnd_time(String.valueOf(CursorUtils.getLong(c, "end_time")));
				records.add(item);
			}
		});
		return records;
	}

	@Override
	public Record findRecordById(final String id) {
		final List<Record> records = new ArrayList<Record>();
		final String sql = "coursewareid = ?";
		Cursor cursor = sqliteTemplate.execute(new SqliteCallback<Cursor>() {
			@Override
			public Cursor doInSqlite(SQLiteDatabase db) {
				return db.query("records", null, sql, new String[]{String.valueOf(id)},
						null, null, null);
			}
		});
		CursorTemplate.one(cursor, new Closure<Cursor>() {
			@Override
			public void execute(Cursor c) {
				Record item = new Record();
				item.setCoursewareid(CursorUtils.getString(c, "coursewareid"));
				item.setStart_time(String.valueOf(CursorUtils.getLong(c, "start_time")));
				item.setEnd_time(String.valueOf(CursorUtils.getLong(c, "end_time")));
				records.add(item);
			}
		});
		// Returns null when no row matched; insertRecord relies on this null to choose insert over
		// update.
		return records.isEmpty() ? null : records.get(0);
	}

	@Override
	public void clearRecord() {
		// Deletes the records of all users, not just one.
		sqliteTemplate.delete("records", null, null);
	}

//******************课程表专用控制
	private void delAll() {
		// Empties courseitems; saveCourses calls this before reinserting.
		sqliteTemplate.delete("courseitems", null, null);
	}
	
//******************离线课件cursor转换
	private Module createModule(Cursor cursor) {
		// Keys match moduleColumns; _id is queried but never read.
		Module item = new Module();
		//和列名称一致
		item.setId(CursorUtils.getString(cursor, "module_id"));
		item.setTitle(CursorUtils.getString(cursor, "title"));
		item.setDescription(CursorUtils.getString(cursor, "description"));
		item.setImageUrl(CursorUtils.getString(cursor, "imageUrl"));
		item.setScore(CursorUtils.getInt(cursor, "score"));
		item.setHitratio(CursorUtils.getInt(cursor, "hitratio"));
		item.setRank(CursorUtils.getInt(cursor, "rank"));
		item.setType(CursorUtils.getInt(cursor, "type"));
		item.setDownloadUrl(CursorUtils.getString(cursor, "downloadUrl"));
		item.setPlayUrl(CursorUtils.getString(cursor, "playUrl"));
		return item;
	}
	
	//******************课程cursor转换
	private Course createCourse(Cursor cursor) {
		Course item = new Course();
		
		// The stored type is not read back, consistent with its absence from columns.
		item.setId(CursorUtils.getString(cursor, "course_id"));
		item.setTitle(CursorUtils.getString(cursor, "title"));
		item.setDescription(CursorUtils.getString(cursor, "description"));
		item.setImageUrl(CursorUtils.getString(cursor, "imageUrl"));
		item.setScore(CursorUtils.getInt(cursor, "score"));
		item.setHitratio(CursorUtils.getInt(cursor, "hitratio"));
		item.setRank(CursorUtils.getInt(cursor, "rank"));
		return item;
	}
	
//****************************学习记录插入
	private ContentValues buildRecordContentValues(Record obj){
		// These keys are the columns that findRecordById and findRecordsByUserId query on.
		ContentValues values = new ContentValues();
		values.put( "coursewareid", obj.getCoursewareid());
		values.put( "user_id", obj.getUser_id());
		values.put( "start_time", obj.getStart_time());
		values.put( "end_time", obj.getEnd_time());
		return values;
	}
//****************************离线课件插入
	private ContentValues buildModuleContentValues(Module item){
		ContentValues values = new ContentValues();
		values.put("module_id", item.getId());
		values.put("title", item.getTitle());
		values.put("description", item.getDescription());
		values.put("imageUrl", item.getImageUrl());
		values.put("score", item.getScore());
		values.put("hitratio", item.getHitratio());
		values.put("rank", item.getRank());
		values.put("type", item.getType());
		values.put("downloadUrl", item.getDownloadUrl());
		values.put("playUrl", item.getPlayUrl());
		return values;
	}
	
//****************************课程插入
	private ContentValues buildContentValues(Course item,int type){
		// type comes from the caller, not from the Course, and saveCourses always passes 0.
		ContentValues values = new ContentValues();
		values.put("course_id", item.getId());
		values.put("title", item.getTitle());
		values.put("description", item.getDescription());
		values.put("imageUrl", item.getImageUrl());
		values.put("score", item.getScore());
		values.put("hitratio", item.getHitratio());
		values.put("rank", item.getRank());
		values.put("type", type);
		return values;
	}

}
