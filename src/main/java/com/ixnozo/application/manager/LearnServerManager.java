package com.ixnozo.application.manager;

/**
 * 学练服务器端业务接口类
 */
public interface LearnServerManager {
	
	public void login(String account, String password, LearnHttpCallback callback);
	public void logout(String token, LearnHttpCallback callback);
	public void updatePsw(String token, String oldPassword, String newPassword, LearnHttpCallback callback);
	public void findStudyProgress(String token, LearnHttpCallback callback);
	public void uploadStudyRecord(String token, String body, LearnHttpCallback callback);
	/**
	 * Takes no callback, so callers get no result or error back from a sync.
	 */
	public void syncStudyRecord(String token);
	
	/**
	 * findThemes and findBanners send no token.
	 */
	public void findThemes(LearnHttpCallback callback);
	/**
	 * Ids and counts are all passed as strings; currentCounts is the number of items the caller
	 * already holds.
	 */
	public void selectCenter(String token, String centerId, String types, String keyWords, String currentCounts, LearnHttpCallback callback);
	public void findCoursesToCourseware(String token, String centerId, String courseId, String types, String keyWords, LearnHttpCallback callback);
	
	public void findTopCourses(String token, String centerId, String counts, LearnHttpCallback callback);
	public void findMyCourses(String token, String centerId, String courseId, String keyWords, String currentCounts, LearnHttpCallback callback);
	public void findCourseModules(String token, String courseId, LearnHttpCallback callback);
	public void findCourseFootprint(String token, LearnHttpCallback callback);
	public void chooseCourse(String token, String courseId, LearnHttpCallback callback);
	public void unchooseCourse(String token, String courseId, LearnHttpCallback callback);
	
	public void findModule(String token, String modelId, LearnHttpCallback callback);
	public void findModuleFootprint(String token, String modelId, LearnHttpCallback callback);
	public void moduleRank(String token, String modelId, String hint, LearnHttpCallback callback);
	public void moduleComment(String token, String modelId, String contribute, LearnHttpCallback callback);
	
	public void findMessage(String token, LearnHttpCallback callback);
	public void upgradeVersion(String token, String version, LearnHttpCallback callback);
	public void findBanners(LearnHttpCallback callback);
	/**
	 * The only call keyed by an int id, and it sends no token.
	 */
	public void getLearningClaim(int id, LearnHttpCallback callback);

}
