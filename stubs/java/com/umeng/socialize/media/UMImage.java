/* Stand-in for the social-share SDK (com.umeng.socialize), which no registry serves here: a plain stand-in, nothing is shared through it. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	/**
	 * The URL is ignored; no image loads.
	 */
	public UMImage(Context context, String url) {
	}
}
