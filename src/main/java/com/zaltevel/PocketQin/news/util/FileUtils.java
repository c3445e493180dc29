/*
 * A holder for one shared static string, which stays null until something assigns it.
 */
package com.zaltevel.PocketQin.news.util;

/**
 * 程序包名 (启动时记下，退出时结束进程用)
 */
public class FileUtils {
	public static String mAppPackageName;
}
