/*
 * Stand-in for AlertKit of the outside library com.ysusoft.expand, which no registry serves here:
 * a small working replacement (called members only). An alert dialog whose buttons run the given
 * actions (null: the button only closes the dialog).
 */
package com.ysusoft.expand;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertKit {

	public static void showAlertDialog(Context context, String title, String msg) {
		showAlertDialog(context, title, msg, "确定", null, null, null);
	}

	public static void showAlertDialog(Context context, String title, String msg, String okText,
			Runnable okAction) {
		showAlertDialog(context, title, msg, okText, okAction, null, null);
	}

	public static void showAlertDialog(Context context, String title, String msg, String okText,
			final Runnable okAction, String cancelText, final Runnable cancelAction) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg);
		builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (okAction != null) {
					okAction.run();
				}
			}
		});
		if (cancelText != null) {
			builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (cancelAction != null) {
						cancelAction.run();
					}
				}
			});
		}
		builder.show();
	}
}
