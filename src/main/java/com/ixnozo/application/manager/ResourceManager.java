/*
 * Singleton that loads skin resources. getResourceBitmap decodes an image file from the active
 * skin folder under FileUtils.getResourceDirectory. initDefaultRes copies and unzips the
 * DefaultSkinTheme.zip asset through FileUtils, and readLocalJson reads an asset as GB2312 text.
 * The skin folder comes from the resourceFileName preference, defaulting to DefaultSkinTheme.
 */
package com.ixnozo.application.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixnozo.application.util.FileUtils;
import com.ixnozo.foundation.apache.lang.StringUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceManager {
	
	private static final ResourceManager INSTANCE = new ResourceManager();
	
	private ResourceManager() {}
	
	/**
	 * Looked up when INSTANCE is created, so ManagerFactory.initialize must already have run.
	 */
	private PreferenceKeyManager preferenceKeyManager = ManagerFactory.getInstance().getPreferenceKeyManager();
	
	public static ResourceManager getInstance() {
		return INSTANCE;
	}
	
	/**
	 * 根据资源图片名字，获取资源文件夹下对于资源图片
	 * @category 获取资源图片
	 * @param drawableName
	 * @return
	 */
	public Bitmap getResourceBitmap(String drawableName) {
		Bitmap drawable = null;
		// The path is resourceDir/skinFolder/drawableName; a missing or unreadable file is printed
		// and yields null instead of throwing.
		try (FileInputStream inputStream = new FileInputStream(FileUtils.getResourceDirectory() + File.separator + getResourceFileName() + File.separator + drawableName)) {
			drawable = getResourceBitmap(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return drawable;
	}
	
	
	public Bitmap getResourceBitmap(InputStream inputStream) {
		// This is android.graphics.BitmapFactory, not the project's interface; decodeStream
		// returns null when the data is not a decodable image.
		return BitmapFactory.decodeStream(inputStream);
	}
	
	
	public void initDefaultRes(Context context) {
		//copy the default skin zip file to sdcard 
		FileUtils.copyResourceToSD(context, "DefaultSkinTheme.zip");
		
		//unzip the default skin zip file
		FileUtils.unzipFile("", "DefaultSkinTheme.zip");
	}
	
	
	public static String readLocalJson(Context context, String fileName) {
		String resultString = "";
		try (InputStream inputStream = context.getResources().getAssets()
					.open(fileName)) {
			byte[] buffer = new byte[inputStream.available()];
			new DataInputStream(inputStream).readFully(buffer);
			// Any exception, such as a missing asset, is printed and the initial empty result is
			// returned.
			resultString = new String(buffer, "GB2312");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultString;
	}
	
	/**
	 * 获取资源文件夹路径名
	 * @return
	 */
	private String getResourceFileName() {
		String resourceFileName = preferenceKeyManager.getAccountSettings().resourceFileName().get();
		if(!StringUtils.isNotEmpty(resourceFileName)) {
			resourceFileName = "DefaultSkinTheme";
		}
		return resourceFileName;
	}
}
