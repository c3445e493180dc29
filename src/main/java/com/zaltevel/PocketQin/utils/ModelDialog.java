/*
 * Builds a dialog from a layout and a theme resource. Both constructors pass the context through
 * host, so a screen nested in a parent activity shows the dialog on its parent's window.
 */
package com.zaltevel.PocketQin.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * 自定义布局与主题的对话框
 */
public class ModelDialog extends Dialog {

	public ModelDialog(Context context, int layoutResId, int themeResId) {
		this(context, layoutResId, themeResId, true);
	}

	public ModelDialog(Context context, int layoutResId, int themeResId,
			boolean cancelable) {
		// host is static because the super call must come first, before any instance code can run.
		super(host(context), themeResId);
		setContentView(layoutResId);
		setCancelable(cancelable);
	}

	/** Tab 内的界面用其宿主窗口 */
	private static Context host(Context context) {
		if (context instanceof Activity && ((Activity) context).getParent() != null) {
			return ((Activity) context).getParent();
		}
		return context;
	}
}
