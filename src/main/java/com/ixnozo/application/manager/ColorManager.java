/*
 * Singleton holding the current Colors theme. initDefaultColor parses DefaultSkinTheme.json from
 * the active skin folder with Gson and replaces the held Colors. setColors swaps the Colors
 * directly, and getColors returns the last value set.
 */
package com.ixnozo.application.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.ixnozo.application.model.Colors;
import com.ixnozo.application.util.FileUtils;
import com.ixnozo.foundation.apache.lang.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 颜色管理类
 */
public class ColorManager {
	
	private static final ColorManager INSTANCE = new ColorManager();
	
	private ColorManager() {}
	
	private Logger logger = LoggerFactory.getLogger(this.getClass().getSimpleName());
	private Gson gson = new Gson();
	private Colors colors = new Colors();
	/**
	 * Fetched when INSTANCE is built, so ManagerFactory.initialize must run before this class is
	 * first used; otherwise the factory is still null.
	 */
	private PreferenceKeyManager preferenceKeyManager = ManagerFactory.getInstance().getPreferenceKeyManager();
	
	public static ColorManager getInstance() {
		return INSTANCE;
	}
	
	/**
	 * @category 初始化默认颜色配置
	 * @param context
	 */
	public void initDefaultColor(Context context) {
		String colorJson = FileUtils.readLocalJson(context, getResourceFileName() + "/" + "DefaultSkinTheme.json");
		logger.debug("ixnozo###### colorJson: " + colorJson);
		colors = gson.fromJson(colorJson, Colors.class);
	}
	
	public Colors getColors() {
		return colors;
	}
	
	public void setColors(Colors colors) {
		this.colors = colors;
	}
	
	/**
	 * 获取资源文件夹路径名
	 * @return
	 */
	private String getResourceFileName() {
		String resourceFileName = preferenceKeyManager.getAccountSettings().resourceFileName().get();
		// A null or empty preference falls back to the folder name DefaultSkinTheme.
		if(!StringUtils.isNotEmpty(resourceFileName)) {
			resourceFileName = "DefaultSkinTheme";
		}
		return resourceFileName;
	}
}
