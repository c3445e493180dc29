/*
 * Shared static state for the pictures attached to a complaint, plus a loader that decodes a file
 * at reduced size. The static lists drr and bmp are read and changed by several activities, so
 * they must be kept in step by index.
 */
package com.zaltevel.PocketQin.multipicsend;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 投诉要上传的图片：drr 为选中图片的路径，bmp 为已载入的图片，前 max 个路径已载入 bmp
 */
public class Bimp {
	private static final int MAX_SIDE = 1000;

	/**
	 * Count of leading drr paths that already have a bitmap in bmp. Whoever adds or removes
	 * entries must adjust it too.
	 */
	public static int max = 0;
	public static List<String> drr = new ArrayList<String>();
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();

	/** 载入图片，按 2 的倍数缩小到长边不超过 1000 像素；文件不在或不是图片时抛出 IOException */
	public static Bitmap revitionImageSize(String path) throws IOException {
		if (!new File(path).isFile()) {
			throw new FileNotFoundException(path);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The bounds-only pass decodes no pixels. Sizes of zero or less mean the file could not be
		// read as an image.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IOException("not an image: " + path);
		}
		int scale = 1;
		// Doubles the sample size until both sides fit. For a 3000x2000 image, 3000/2 = 1500 is
		// still too large and 3000/4 = 750 fits, so scale is 4 and the bitmap is about 750x500.
		while (options.outWidth / scale > MAX_SIDE || options.outHeight / scale > MAX_SIDE) {
			scale *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("not an image: " + path);
		}
		return bitmap;
	}
}
