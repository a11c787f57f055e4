/*
 * Contract for the learning server's business calls. Every method returns void, and all but
 * syncStudyRecord take a LearnHttpCallback that receives the outcome. Most take the token as a
 * plain String, and its place in the argument list differs between methods.
 */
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
	 * The one call with no callback, so callers get no result or error back from it.
	 */
	public void syncStudyRecord(String token);
	
	public void findThemes(LearnHttpCallback callback);
	/**
	 * Ids, grades, types, pages and page sizes are all passed as strings.
	 */
	public void selectCenter(String grade, String type, String page, String size, String token, LearnHttpCallback callback);
	/**
	 * Takes the same grade, type, page and size as selectCenter, but the token comes first here;
	 * positional String arguments are easy to swap unnoticed.
	 */
	public void findCoursesToCourseware(String token, String grade, String type, String page, String size, LearnHttpCallback callback);
	
	public void findTopCourses(String token, String page, String size, LearnHttpCallback callback);
	/**
	 * Takes the token last, like selectCenter, findCourseModules and findModule; the other calls
	 * that take a token take it first.
	 */
	public void findMyCourses(String grade, String type, String page, String size, String token, LearnHttpCallback callback);
	public void findCourseModules(String courseId, String token, LearnHttpCallback callback);
	public void findCourseFootprint(String token, LearnHttpCallback callback);
	public void chooseCourse(String token, String courseId, LearnHttpCallback callback);
	public void unchooseCourse(String token, String courseId, LearnHttpCallback callback);
	
	public void findModule(String moduleId, String token, LearnHttpCallback callback);
	public void findModuleFootprint(String token, String moduleId, LearnHttpCallback callback);
	public void moduleRank(String token, String moduleId, String rank, LearnHttpCallback callback);
	public void moduleComment(String token, String moduleId, String comment, LearnHttpCallback callback);
	
	public void findMessage(String token, LearnHttpCallback callback);
	public void upgradeVersion(String version, String client, LearnHttpCallback callback);
	public void findBanners(LearnHttpCallback callback);
	/**
	 * The only call keyed by an int, the grade, and it sends no token.
	 */
	public void getLearningClaim(int grade, LearnHttpCallback callback);

}
