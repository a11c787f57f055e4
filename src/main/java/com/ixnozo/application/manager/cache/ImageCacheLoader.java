/*
 * Loads images by URL into ImageViews through three cache tiers and a background download. A
 * lookup tries an access-ordered map of up to five bitmaps, then a five-entry LruCache, then a
 * file in the app cache folder named by the MD5 hex of the key. A miss starts an AsyncTask that
 * fetches the URL over HTTP. The view holds a placeholder drawable that points weakly at its task,
 * so a later request can cancel or keep it and the finished task can check that it still owns the
 * view.
 */
package com.ixnozo.application.manager.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageCacheLoader {

	private Context context;
	static final int memClass = (int) Runtime.getRuntime().maxMemory();
	/**
	 * Entry limit for both memory tiers; the LruCache uses its default size of one per entry, so
	 * it also holds five bitmaps.
	 */
	private final static int catch_num = 5;
	private static LruCache<String, Bitmap> current_hashmap = new LruCache<String, Bitmap>(
			catch_num);
	/**
	 * Access order (third argument true) keeps the least recently used bitmap at the head, so that
	 * one is spilled first.
	 */
	private static LinkedHashMap<String, Bitmap> link_hashmap = new LinkedHashMap<String, Bitmap>(
			catch_num, 0.75f, true) {
		// entries evicted from the access-ordered map move to the LruCache and to disk
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			// Runs after each put: the sixth distinct key raises the size to 6, and the head entry
			// is spilled and removed.
			if (this.size() > catch_num) {
				current_hashmap.put(eldest.getKey(), eldest.getValue());
				cancheToDisk(eldest.getKey(), eldest.getValue());
				return true;
			} else {
				return false;
			}
		};
	};
	private boolean diskcache = true;

	public static ImageCacheLoader imageCacheLoader;
	/**
	 * Set by every constructor and read by the static disk methods, so it holds the cache folder
	 * of the last context used.
	 */
	private static String path;

	public ImageCacheLoader(Context context) {
		this.context = context;
		path = context.getCacheDir().getAbsolutePath();
	}

	public static ImageCacheLoader getInterface(Context context) {
		if (imageCacheLoader == null) {
			imageCacheLoader = new ImageCacheLoader(context);
		}
		return imageCacheLoader;
	}

	/**
	 * Deletes every file in the cache folder, not only the image files.
	 */
	public void clearImageCache() {
		link_hashmap.clear();
		current_hashmap.evictAll();
		removeCache(path);
	}

	public void downLoad(String key, ImageView imageView) {
		downLoad(key, imageView, null);
	}

	public void downLoad(String key, ImageView imageView, Bitmap bitmap) {
		downLoad(key, imageView, bitmap, false);
	}

	public void downLoad(String key, ImageView imageView,
			boolean isSetImageSource) {
		downLoad(key, imageView, null, isSetImageSource);
	}

	/**
	 * A hit is shown at once, as background when isSetImageSource is true and as content
	 * otherwise, and a pending task for another key is then cancelled. On a miss a task starts
	 * only if the view is not already loading this key; the optional bitmap fills the placeholder
	 * meanwhile.
	 */
	public void downLoad(String key, final ImageView imageView,
			final Bitmap bitmap, boolean isSetImageSource) {
		Bitmap bitmap_ = getBitmapFromCache(key);
		if (bitmap_ != null) {

			if (isSetImageSource) {
				imageView.setBackgroundDrawable(new BitmapDrawable(bitmap_));
			} else {
				imageView.setImageBitmap(bitmap_);
			}
			cancleDownload(key, imageView);

		} else if (cancleDownload(key, imageView)) {
			final ImageDownloadTask imageDownloadTask = new ImageDownloadTask(imageView,isSetImageSource);
			Zhanwei_Image downloadedDrawable = (bitmap == null ? new Zhanwei_Image(
					imageDownloadTask) : new Zhanwei_Image(context
					.getResources(), bitmap, imageDownloadTask));
			imageView.setImageDrawable(downloadedDrawable);
			imageDownloadTask.execute(key);
		}
	}

	/**
	 * Returns true when the view has no task or its task is for another key, which is cancelled.
	 * It returns false when the same key is already loading; a queued task has a null key and is
	 * cancelled too.
	 */
	private boolean cancleDownload(String key, ImageView imageView) {
		boolean cancle = true;
		ImageDownloadTask imageDownloadTask = getImageDownloadTask(imageView);

		if (imageDownloadTask != null) {
			String down_key = imageDownloadTask.key;
			if ((down_key == null) || (!down_key.equals(key))) {
				imageDownloadTask.cancel(true);
			} else {
				cancle = false;
			}
		}
		return cancle;
	}

	class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

		private String key;
		private boolean isSetImageSource = false;

		private WeakReference<ImageView> imgViReference;

		public ImageDownloadTask(ImageView imageView, boolean isSetImageSource) {
			imgViReference = new WeakReference<ImageView>(imageView);
			this.isSetImageSource = isSetImageSource;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			key = params[0];
			return downloadBitmap(key);
		}

		/**
		 * A cancelled result is dropped. A good one is cached, then shown only if the view still
		 * carries this task's placeholder, so a reused view that moved on to another key is left
		 * alone.
		 */
		@Override
		protected void onPostExecute(Bitmap result) {

			if (isCancelled()) {
				result = null;
			}
			if (result != null) {
				addBitmap(key, result);

				ImageView imgView = imgViReference.get();
				if (imgView != null) {
					ImageDownloadTask bitmapDownloaderTask = getImageDownloadTask(imgView);
					if (this == bitmapDownloaderTask) {

						if (isSetImageSource) {

							imgView.setBackgroundDrawable(new BitmapDrawable(
									result));
						} else {
							imgView.setImageBitmap(result);
						}
					}
				}

			}
		}
	}

	class Zhanwei_Image extends BitmapDrawable {
		private final WeakReference<ImageDownloadTask> taskReference;

		public Zhanwei_Image(ImageDownloadTask bitmapDownloadrTask) {
			taskReference = new WeakReference<ImageDownloadTask>(
					bitmapDownloadrTask);
		}

		public Zhanwei_Image(Resources res, Bitmap bitmap,
				ImageDownloadTask bitmapDownloadrTask) {
			super(res, bitmap);
			taskReference = new WeakReference<ImageDownloadTask>(
					bitmapDownloadrTask);
		}

		public ImageDownloadTask getImageDownloadTask() {
			return taskReference.get();
		}
	}

	/**
	 * Checks the tiers from fastest to slowest; a disk hit is promoted into the access-ordered
	 * map, which can spill its eldest entry.
	 */
	public Bitmap getBitmapFromCache(String key) {
		synchronized (link_hashmap) {

			final Bitmap bitmap = link_hashmap.get(key);

			if (bitmap != null) {

				link_hashmap.remove(key);
				link_hashmap.put(key, bitmap);

				return bitmap;
			}
		}
		Bitmap lruBitmap = current_hashmap.get(key);
		if (lruBitmap != null) {
			return lruBitmap;
		}
		if (diskcache) {
			Bitmap bitmap = getBitmapFromFile(key);
			if (bitmap != null) {
				link_hashmap.put(key, bitmap);
				return bitmap;
			}
		}
		return null;
	}

	/**
	 * Writes a JPEG at quality 100 under the key's MD5 name, skipping keys already on disk; any
	 * failure is ignored.
	 */
	public static void cancheToDisk(String key, Bitmap bitmap) {
		try {
			String fileName = getMD5Str(key);
			String filePath = path + "/" + fileName;

			File file = new File(filePath);
			if (!file.exists()) {
				FileOutputStream fos = new FileOutputStream(filePath);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null when no file exists for the key or it cannot be decoded.
	 */
	private Bitmap getBitmapFromFile(String Url) {
		String fileName = getMD5Str(Url);
		if (fileName == null) {
			return null;
		} else {

			Bitmap bitmap = null;
			String filePath = path + "/" + fileName;

			try (FileInputStream fis = new FileInputStream(filePath)) {
				bitmap = BitmapFactory.decodeStream(fis);
			} catch (IOException e) {

			}
			return bitmap;
		}
	}

	public static boolean removeCache(String cacheDir) {
		File dir = new File(cacheDir);
		File[] files = dir.listFiles();
		if (files == null || files.length == 0) {
			return true;
		} else {
			// Deletes files oldest first by last-modified time, and returns true in every case.
			Arrays.sort(files, new FileLastModifiedSort());
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
		}
		return true;
	}

	/**
	 * Hex-encodes the 16-byte digest of the UTF-8 key, padding each byte to two digits (0x0A gives
	 * "0a"), for a 32-character name; returns null if MD5 or UTF-8 is unavailable.
	 */
	private static String getMD5Str(String str) {
		MessageDigest messageDigest = null;

		try {
			messageDigest = MessageDigest.getInstance("MD5");

			messageDigest.reset();

			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");

			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		byte[] byteArray = messageDigest.digest();

		StringBuffer md5StrBuff = new StringBuffer();

		for (int i = 0; i < byteArray.length; i++) {
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}

		return md5StrBuff.toString();
	}

	private static class FileLastModifiedSort implements Comparator<File> {
		public int compare(File arg0, File arg1) {
			if (arg0.lastModified() > arg1.lastModified()) {
				return 1;
			} else if (arg0.lastModified() == arg1.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}

	/**
	 * Only status 200 yields a bitmap. The stream is decoded before the finally block shuts the
	 * connection down; any other status or any exception gives null.
	 */
	private Bitmap downloadBitmap(String Url) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet getRequest = new HttpGet(Url);
		try {
			HttpResponse response = httpClient.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				InputStream inputStream = response.getEntity().getContent();
				return BitmapFactory.decodeStream(inputStream);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * Returns null unless the current drawable is a placeholder whose task has not been collected.
	 */
	private ImageDownloadTask getImageDownloadTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof Zhanwei_Image) {
				Zhanwei_Image bitmapDownloadedDrawable = (Zhanwei_Image) drawable;
				return bitmapDownloadedDrawable.getImageDownloadTask();
			}
		}
		return null;
	}

	public void addBitmap(String key, Bitmap bitmap) {
		if (bitmap != null) {
			synchronized (link_hashmap) {
				link_hashmap.put(key, bitmap);
			}
		}
	}

}
