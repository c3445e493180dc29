/*
 * Shows a default drawable in an image view, fetches the real image in the background through the
 * shared ImageLoader, and swaps it in on the main thread. The URL is the first argument to
 * execute. The cache file path comes from the constructor's directory and name, or from defaults
 * when they are null.
 */
package com.zaltevel.PocketQin.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.zaltevel.PocketQin.news.util.ImageLoader;

/**
 * 下载图片显示到 ImageView：先显示默认图，完成后显示下载的图片
 */
public class DownImageLoadBitmapTask extends AsyncTask<String, Void, Bitmap> {
	private Activity mActivity;
	private ImageView mImageView;
	private boolean mIsCache;
	private String mFilePath;
	private String mFileName;
	private Drawable mDefault;
	private boolean mNoMemoryCache;

	/**
	 * @param isCache 是否存文件缓存
	 * @param filePath 缓存目录 (null 时用图片缓存目录)
	 * @param fileName 缓存文件名 (null 时取地址最后一段)
	 * @param defaultDrawable 默认图
	 * @param noMemoryCache 不放入内存缓存 (列表靠后的行)
	 */
	public DownImageLoadBitmapTask(Activity activity, ImageView imageView, boolean isCache,
			String filePath, String fileName, Drawable defaultDrawable, boolean noMemoryCache) {
		mActivity = activity;
		mImageView = imageView;
		mIsCache = isCache;
		mFilePath = filePath;
		mFileName = fileName;
		mDefault = defaultDrawable;
		mNoMemoryCache = noMemoryCache;
	}

	@Override
	protected void onPreExecute() {
		mImageView.setImageDrawable(mDefault);
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		String url = urls[0];
		// Only addresses beginning with "http" are fetched. A null or other address keeps the
		// default image.
		if (url == null || !url.startsWith("http")) {
			return null;
		}
		// The default file name is the same URL-hash-plus-last-segment form that ImageLoader uses.
		String name = mFileName != null ? mFileName : Integer.toHexString(url.hashCode())
				+ url.substring(url.lastIndexOf('/') + 1);
		// When isCache is false, the file goes to the temp image directory, and when it is true,
		// to the cache image directory.
		String dir = mFilePath != null ? mFilePath : Methods.getAutoDirectory(!mIsCache, true);
		// A given mFilePath must end with a separator, because the name is appended directly.
		return ImageLoader.getInstance().getBitmap(url, dir + name, !mNoMemoryCache);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// Skipped once the activity is finishing. A null result leaves the default image in place.
		if (bitmap != null && !mActivity.isFinishing()) {
			mImageView.setImageBitmap(bitmap);
		}
	}
}
