/*
 * Builds log tags from a class's simple name; for example, LogUtil.class becomes
 * "Androidpn_LogUtil".
 */
package com.zaltevel.PocketQin.utils.androidpn;

public class LogUtil {

	public static String makeLogTag(Class cls) {
		return "Androidpn_" + cls.getSimpleName();
	}

}
