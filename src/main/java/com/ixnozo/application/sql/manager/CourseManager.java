/*
 * Contract for the local cache of three data sets: course lists tagged by an int type,
 * downloadable module lists, and per-courseware study records. Save methods replace a whole set,
 * insert methods add to it, and the check methods report whether an id is already cached.
 */
package com.ixnozo.application.sql.manager;

import com.ixnozo.application.model.command.Record;
import com.ixnozo.application.model.result.Course;
import com.ixnozo.application.model.result.Module;

import java.util.List;

public interface CourseManager {
	//********************课程清单
	//清空后批量插入课程
	public void saveCourses(List<Course> courses);
	//插入新纪录
	public void insertCourses(Course course, int type);
	//删除数据
	public void deleteModule(String module_id);
	//查询所有清单
	public List<Course> findCourses();
	//根据课程位置查找所有清单
	public List<Course> findCoursesByType(int type);
	//根据课程id查询课程
	public List<Course> findCourseById(String id);
	//根据面板id查询面板
	public List<Module> findModuleById(String id);
	//查询课程是否已经存过缓存了
	public boolean checkCourseExitById(String id);
	//查询面板是否已经缓存
	public boolean checkModuleExitById(String id);
	
	//********************离线课件清单
	//缓存在线离线课件清单
	public void saveModules(List<Module> list);
	//插入资源
	public void insertModule(Module module);
	
	/**
	 * Adds every module without clearing the table first, unlike saveModules.
	 */
	public void insertModules(List<Module> list);
	//得到已经下载的离线课件
	public List<Module> findDownloadModules();
	
	//****************学习记录********************
	//插入学习记录
	public void insertRecord(Record record);
	//根据用户id查询学习记录
	public List<Record> findRecordsByUserId(String userId);
	//根据课件id查询学习记录
	public Record findRecordById(String id);
	//清扫学习记录
	public void clearRecord();
}
