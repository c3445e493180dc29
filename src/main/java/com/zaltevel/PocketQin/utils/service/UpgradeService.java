/*
 * Starts one background thread for each start command to fetch the APK. It then stops with that
 * command's start id, so a newer start keeps the service running. Progress and the stop flag live
 * in Methods statics.
 */
package com.zaltevel.PocketQin.utils.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zaltevel.PocketQin.utils.Log;
import com.zaltevel.PocketQin.utils.Methods;
import com.zaltevel.PocketQin.utils.cst.CST;

/**
 * 下载新版本 APK 到 Methods.apkDownFile，进度 (0-100) 写入 Methods.downloadCount；
 * Methods.openDownload 置为 false 时停止
 */
public class UpgradeService extends Service {
	private static final String TAG = "UpgradeService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent == null ? Methods.httpUrl : intent.getStringExtra(CST.STR_URL);
		final File file = Methods.apkDownFile;
		new Thread() {
			public void run() {
				download(url, file);
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	private void download(String url, File file) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// getContentLength gives -1 when the size is unknown, and then downloadCount is never
			// updated inside the loop.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			byte[] b = new byte[8192];
			long done = 0;
			int n;
			// openDownload is checked before each read, so clearing it stops the copy after the
			// current block.
			while (Methods.openDownload && (n = in.read(b)) > 0) {
				out.write(b, 0, n);
				done += n;
				if (total > 0) {
					// The value stays capped at 99 until the copy ends. Example: 3 MB read out of
					// 4 MB gives 75.
					Methods.downloadCount = (int) Math.min(99, done * 100 / total);
				}
			}
			out.close();
			in.close();
			if (Methods.openDownload) {
				Methods.downloadCount = 100;
			}
		} catch (Exception e) {
			Log.e(TAG, "download: " + e);
			// A failure also clears openDownload, and downloadCount keeps its last value.
			Methods.openDownload = false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
