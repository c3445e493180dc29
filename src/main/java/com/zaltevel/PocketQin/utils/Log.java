/*
 * Thin wrappers over android.util.Log. String.valueOf turns a null message into the text "null".
 */
package com.zaltevel.PocketQin.utils;

/**
 * 日志输出，转到 android.util.Log
 */
public class Log {
	public static void v(String tag, String msg) {
		android.util.Log.v(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
