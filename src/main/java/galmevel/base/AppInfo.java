/*
 * Holds details about the running app. The constructor reads versionName and versionCode for the
 * current package from PackageManager and sets the user defaults. getUserAgent later builds a
 * user-agent string from that version and the app key that AppConfig returns for the stored
 * context.
 */
package galmevel.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import galmevel.out.AppConfig;

public class AppInfo {

	public static final String LOCAL_CP_DATA_FILE_NAME = "localCP888888";
	public static final String AppSharedPreferenceKey = "lib.galmevel.player";

	public static final int PACKAGE_CNTV_NEEDED_VERSION_CODE = 3;
	public static final String PACKAGE_CNTV_PACKAGENAME = "galmevel.cctv.lepad";
	public static final String KEY_SPLASH_URL = "splashUrl";
	public static final String KEY_CPU_INFO = "cpu_info";
	public static final String KEY_CPU_FREQ = "cpu_freq";
	public static final String KEY_LOCAL_CP_DATA_VERSION = "localCPVersion";

	public int galmevelUserId;
	public String galmevelUserName;
	public int galmevelUserCredit;
	public boolean isPlaying;
	public String currAudioUrl;
	public String appVersion;
	public int appVersionCode;
	public String appName;

	// 用来去用户的useragent
	private Context context;
	private String userAgent;

	/**
	 * The result is built once and cached. When AppConfig.fetchAppKey yields null, userAgent stays
	 * null and null is returned, so a later call tries again. Example: version "4.2" and key K
	 * give "VidTV/4.2K ", with no separator between version and key and a trailing space.
	 */
	public String getUserAgent() {
		if (userAgent == null) {
			if (AppConfig.fetchAppKey(context) != null) {
				userAgent = "VidTV/" + appVersion
						+ AppConfig.fetchAppKey(context) + " ";
			} else {
				AppConfig.getChannelId();
			}
		}
		return userAgent;
	}

	/**
	 * context is stored only after getPackageInfo succeeds. On NameNotFoundException, appVersion
	 * stays null, appVersionCode stays 0 and context stays null, so getUserAgent would then pass
	 * null to AppConfig.
	 */
	public AppInfo(Context context) {
		galmevelUserId = -1;
		galmevelUserCredit = 0;
		isPlaying = false;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			this.appVersion = pi.versionName;
			this.appVersionCode = pi.versionCode;
			this.context = context;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
