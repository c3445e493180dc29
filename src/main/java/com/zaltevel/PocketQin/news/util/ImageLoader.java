/*
 * Loads bitmaps for image views from three levels: an in-memory LRU cache keyed by URL, a file on
 * storage, and an HTTP download that fills that file. loadImage checks memory on the caller's
 * thread, then runs getBitmap on a pool of three worker threads and posts the result back to the
 * main thread. A weak map from each view to the URL it last asked for lets stale results for
 * recycled views be dropped. One shared instance serves the whole app.
 */
package com.zaltevel.PocketQin.news.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.zaltevel.PocketQin.utils.Log;
import com.zaltevel.PocketQin.utils.Methods;

/**
 * 图片加载：内存缓存 (LruCache)、文件缓存、网络下载
 */
public class ImageLoader {
	private static final String TAG = "ImageLoader";
	private static ImageLoader instance;

	private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * At most three loads run at once, and further tasks wait in the queue.
	 */
	private final ExecutorService mPool = Executors.newFixedThreadPool(3);
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** 每个 ImageView 最后请求的地址，行复用时丢弃旧结果 */
	private final Map<ImageView, String> mViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	private ImageLoader() {
		// Default budget as if 16 MB were available: 16*1024*1024/8 = 2 MB of bitmaps.
		setLruCacheSize(16);
	}

	/** 内存缓存取可用内存 (MB) 的 1/8 */
	public void setLruCacheSize(int memClassMB) {
		// Budget in bytes. For 64 MB it is 64*1024*1024/8 = 8388608, and values below 1 count as
		// 1. Calling this replaces the cache, so every bitmap cached so far is dropped.
		mMemoryCache = new LruCache<String, Bitmap>(Math.max(1, memClassMB) * 1024 * 1024 / 8) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Each entry is charged by its pixel bytes, so eviction follows memory use rather
				// than entry count.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	/** 异步加载 url 到 imageView；localPath 为文件缓存 (null 时用图片缓存目录) */
	public void loadImage(final String url, final ImageView imageView, final String localPath,
			int channelId, long id) {
		if (url == null || imageView == null) {
			return;
		}
		// Recorded before the cache check, so any older pending load for this view now sees a
		// different URL and is discarded.
		mViews.put(imageView, url);
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// The worker thread does the file and network work, and only setImageBitmap returns to the
		// main thread through mHandler.
		mPool.execute(new Runnable() {
			public void run() {
				final Bitmap bm = getBitmap(url, localPath, true);
				mHandler.post(new Runnable() {
					public void run() {
						// Applied only if the view still wants this URL. A row reused for another
						// item keeps its newer image.
						if (bm != null && url.equals(mViews.get(imageView))) {
							imageView.setImageBitmap(bm);
						}
					}
				});
			}
		});
	}

	/** 依次从内存、文件、网络取图片 (在工作线程调用)；失败返回 null */
	public Bitmap getBitmap(String url, String localPath, boolean memoryCache) {
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		// The default name is the URL's hash in hex followed by its last path segment (for
		// ".../a/b.jpg", the hash plus "b.jpg"), placed in the cache image directory.
		File file = new File(localPath != null ? localPath : Methods.getAutoDirectory(false, true)
				+ Integer.toHexString(url.hashCode()) + url.substring(url.lastIndexOf('/') + 1));
		// A missing or empty file triggers a download. An existing file is reused without checking
		// whether it is current.
		if (!file.isFile() || file.length() == 0) {
			download(url, file);
		}
		// After a failed download there is no file, and decodeFile returns null.
		bitmap = BitmapFactory.decodeFile(file.getPath());
		// When memoryCache is false, the bitmap is returned but not kept, so it cannot push other
		// entries out.
		if (bitmap != null && memoryCache) {
			mMemoryCache.put(url, bitmap);
		}
		return bitmap;
	}

	private void download(String url, File file) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Any answer other than 200 leaves no file, so the caller gets null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}
			// Creates the parent directory first, because a caller-supplied localPath may point to
			// a folder that does not exist yet.
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			Log.e(TAG, url + " : " + e);
			// Removes a partly written file, so a later call downloads again instead of decoding a
			// truncated image.
			file.delete();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
