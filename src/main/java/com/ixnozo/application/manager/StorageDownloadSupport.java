/*
 * Downloads a URL into the storage directory on one background thread and reports to a
 * StorageDownloadListener on the handler's thread. Each DownloadThread streams the body into a
 * .tem file and sends what=0 as the whole percentage rises. It sends what=1 with the temp path on
 * success, or what=2 with the id on an IOException. mHandler turns these into listener calls and
 * on success renames the temp file to name plus format. The listener and isDownloading are shared
 * by all tasks.
 */
package com.ixnozo.application.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class StorageDownloadSupport extends StorageWriteSupport {

	/**
	 * Bundle keys shared by the worker's messages and mHandler; both sides must use the same
	 * constants.
	 */
	private static final String FILE_STR = "FILE_STR";
	private static final String DOWNLOAD_NAME = "DOWNLOAD_NAME";
	private static final String PERCENT = "PERCENT";
	private static final String ID = "ID";

	private ExecutorService executorService;
	private StorageDownloadListener downloadListener;
	/**
	 * Set true when a task starts and cleared at its end and again in mHandler; volatile because
	 * the worker and handler threads both write it.
	 */
	private volatile boolean isDownloading = false;

	public StorageDownloadSupport(Context context, String storageDir) {
		super(storageDir);
		this.context = context;
		// One core thread, so queued downloads run one at a time in submission order.
		executorService = new ScheduledThreadPoolExecutor(1);
	}

	// start the download task
	public void startTask(String downloadUrl, String downloadName,
			String format, String id, StorageDownloadListener downloadListener) {
		// Overwrites the one shared listener, so tasks still queued report to the most recent one;
		// it must be non-null because progress and success reach it unchecked.
		this.downloadListener = downloadListener;
		executorService.submit(new DownloadThread(downloadUrl, downloadName,
				format, id));
	}

	// start the download task
	public void startTask(String downloadUrl, String downloadName,
			String format, StorageDownloadListener downloadListener) {
		// No id is set here, so progress and failure for this task carry a null id.
		this.downloadListener = downloadListener;
		executorService
				.submit(new DownloadThread(downloadUrl, downloadName, format));
	}

	/**
	 * Built with the no-argument Handler, so it binds to the Looper of the thread constructing
	 * this object; that thread needs a Looper.
	 */
	private android.os.Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// update the download progress
			case 0:
				Bundle progressBundle = msg.getData();
				int percent = progressBundle.getInt(PERCENT);
				String receiveId = progressBundle.getString(ID);
				downloadListener.percent(receiveId, percent);
				break;
			// download finish
			case 1:
				Bundle finishBundle = msg.getData();
				String downloadName = finishBundle.getString(DOWNLOAD_NAME);
				String fileStr = finishBundle.getString(FILE_STR);
				File file = new File(fileStr);
				downloadFinish(downloadName, file);
				isDownloading = false;
				break;
			// download fail
			case 2:
				Bundle failBundle = msg.getData();
				String failId = failBundle.getString(ID);
				downloadFail(failId);
				isDownloading = false;
				break;
			}
		}

	};

	private Handler getHandler() {
		return mHandler;
	}

	private void downloadFail(String id) {
		if (downloadListener != null) {
			downloadListener.failure(id);
		}
	}

	// rename the temp file to the final name and notify the listener
	private void downloadFinish(String downloadName, File file) {
		// Success is reported only when the final file exists after the rename.
		File downloadFile = getFile(downloadName);
		renameSDFile(file, downloadFile);
		if (downloadFile != null && downloadFile.exists()) {
			downloadListener.success(downloadFile);
			getHandler().post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}

	class DownloadThread implements Runnable {

		private String downloadUrl;
		private String downloadName;
		private String temDownloadName;
		private String id;

		/**
		 * Both names derive from downloadName: for "report" and ".pdf" the final file is
		 * report.pdf and the temp file report.tem.
		 */
		DownloadThread(String downloadUrl, String downloadName, String format) {
			this.downloadUrl = downloadUrl;
			this.downloadName = downloadName + format;
			this.temDownloadName = downloadName + ".tem";
		}

		DownloadThread(String downloadUrl, String downloadName, String format,
				String id) {
			this.downloadUrl = downloadUrl;
			this.downloadName = downloadName + format;
			this.temDownloadName = downloadName + ".tem";
			this.id = id;
		}

		@Override
		public void run() {
			isDownloading = true;
			// get the file
			File file = writeUpdateFile();
			// A null file means writeUpdateFile failed and already sent the failure message.
			if (file != null) {
				Message message = new Message();
				message.what = 1;
				Bundle bundle = new Bundle();
				bundle.putString(DOWNLOAD_NAME, downloadName);
				bundle.putString(FILE_STR, file.toString());
				message.setData(bundle);
				getHandler().sendMessage(message);
			}
			isDownloading = false;
		}

		private HttpURLConnection connect(URL url) throws IOException {
			return (HttpURLConnection) url.openConnection();
		}
		
		private void removeFile() {
			File temFile = getFile(temDownloadName);
			if (temFile != null && temFile.exists()) {
				temFile.delete();
			}
		}

		private File writeUpdateFile() {
			HttpURLConnection connection = null;
			InputStream is = null;
			FileOutputStream output = null;
			try {
				URL url = new URL(downloadUrl);
				connection = connect(url);
				connection.setConnectTimeout(5000);
				connection.connect();
				int loadedPercent = 0;
				// get the file size
				int length = connection.getContentLength();
				is = connection.getInputStream();
				// Written under the temporary name first; downloadFinish renames it later.
				File tempUpdateFile = getFile(temDownloadName);
				output = new FileOutputStream(tempUpdateFile);
				double receivedSize = 0;
				int receivedPercent = 0;
				byte data[] = new byte[1024 * 2];
				int count;
				while ((count = is.read(data)) > 0) {
					output.write(data, 0, count);
					// update the process...
					receivedSize += count;
					// Whole percent of the Content-Length: with length 10000, 2048 bytes read give
					// 20 and 4096 give 40, and a message goes out only when this rises. If the
					// length is unknown, getContentLength gives -1 and no progress is sent.
					receivedPercent = (int) (receivedSize / length * 100);
					if (receivedPercent > loadedPercent) {
						loadedPercent = receivedPercent;
						Message message = new Message();
						message.what = 0;
						Bundle bundle = new Bundle();
						bundle.putInt(PERCENT, loadedPercent);
						bundle.putString(ID, id);
						message.setData(bundle);
						getHandler().sendMessage(message);
					}
				}
				// The finally block closes the output before this return completes, so the file is
				// fully written before run posts it.
				return tempUpdateFile;
			} catch (IOException e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = 2;
				Bundle bundle = new Bundle();
				bundle.putString(ID, id);
				message.setData(bundle);
				getHandler().sendMessage(message);
				removeFile();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
				if (output != null) {
					try {
						output.close();
					} catch (IOException ex) {
						Log.e(LOG_TAG, ex.getMessage(), ex);
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException ex) {
						Log.e(LOG_TAG, ex.getMessage(), ex);
					}
				}
			}
			// Reached only after an IOException.
			return null;
		}
	}

	// rename the temp file to the new file
	public boolean renameSDFile(File oldFile, File newFile) {
		return oldFile.renameTo(newFile);
	}

	public boolean isDownloading() {
		return isDownloading;
	}
}
