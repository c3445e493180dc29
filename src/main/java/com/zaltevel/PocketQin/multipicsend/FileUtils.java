/*
 * Writes a decoded bitmap as a JPEG into the app's temp image directory. Write errors are only
 * printed, so the caller gets no sign of failure.
 */
package com.zaltevel.PocketQin.multipicsend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;

import com.zaltevel.PocketQin.utils.Methods;

/**
 * 投诉图片载入后另存为 JPEG，上传的是这些文件
 */
public class FileUtils {
	/** 另存的目录 (程序的临时图片目录)，以 "/" 结尾 */
	public static String SDPATH = Methods.getAutoDirectory(true, true);

	/** 存为 SDPATH + picName + ".jpg" */
	public static void saveBitmap(Bitmap bm, String picName) {
		try {
			// Recreates the directory in case it was removed after SDPATH was computed. The file
			// picName.jpg is written at quality 90 and replaces any file of the same name.
			new File(SDPATH).mkdirs();
			FileOutputStream out = new FileOutputStream(new File(SDPATH, picName + ".jpg"));
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
