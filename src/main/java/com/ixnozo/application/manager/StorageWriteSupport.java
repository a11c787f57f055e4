/*
 * Resolves a working folder on external storage for subclasses. The constructors build it from the
 * external storage root, the fixed "/xkb/" segment and a caller's path, and create it when it is
 * absent. getFile and getSaveFile then resolve names against that folder. The nested exception and
 * listener types give subclasses a shared error type and a callback shape for progress, success,
 * failure and cancellation.
 */
package com.ixnozo.application.manager;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class StorageWriteSupport {

	public static final String LOG_TAG = StorageWriteSupport.class.getName();
	
	public static final String ROOT = "/xkb/";
	public static final String MIMETYPE = "application/vnd.android.package-archive";
	
	protected Context context;
	
	protected File sdcard;
	
	private File parent;
	
	protected StorageWriteSupport() {
		this.sdcard = getSdcardpath();
	}
	
	/**
	 * The folder is set, and created if missing, only when storage is mounted and external is
	 * true; otherwise parent stays null. For path "apk" it becomes the storage root plus
	 * "/xkb/apk".
	 */
	protected StorageWriteSupport(String path,boolean external){
		this();
		if(isCardMounted() && external){
			try {
				this.parent = new File(this.sdcard.getAbsolutePath() + ROOT + path);
				if(!parent.exists()){
					if(parent.mkdirs()){
						Log.v(LOG_TAG, "create parent path "+parent.getAbsolutePath()+" successful");
					}
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "init StorageWriteSupport error:",e);
			}
		}else{
			Log.i(LOG_TAG, "sdcard not mounted,ignore");
		}
	}
	
	protected StorageWriteSupport(String path){
		this(path,true);
	}
	
	private File getSdcardpath() {
		return Environment.getExternalStorageDirectory();
	}
	
	protected boolean isCardMounted() {
		String State = Environment.getExternalStorageState();
		if (State.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Both this and getFile resolve against parent, so they need the folder set up by the
	 * constructor.
	 */
	public String getSaveFile() {
		return parent.getAbsolutePath();
	}
	
	public File getFile(String jmdResId) {
		return new File(parent,jmdResId);
	}
	
	protected class StorageException extends RuntimeException {
		
		private static final long serialVersionUID = -6476414514112045348L;
		
		public StorageException() {
			super();
		}
		
		public StorageException(String detailMessage) {
			super(detailMessage);
		}
		
		public StorageException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}
		
		public StorageException(Throwable throwable) {
			super(throwable);
		}
	}
	
	public static interface StorageDownloadListener {
		
		public void percent(String resId,int percent);
		
		public void success(File file);
		
		public void failure(String resId);
		
		public void failure();
		
		public void cancel(String resId);
		
		public void cancel();
		
		public void percent(int percent);
	}
}
