/*
 * Static helpers that format times, build ids and read device, app and network facts for analytics
 * events. Most readers of system services turn a failure or an empty value into none. Each call
 * makes a new SimpleDateFormat instead of sharing one.
 */
package galmevel.analytics.v3;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import galmevel.out.AppConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Time, device and network facts that the analytics events carry.
 */
public final class Utils {
	private static final String TIME_MILLIS_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
	private static final String NONE = "none";
	private static final Random random = new Random();

	private Utils() {
	}

	/** Now as yyyyMMddHHmmss, the first half of an event or login id. */
	public static String getCurrentTime() {
		// This uses the default time zone, and Locale.US keeps the digits ASCII whatever the
		// device language.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}

	/** Four random digits, the second half of an event or login id. */
	public static String getRandom() {
		// The result is zero-padded to four digits, so 42 becomes 0042.
		return String.format(Locale.US, "%04d", random.nextInt(10000));
	}

	/** A time as yyyy-MM-dd HH:mm:ss.SSS, the form of every startdt and stopdt. */
	public static String formatTime(long millis) {
		return new SimpleDateFormat(TIME_MILLIS_FORMAT, Locale.US).format(new Date(millis));
	}

	public static String getCurrentTimeMillisecond() {
		return formatTime(System.currentTimeMillis());
	}

	/** Milliseconds from start to stop, both in the form of formatTime; "0" if either can't be read. */
	public static String getTimeLength(String start, String stop) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(TIME_MILLIS_FORMAT, Locale.US);
			// Example: a start of 10:00:01.000 and a stop of 10:00:02.500 on the same day give
			// 1500, and a stop before the start gives a negative number.
			return String.valueOf(format.parse(stop).getTime() - format.parse(start).getTime());
		} catch (ParseException e) {
			return "0";
		}
	}

	/** {key=value,key=value}; null for a null map. */
	public static String convertMapToString(Map<String, String> map) {
		if (map == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder("{");
		Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
		// Entries follow the map's iteration order: a=1 and b=2 give {a=1,b=2}, an empty map gives
		// {}, and a null value prints as null.
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			sb.append(entry.getKey()).append('=').append(entry.getValue());
			if (it.hasNext()) {
				sb.append(',');
			}
		}
		return sb.append('}').toString();
	}

	public static String getMarketId(Context context) {
		return String.valueOf(AppConfig.getChannelId());
	}

	public static String getAppVersion(Context context) {
		try {
			// Any failure, such as the package not being found, gives none.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return NONE;
		}
	}

	/** A random id made on the first start and kept for the install. */
	public static String getUUID(Context context) {
		SharedPreferences sp = context.getSharedPreferences("shared_preferences_data_statistics", Context.MODE_PRIVATE);
		// The first call saves a random UUID under the key uuid in its own preferences file, and
		// later calls return that value until the app data is cleared.
		String uuid = sp.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			sp.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}

	public static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width by height in pixels, for example 720*1280.
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public static String getLocalMacAddress(Context context) {
		try {
			// The Wi-Fi service is taken from the application context. No info, an empty address
			// or any exception, a missing permission included, gives none.
			WifiInfo info = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
					.getConnectionInfo();
			return info == null || TextUtils.isEmpty(info.getMacAddress()) ? NONE : info.getMacAddress();
		} catch (Exception e) {
			return NONE;
		}
	}

	public static String getImei(Context context) {
		try {
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			// An empty id or any failure, a missing permission included, gives none.
			return TextUtils.isEmpty(imei) ? NONE : imei;
		} catch (Exception e) {
			return NONE;
		}
	}

	public static String getAppKey(Context context) {
		return AppConfig.fetchAppKey(context);
	}

	/** wifi, mobile or none. */
	public static String getNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return NONE;
		}
		// Any connected type other than Wi-Fi, Ethernet included, counts as mobile.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	/** The access point name of a mobile connection, else none. */
	public static String getApn(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Wi-Fi has no APN here; for other networks the extra info is taken as the APN.
		if (info == null || info.getType() == ConnectivityManager.TYPE_WIFI || TextUtils.isEmpty(info.getExtraInfo())) {
			return NONE;
		}
		return info.getExtraInfo();
	}

	private static NetworkInfo activeNetwork(Context context) {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceType() {
		return Build.MODEL;
	}

	public static String getLocalLanguage() {
		return Locale.getDefault().getLanguage();
	}
}
