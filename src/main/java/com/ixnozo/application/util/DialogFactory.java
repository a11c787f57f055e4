/*
 * Builds dialogs without showing them, so callers must call show(). It offers a progress dialog
 * with a message, one-button and two-button alerts made with AlertDialog.Builder, and a dialog
 * without a title that wraps a given view.
 */
package com.ixnozo.application.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

public class DialogFactory {

	public static ProgressDialog createProgressDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		return dialog;
	}

	/**
	 * A title, a message and one button.
	 */
	public static Dialog createConfirmDialog(Context context, String title, String message,
			DialogInterface.OnClickListener listener, String buttonText) {
		// AlertDialog dismisses itself after any button tap, so the listener only needs to add
		// behaviour, not close the dialog.
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(buttonText, listener).create();
	}

	/**
	 * A title, a message, a confirm button and a cancel button.
	 */
	public static Dialog createConfirmDialog(Context context, String title, String message,
			DialogInterface.OnClickListener okListener, String okText,
			DialogInterface.OnClickListener cancelListener, String cancelText) {
		// Positive and negative buttons let the listeners tell confirm from cancel even when both
		// are the same object.
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener).create();
	}

	/**
	 * A dialog without a title that shows the given view.
	 */
	public static Dialog createViewDialog(Context context, View view) {
		Dialog dialog = new Dialog(context);
		// The no-title feature must be requested before setContentView; requesting it after
		// content is added throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		return dialog;
	}
}
