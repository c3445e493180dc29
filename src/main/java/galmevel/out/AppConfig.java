/*
 * Keeps package-wide static settings that other classes read: the app key from the manifest, the
 * device and app info, the language and the log tag.
 */
package galmevel.out;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import galmevel.base.AppInfo;

public final class AppConfig {

	public static boolean initialized = false;
	private static String appKey;
	private static DeviceInfo deviceInfo;
	private static AppInfo appInfo;

	/**
	 * ResourceLoader treats a null language as Chinese.
	 */
	public static String language;
	private static String logTag = "LibGalmevel";

	public static int getChannelId() {
		return 0;
	}

	/**
	 * 读取 manifest 中的 galmevel_appkey，没有时为 "none"
	 */
	public static String fetchAppKey(Context context) {
		// Reset first, so a call that finds no metadata returns "none" rather than a key from an
		// earlier call.
		appKey = "none";
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Android leaves metaData null when the manifest declares no meta-data entries; the key
		// then stays "none".
		if (applicationInfo.metaData != null) {
			appKey = applicationInfo.metaData.getString("galmevel_appkey");
			// A missing or empty galmevel_appkey falls back to "none".
			if (TextUtils.isEmpty(appKey)) {
				appKey = "none";
			}
		}
		return appKey;
	}

	public static String getLogTag() {
		return logTag;
	}

	public static DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}
	public static AppInfo getAppInfo() {
		return appInfo;
	}

	public static String getLanguage() {
		return language;
	}

}
