package com.ixnozo.application.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Skin files: zips and their unpacked folders sit in the resource directory, xkb/ on external
 * storage.
 */
public class FileUtils {

	public static String getResourceDirectory() {
		return new File(Environment.getExternalStorageDirectory(), "xkb").getAbsolutePath();
	}

	/**
	 * Copies the asset fileName into the resource directory.
	 */
	public static void copyResourceToSD(Context context, String fileName) {
		try {
			File file = new File(getResourceDirectory(), fileName);
			file.getParentFile().mkdirs();
			InputStream in = context.getAssets().open(fileName);
			OutputStream out = new FileOutputStream(file);
			copy(in, out);
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unpacks zipName, found in the folder path under the resource directory ("" for the resource
	 * directory itself), into that same folder.
	 * @return true if the zip was unpacked
	 */
	public static boolean unzipFile(String path, String zipName) {
		File folder = new File(getResourceDirectory(), path);
		try {
			ZipInputStream zis = new ZipInputStream(new FileInputStream(new File(folder, zipName)));
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File file = new File(folder, entry.getName());
				// skips entries that point outside the folder
				if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
					continue;
				}
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					file.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(file);
					copy(zis, out);
					out.close();
				}
			}
			zis.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Whether the unpacked skin folder fileName is in the resource directory.
	 */
	public static boolean checkResourceFileExists(String fileName) {
		return new File(getResourceDirectory(), fileName).exists();
	}

	/**
	 * The UTF-8 text of fileName, a path under the resource directory; "" if it cannot be read.
	 */
	public static String readLocalJson(Context context, String fileName) {
		try {
			InputStream in = new FileInputStream(new File(getResourceDirectory(), fileName));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}
}
