/*
 * Holds the color settings for the app's screen areas as plain strings: the navigation bar, the
 * side menu with its separator, labels, username and logout button, and the bottom tab bar. Each
 * field has one getter and one setter and nothing else. Nothing reads, parses or validates the
 * values, so a field stays null until it is set and keeps whatever string a caller stores, empty
 * or not.
 */
package com.ixnozo.application.model;

public class Colors {
	// navigationBarBackgroundColor是页眉背景颜色
	// sideMenuBackgroundColor是侧面菜单背景颜色
	// sideMenuSepatorColor是侧面菜单分割线
	// sideMenuLabelTextColor是侧面菜单文字颜色
	// sideMenuLabelTextHighlightColor是侧面菜单分割文字高亮

	// usernameTextColor是侧面菜单名字颜色
	// logoutBtnBackgroundColor是侧面菜单按钮背景颜色
	// logoutBtnTitleColor是侧面菜单按钮文字颜色
	// tabBarItemTitleColor 是底部导航文字颜色
	// tabBarItemTitleHighlightColor是底部导航高亮文字颜色

	// tabBarBackgroundColor是底部导航背景图片
	
	private String navigationBarBackgroundColor;
	private String sideMenuBackgroundColor;
	private String sideMenuSepatorColor;
	private String sideMenuLabelTextColor;
	private String sideMenuLabelTextHighlightColor;
	private String usernameTextColor;
	private String logoutBtnBackgroundColor;
	private String logoutBtnTitleColor;
	private String tabBarItemTitleColor;
	private String tabBarItemTitleHighlightColor;
	private String tabBarBackgroundColor;
	
	
	/**
	 * Getters return the stored string unchanged, or null for any field that was never set, so
	 * callers must supply their own fallback when a value is missing.
	 */
	public String getNavigationBarBackgroundColor() {
		return navigationBarBackgroundColor;
	}
	/**
	 * Setters store the argument as given, null included; nothing checks it against a color
	 * format, so a malformed string is kept here without error.
	 */
	public void setNavigationBarBackgroundColor(String navigationBarBackgroundColor) {
		this.navigationBarBackgroundColor = navigationBarBackgroundColor;
	}
	public String getSideMenuBackgroundColor() {
		return sideMenuBackgroundColor;
	}
	public void setSideMenuBackgroundColor(String sideMenuBackgroundColor) {
		this.sideMenuBackgroundColor = sideMenuBackgroundColor;
	}
	public String getSideMenuSepatorColor() {
		return sideMenuSepatorColor;
	}
	public void setSideMenuSepatorColor(String sideMenuSepatorColor) {
		this.sideMenuSepatorColor = sideMenuSepatorColor;
	}
	public String getSideMenuLabelTextColor() {
		return sideMenuLabelTextColor;
	}
	public void setSideMenuLabelTextColor(String sideMenuLabelTextColor) {
		this.sideMenuLabelTextColor = sideMenuLabelTextColor;
	}
	public String getSideMenuLabelTextHighlightColor() {
		return sideMenuLabelTextHighlightColor;
	}
	/**
	 * The highlight setters are independent of the plain text setters, so setting one value never
	 * changes its counterpart.
	 */
	public void setSideMenuLabelTextHighlightColor(
			String sideMenuLabelTextHighlightColor) {
		this.sideMenuLabelTextHighlightColor = sideMenuLabelTextHighlightColor;
	}
	public String getUsernameTextColor() {
		return usernameTextColor;
	}
	public void setUsernameTextColor(String usernameTextColor) {
		this.usernameTextColor = usernameTextColor;
	}
	public String getLogoutBtnBackgroundColor() {
		return logoutBtnBackgroundColor;
	}
	public void setLogoutBtnBackgroundColor(String logoutBtnBackgroundColor) {
		this.logoutBtnBackgroundColor = logoutBtnBackgroundColor;
	}
	public String getLogoutBtnTitleColor() {
		return logoutBtnTitleColor;
	}
	public void setLogoutBtnTitleColor(String logoutBtnTitleColor) {
		this.logoutBtnTitleColor = logoutBtnTitleColor;
	}
	public String getTabBarItemTitleColor() {
		return tabBarItemTitleColor;
	}
	public void setTabBarItemTitleColor(String tabBarItemTitleColor) {
		this.tabBarItemTitleColor = tabBarItemTitleColor;
	}
	public String getTabBarItemTitleHighlightColor() {
		return tabBarItemTitleHighlightColor;
	}
	public void setTabBarItemTitleHighlightColor(
			String tabBarItemTitleHighlightColor) {
		this.tabBarItemTitleHighlightColor = tabBarItemTitleHighlightColor;
	}
	public String getTabBarBackgroundColor() {
		return tabBarBackgroundColor;
	}
	public void setTabBarBackgroundColor(String tabBarBackgroundColor) {
		this.tabBarBackgroundColor = tabBarBackgroundColor;
	}
	
}
