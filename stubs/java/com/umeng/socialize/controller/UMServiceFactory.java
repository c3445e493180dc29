/* Stand-in for the social-share SDK (com.umeng.socialize), which no registry serves here: a plain stand-in, nothing is shared through it. */
package com.umeng.socialize.controller;

public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return new UMSocialService();
	}
}
