package com.ixnozo.application.ui.view;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

import com.ixnozo.application.R;

/**
 * Download notification whose content is the remote_view layout: remote_image, remote_name, the
 * remote_pb progress bar and the remote_text percent. The caller fills them.
 */
public class NotificationBean extends Notification {

	public NotificationBean(Context context, int icon, CharSequence tickerText, long when) {
		super(icon, tickerText, when);
		contentView = new RemoteViews(context.getPackageName(), R.layout.remote_view);
	}
}
