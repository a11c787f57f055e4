/*
 * Shows the about screen, checks the server for a newer app version and, once the user confirms,
 * downloads and installs it. A tap on the upgrade button starts a CheckVersion task unless a
 * download is already running. The task's callback either reports that the app is current or opens
 * a confirm dialog whose button calls downloadApp. downloadApp posts a progress notification under
 * id 10 and updates it from the download listener, and a finished file goes to the installer only
 * when its signing certificates match the running app's.
 */
package com.ixnozo.application.activity;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnozo.application.R;
import com.ixnozo.application.exception.LearnException;
import com.ixnozo.application.manager.LearnHttpCallback;
import com.ixnozo.application.manager.StorageDownloadSupport;
import com.ixnozo.application.manager.StorageWriteSupport;
import com.ixnozo.application.model.result.CheckVersionResult;
import com.ixnozo.application.ui.view.NotificationBean;
import com.ixnozo.application.util.DeviceUtils;
import com.ixnozo.application.util.DialogFactory;
import com.ixnozo.foundation.apache.lang.StringUtils;

import java.io.File;
import java.util.Arrays;

public class AboutActivity extends BaseActivity{

	
	private ImageView backImage;
	
	private RelativeLayout headerRel;
	private TextView upgradeText;
	
	private NotificationManager notificationManager;
	private Notification notification;
	
	
	private StorageDownloadSupport storageDownloadSupport;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		// Replaces the application context set in BaseActivity with the activity itself, because
		// the progress and confirm dialogs built from context need an activity window.
		context = this;
		notificationManager = (NotificationManager) context
				.getSystemService(NOTIFICATION_SERVICE);
		storageDownloadSupport = new StorageDownloadSupport(
				context, "app");
		initView();
	}

	private void initView(){
		backImage = (ImageView)findViewById(R.id.header_left_image);
		headerRel = (RelativeLayout)findViewById(R.id.header_rel);
		// Color.parseColor throws IllegalArgumentException for a string it cannot read, so the
		// skin's highlight color must be a valid color string.
		headerRel.setBackgroundColor(Color.parseColor(colorManager
                .getColors().getTabBarItemTitleHighlightColor() ));
		upgradeText = (TextView)findViewById(R.id.upgrade_submit_text);
		
		backImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		upgradeText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A running download blocks a new check, so a second tap cannot start a second
				// download feeding the same notification.
				if(storageDownloadSupport.isDownloading() == true){
					Toast.makeText(context, "当前版本正在更新", Toast.LENGTH_SHORT).show();
				} else {
					// A new task is made on each tap because an AsyncTask instance can be executed
					// only once.
					new CheckVersion().execute();
				}
				
			}
		});
	}
	
	private void downloadApp(String url) {
		// The notification exists before the task starts, so the percent callbacks always have one
		// to update.
		notification = createNotification("专题教育");
		storageDownloadSupport.startTask(url, "专题教育", ".apk", 
				new StorageWriteSupport.StorageDownloadListener() {
					@Override
					public void success(File installFile) {
						createInstallApp(installFile);
					}
					
					@Override
					public void failure(String id) {
					}
					
					@Override
					public void cancel(String id) {
					}
					
					@Override
					public void percent(String id, int percent) {
						percent(percent);
					}
					
					@Override
					public void percent(int percent) {
						// At 100 the notification is removed instead of redrawn. Below that, a
						// value of 42 sets the bar to 42 of 100 and the text to 42%. The id 10
						// must match createNotification's or the wrong notification would be
						// changed.
						if (percent == 100) {
							notificationManager.cancel(10);
						} else {
							notification.contentView.setProgressBar(R.id.remote_pb,
									100, percent, false);
							notification.contentView.setTextViewText(
									R.id.remote_text, String.valueOf(percent) + "%");
							notificationManager.notify(10, notification);
						}

					}
					
					@Override
					public void failure() {
					}
					
					@Override
					public void cancel() {
					}
				});
	}
	
	private Notification createNotification(String name) {
		
		// Posted at once at 0% under id 10, the same id the progress updates reuse, so later
		// notify calls replace this notification instead of adding new ones.
		NotificationBean notification = new NotificationBean(
				context, R.drawable.icon_logo, "正在下载",
	            System.currentTimeMillis());
		notification.contentView.setImageViewResource(
				R.id.remote_image, R.drawable.icon_logo);
		notification.contentView.setTextViewText(R.id.remote_text, 
				"0%");
		notification.contentView.setTextViewText(R.id.remote_name, 
				name);
		notificationManager.notify(10, notification);
		return notification;
	}
	
	/**
	 * True only when the archive parses, carries at least one signature, and its signature array
	 * equals the installed app's element by element and in order; a missing own package gives
	 * false.
	 */
	private boolean hasSameSignatures(File installFile) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					installFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			return archive != null && archive.signatures != null
					&& archive.signatures.length > 0
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	private void createInstallApp(File installFile) {
		try {
			// The check runs before the installer is launched, so an archive that fails it never
			// reaches the installer. This case and any exception below both end in the same
			// failure toast.
			if (!hasSameSignatures(installFile)) {
				Toast.makeText(context, "安装失败！", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(installFile),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context, "安装失败！", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Shows a progress dialog, asks the server for the newest version, and moves each outcome onto
	 * the UI thread.
	 */
	class CheckVersion extends AsyncTask<Object, Object, Object>{
		
		private ProgressDialog versionDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			versionDialog = DialogFactory.createProgressDialog(context,
					"正在检测新版本");
			versionDialog.show();
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The dialog closes when doInBackground returns, not when the callback runs; the two
			// line up only if upgradeVersion delivers its callback before returning.
			if (versionDialog != null) {
				versionDialog.dismiss();
			}
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			
			learnServerManager.upgradeVersion(DeviceUtils.getPimConnectVersion(context), 
					"android", new LearnHttpCallback() {
				
				@Override
				public void callback(String result) {
					// The callback may run off the UI thread, so every toast and dialog below goes
					// through runOnUiThread; versionResult is final so those runnables can read
					// it.
					final CheckVersionResult versionResult =
							gson.fromJson(result, CheckVersionResult.class);
					
					// A null or empty download URL means no newer version; any other value is
					// offered for download.
					if (StringUtils.isEmpty(versionResult.getDownloadurl())) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(context, "您当前已是最新版本！", Toast.LENGTH_SHORT)
								.show();								
							}
						});
						
					} else {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Dialog dialog = DialogFactory.createConfirmDialog(
										context, "检测到最新版本", "是否立即下载", 
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												downloadApp(versionResult.getDownloadurl());
											}
										}, "下载");
								dialog.show();
							}
						});
					}
				}
				
				@Override
				public void error(final LearnException exception) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(context, exception.getDescription(),
									Toast.LENGTH_SHORT).show();
						}
					});
					
				}
				
				@Override
				public void prompt(final String prompts) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(context, prompts,
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
			return null;
		}
		
	}
	
}
