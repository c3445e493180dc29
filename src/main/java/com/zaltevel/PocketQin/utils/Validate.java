/*
 * Shows short toasts and keeps at most one progress dialog in a static field. createProgressDialog
 * closes any earlier dialog first, and closeProgressDialog may run on any thread.
 */
package com.zaltevel.PocketQin.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zaltevel.PocketQin.R;

/**
 * 提示与进度框
 */
public class Validate {
	/**
	 * The single open dialog, or null; it is cleared before dismissal, so a second close does
	 * nothing.
	 */
	private static ProgressDialog mProgressDialog;

	public static void Toast(Context context, String msg) {
		android.widget.Toast.makeText(context, msg,
				android.widget.Toast.LENGTH_SHORT).show();
	}

	public static void createProgressDialog(Context context) {
		createProgressDialog(context, true);
	}

	public static void createProgressDialog(Context context, boolean cancelable) {
		closeProgressDialog();
		// Tab 内的界面用其宿主窗口显示对话框
		if (context instanceof Activity && ((Activity) context).getParent() != null) {
			context = ((Activity) context).getParent();
		}
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage(context.getString(R.string.loading));
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.show();
	}

	public static void closeProgressDialog() {
		final ProgressDialog dialog = mProgressDialog;
		// The field is cleared at once on the calling thread. A dialog created right after this is
		// therefore not dismissed by a close that was posted earlier, since that close only holds
		// the old dialog.
		mProgressDialog = null;
		if (dialog == null) {
			return;
		}
		Runnable dismiss = new Runnable() {
			public void run() {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					// 窗口已关闭
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			dismiss.run();
		} else {
			new Handler(Looper.getMainLooper()).post(dismiss);
		}
	}
}
