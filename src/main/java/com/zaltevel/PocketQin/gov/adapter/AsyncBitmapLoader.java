/*
 * Returns cached bitmaps at once. Otherwise it downloads on a new thread and calls imageCallBack
 * on the caller's thread when done.
 */
package com.zaltevel.PocketQin.gov.adapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.zaltevel.PocketQin.news.util.ImageLoader;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 异步加载图片：已加载过的直接返回，否则在线程中下载 (经 ImageLoader 的文件缓存)，完成后在界面线程回调
 */
public class AsyncBitmapLoader {
	/**
	 * Static, so it is shared by every loader. Soft references let the system clear bitmaps under
	 * memory pressure, after which they are downloaded again.
	 */
	private static final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	/** 返回缓存中的图片；没有时返回 null，加载完成后调用 imageCallBack */
	public Bitmap loadBitmap(final ImageView imageView, final String imageURL,
			final ImageCallBack imageCallBack) {
		if (imageURL == null || imageURL.length() == 0) {
			return null;
		}
		synchronized (imageCache) {
			SoftReference<Bitmap> reference = imageCache.get(imageURL);
			if (reference != null && reference.get() != null) {
				return reference.get();
			}
		}
		// Bound to the calling thread's Looper, so loadBitmap must be called on a thread that has
		// one, normally the UI thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				imageCallBack.imageLoad(imageView, (Bitmap) msg.obj);
			}
		};
		// Two calls for the same URL before either finishes start two downloads.
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = ImageLoader.getInstance().getBitmap(imageURL, null, false);
				// A failed download never calls back, so the view keeps whatever it showed.
				if (bitmap != null) {
					synchronized (imageCache) {
						imageCache.put(imageURL, new SoftReference<Bitmap>(bitmap));
					}
					handler.sendMessage(handler.obtainMessage(0, bitmap));
				}
			}
		}.start();
		return null;
	}

	public interface ImageCallBack {
		public void imageLoad(ImageView imageView, Bitmap bitmap);
	}
}
