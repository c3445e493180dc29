/*
 * Reads the setting file and keeps the night and no-picture flags in statics, then applies the
 * theme. The theme has to be set before setContentView, or the layout is inflated with the old
 * theme.
 */
package com.zaltevel.PocketQin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.utils.cst.CST_SharePreferName;

/**
 * 日间/夜间风格：按设置 setting/nightStyle 选主题，再 setContentView
 */
public class StyleSelector {
	/**
	 * Holds the value from the last setStyle call, shared by every screen.
	 */
	public static boolean isNight = false;

	public static void setStyle(Activity activity, int layoutResId) {
		SharedPreferences sp = activity.getSharedPreferences(
				CST_SharePreferName.NAME_SETTING, Context.MODE_PRIVATE);
		isNight = sp.getBoolean(CST_SharePreferName.NIGHT_STYLE, false);
		// 无图模式
		Methods.isShowNewsPic = !sp.getBoolean(CST_SharePreferName.NOPIC, false);
		activity.setTheme(isNight ? R.style.Theme_night : R.style.Theme_day);
		activity.setContentView(layoutResId);
	}
}
