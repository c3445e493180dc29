/*
 * An LRU cache of bitmaps whose capacity, 10485760, is measured in the units sizeOf returns, which
 * are bytes of pixel rows.
 */
package galmevel.ishipinsdk.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

final class BitmapLruCache extends LruCache {

	BitmapLruCache(ImageLoader loader, int cacheSize) {
		super(10485760);
	}

	@Override
	protected final int sizeOf(Object key, Object value) {
		Bitmap b = (Bitmap) value;
        // For example, a 100 by 50 bitmap with 4 bytes per pixel has 400 row bytes, so it counts
        // as 20000.
        return b.getRowBytes() * b.getHeight();
	}

}
