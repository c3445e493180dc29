/*
 * Wraps a Context to read and write private SharedPreferences files by name; each setter opens the
 * file, changes one key and commits.
 */
package com.zaltevel.PocketQin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写
 */
public class SharePreferenceUtil {
	private Context mContext;

	public SharePreferenceUtil(Context context) {
		mContext = context;
	}

	public SharedPreferences getPreferences(String name) {
		return mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void setPreferences(String name, String key, int value) {
		// commit writes synchronously, so the caller waits until the value is on disk.
		getPreferences(name).edit().putInt(key, value).commit();
	}

	public void setPreferences(String name, String key, boolean value) {
		getPreferences(name).edit().putBoolean(key, value).commit();
	}

	public void setPreferences(String name, String key, String value) {
		getPreferences(name).edit().putString(key, value).commit();
	}
}
