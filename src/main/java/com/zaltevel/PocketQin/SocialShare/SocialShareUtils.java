/*
 * Shares plain text through an ACTION_SEND intent aimed at the WX_PACKAGE app. It uses the context
 * stored by regToWx, so regToWx must run before weChatFriend.
 */
package com.zaltevel.PocketQin.SocialShare;

import android.content.Context;
import android.content.Intent;

/**
 * 分享到微信：regToWx 记下上下文，weChatFriend 把文字交给微信 (isTimeline 为 true 时发朋友圈)
 */
public class SocialShareUtils {
	private static final String WX_PACKAGE = "com.tencent.mm";
	private static final String WX_TIMELINE = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
	private static Context mContext;

	public static void regToWx(Context context) {
		// Keeps the application context rather than the caller, so the static field never holds an
		// activity.
		mContext = context.getApplicationContext();
	}

	public static void weChatFriend(String text, boolean isTimeline) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The timeline case targets one named activity. Otherwise only the package is fixed, and
		// the system picks the share screen inside it.
		if (isTimeline) {
			intent.setClassName(WX_PACKAGE, WX_TIMELINE);
		} else {
			intent.setPackage(WX_PACKAGE);
		}
		// Needed because startActivity is called on a non-activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
