/*
 * Turns a downloaded SCORM zip into an offline course that can be opened locally. The constructor
 * fixes the module id and a StorageDownloadSupport save directory. The zip is expected as
 * <moduleId>.zip in that directory and is extracted into a folder named after the id.
 * getOfflineHomepage is the entry point: if that folder is missing it unzips first, then
 * pull-parses imsmanifest.xml. It returns the folder's absolute path joined with the first
 * non-blank href found on a resource element, or null.
 */
package com.ixnozo.application.model;

import android.content.Context;
import android.util.Log;

import com.ixnozo.application.manager.StorageDownloadSupport;
import com.ixnozo.foundation.apache.lang.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * ScormModule 封装下载得到的scorm压缩包，用于离线学习。<br>
 */
public class ScormModule {
	/**
	 * Created per instance with a fixed directory name; unzip and getOfflineHomepage both take
	 * their base path from getSaveFile() on it.
	 */
	private StorageDownloadSupport storage;
	private String moduleId;

	/**
	 * <p>
	 * 根据下载得到的模块Id创建离线课件对象。
	 * <p>
	 * 存储目录由{@link com.ixnozo.application.manager.StorageDownloadSupport
	 * StorageDownloadSupport} 提供
	 * 
	 * @param moduleId
	 */
	public ScormModule(Context context, String moduleId) {
		this.storage = new StorageDownloadSupport(context, "lixian");
		this.moduleId = moduleId;
	}
	/**
	 * 解压下载得到的压缩文件
	 * @return  true:成功
	 */
	public boolean unzip() {
		// For moduleId "m1" this reads <save>/m1.zip and writes into <save>/m1; false means the
		// zip was absent or an I/O error occurred.
		return unzip(storage.getSaveFile(), this.moduleId + ".zip");
	}

	
	private boolean unzip(String path, String zipname) {
		try {
			//判断用于解压的zip文件是否存在
			File f = new File(path + File.separator + zipname);
			if (f.exists()) {
				InputStream is = new FileInputStream(path + File.separator
						+ zipname);
				ZipInputStream zis = new ZipInputStream(new BufferedInputStream(
						is));

				// 开始解压
				ZipEntry ze;
				// 指定解压缓冲区，减小磁盘的操作
				byte[] buffer = new byte[8192];
				while ((ze = zis.getNextEntry()) != null) {
					String outPath = path + File.separator + this.moduleId;
					// The check below resolves each entry against the output folder. An entry
					// named "../x" canonicalizes outside <save>/m1 and is skipped, and the
					// appended separator stops a sibling such as <save>/m1x from passing the
					// prefix test.
					String fileName = ze.getName();
					// 跳过指向解压目录之外的条目
					if (!new File(outPath, fileName).getCanonicalPath().startsWith(
							new File(outPath).getCanonicalPath() + File.separator)) {
						zis.closeEntry();
						continue;
					}
					if (ze.isDirectory()) {
						File fmd = new File(outPath, fileName);
						fmd.mkdirs();
						continue;
					}
					File outFile = new File(outPath, fileName);
					// Parent folders are created for each file because an archive may list a file
					// before, or without, its directory entry.
					outFile.getParentFile().mkdirs();
					FileOutputStream fout = new FileOutputStream(outFile);
					int count = 0;
					while ((count = zis.read(buffer)) != -1) {
						fout.write(buffer, 0, count);
					}
					fout.close();
					zis.closeEntry();
				}
				zis.close();
				// True is returned even when some entries were skipped by the path check.
				return true;
			} else {
				Log.i("spedu", "压缩文件" + zipname + "不存在");
				return false;
			}
		} catch (IOException ioEx) {
			ioEx.printStackTrace();
			return false;
		}
	}

	/**
	 * 获取离线课件的首页
	 * @return 如果有离线课件 返回路径 否则为空
	 */
	public String getOfflineHomepage() {
		String homepage = null;
		File src = new File(storage.getSaveFile(),this.moduleId);
		//先确认这个离线课件文件夹是否存在。
		if (src.exists() && src.isDirectory()) {
			File file = new File(src, "imsmanifest.xml");
			// 官方规范把所有的课程描述文件都命名为imsmanifest.xml
			if (file.exists()) {
				XmlPullParserFactory pullParserFactory;
				try (FileReader reader = new FileReader(file)) {
					pullParserFactory = XmlPullParserFactory.newInstance();
					XmlPullParser pullParser = pullParserFactory.newPullParser();
					pullParser.setInput(reader);
					int eventType = pullParser.getEventType();
					// The loop inspects only start tags and stops at the first resource element
					// whose href is not blank; the try-with-resources closes the reader on that
					// early return as well.
					do {
						if (eventType == XmlPullParser.START_TAG) {
							homepage = processStartElement(pullParser);
							if (StringUtils.isNotBlank(homepage))
								return src.getAbsolutePath() + "/" + homepage;
						}
						eventType = pullParser.next();
					} while (eventType != XmlPullParser.END_DOCUMENT);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Log.e("spedu", "找不到"+"scorm课件描述文件");
			}

		} else {
			//课件文件夹不存在时，先解压已下载的压缩文件，然后再进行离线课件处理
			if(unzip() && src.isDirectory()) return getOfflineHomepage();
		}
		// Reached when the manifest is missing, parsing throws, no resource carries an href, or
		// extraction failed. After a successful unzip the folder exists, so the recursive call
		// goes down the parse branch instead of unzipping again.
		return null;
	}

	/**
	 * Returns the href attribute of a tag named resource, compared without regard to case, and
	 * null for any other tag or for a resource without an href.
	 */
	private String processStartElement(XmlPullParser pullParser)
			throws IOException, XmlPullParserException {
		String parseResult = null;
		String tagName = pullParser.getName();
		if (!StringUtils.equalsIgnoreCase("resource", tagName)) 
			return parseResult;
		parseResult = pullParser.getAttributeValue("", "href");
		return parseResult;
	}
	

}
