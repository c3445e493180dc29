/*
 * Keeps a single boolean in private shared preferences. It reads as true until
 * storeNginxInstallState runs once, and after that it reads as false.
 */
package galmevel.ishipinsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UserStore {
	private static String prefsName = "userstore";

	public static boolean getNginxInstallState(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		// The default of true applies on first run or after the app's data is cleared.
		return preferences.getBoolean("isNginxInstalled", true);
	}

	public static void storeNginxInstallState(Context context ) {
		SharedPreferences preferences = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("isNginxInstalled", false);
		// commit writes synchronously on the calling thread, so a read made right after it already
		// sees false.
		edit.commit();
	}

}
