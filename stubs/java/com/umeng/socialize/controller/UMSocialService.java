/* Stand-in for the social-share SDK (com.umeng.socialize), which no registry serves here: a plain stand-in, nothing is shared through it. */
package com.umeng.socialize.controller;

import android.content.Context;

public class UMSocialService {
	private final Config config = new Config();

	public Config getConfig() {
		return config;
	}

	public static class Config {
		/** No sign-in handlers in the stand-in. */
		public UMSsoHandler getSsoHandler(int requestCode) {
			return null;
		}

		/**
		 * The arguments are ignored and no WeChat platform is registered, unlike the SDK.
		 */
		public UMWXHandler supportWXPlatform(Context context, String appId, String contentUrl) {
			return new UMWXHandler();
		}

		public UMWXHandler supportWXCirclePlatform(Context context, String appId, String contentUrl) {
			return new UMWXHandler();
		}
	}
}
