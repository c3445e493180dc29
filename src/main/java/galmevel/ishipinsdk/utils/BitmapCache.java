/*
 * Adapts a BitmapLruCache to Volley's ImageLoader.ImageCache, so Volley's URL lookups and stores
 * go to one cache held by each instance.
 */
package galmevel.ishipinsdk.utils;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley's image cache for the download lists, kept in memory by a BitmapLruCache.
 */
public class BitmapCache implements ImageLoader.ImageCache {

	private BitmapLruCache cache = new BitmapLruCache(null, 10485760);

	@Override
	public Bitmap getBitmap(String url) {
		// The cast holds because putBitmap is the only method that writes to this private cache.
		return (Bitmap) cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
