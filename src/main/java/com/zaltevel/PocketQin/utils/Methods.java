/*
 * Static helpers and app-wide mutable state shared across screens. Storage paths all sit under a
 * PocketQin folder on external storage and are created on demand whenever a path is asked for. The
 * update flow runs in order: getApkUrl compares the server version with the installed one,
 * checkVersionDialog asks the user, and startAPKdownLoadService fills the static download fields
 * before starting UpgradeService and, optionally, the progress screen. upload sends a complaint as
 * one multipart POST and returns the server's text.
 */
package com.zaltevel.PocketQin.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.setting.UpdateAppActivity;
import com.zaltevel.PocketQin.utils.cst.CST;
import com.zaltevel.PocketQin.utils.cst.CST_url;
import com.zaltevel.PocketQin.utils.service.UpgradeService;

/**
 * 公用方法与全局状态
 */
public class Methods {
	private static final String TAG = "Methods";

	/** 推送通知带来的网址 */
	public static String notificationUrl;
	/** 本次运行已检查过版本 */
	public static boolean isAlreadyCheckVersion = false;
	/** Tab 主界面，夜间模式切换时重建 */
	public static Activity tabControlActivity;
	public static boolean isShareFromMore = false;
	public static boolean mIsLogin = false;
	/** 是否显示新闻图片 (设置 noPic 的反面，由 StyleSelector 读取) */
	public static boolean isShowNewsPic = true;

	/** APK 下载：地址、文件、进度 (0-100)、是否继续下载 */
	public static String httpUrl;
	public static File apkDownFile;
	/**
	 * Volatile, so a value written on one thread is seen on another without locking. Each new
	 * download resets it to 0 and sets openDownload to true.
	 */
	public static volatile int downloadCount = 0;
	public static volatile boolean openDownload = false;
	/**
	 * Set to true when the user confirms the update dialog, just before the download starts.
	 */
	public static boolean isFirstShowUpdateAppActivity = false;

	/** 版本接口的返回 */
	public static class ApkInfo {
		/**
		 * These fields are filled by XmlParse from the version response. version must be an
		 * integer string for the comparison in getApkUrl.
		 */
		public String version;
		public String url;
		public String info;
	}

	public static void startActivity(Activity activity, Class<?> cls, boolean finish) {
		// When finish is true, the caller is closed after the new screen has been started.
		activity.startActivity(new Intent(activity, cls));
		if (finish) {
			activity.finish();
		}
	}

	/** 允许在主线程访问网络 */
	public static void solveThreadProblem() {
		// Applies only to the calling thread and removes all StrictMode thread checks, not just
		// the network one.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
	}

	/** 退出确认框，确定后关闭程序界面 */
	public static void backdailog(Activity activity) {
		if (activity == null) {
			// A null activity falls back to the stored tab host. If that is null too, nothing is
			// shown.
			activity = tabControlActivity;
			if (activity == null) {
				return;
			}
		}
		// Inside a nested activity, the dialog is attached to the parent, and confirming finishes
		// the parent.
		final Activity host = activity.getParent() != null ? activity.getParent() : activity;
		final Dialog dialog = new ModelDialog(host, R.layout.dialog_model, R.style.Theme_dialog, true);
		((TextView) dialog.findViewById(R.id.tv_content_dialogModel)).setText(R.string.exitTip);
		dialog.findViewById(R.id.btn_ok_dialogModel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				host.finish();
			}
		});
		dialog.findViewById(R.id.btn_cancel_dialogModel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** 参数拼成 "?k=v&k2=v2" (UTF-8 编码)，空参数返回 "" */
	public static String mapToString(Map<String, String> map) {
		if (map == null || map.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : map.entrySet()) {
				// The first pair gets '?' and later pairs '&': {a=1, b="x y"} gives "?a=1&b=x+y".
				// Null values become empty. Pair order follows the map's iteration order. An
				// encoding exception stops the loop, and the text built so far is returned.
				sb.append(sb.length() == 0 ? '?' : '&').append(URLEncoder.encode(e.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			Log.e(TAG, "mapToString: " + e);
		}
		return sb.toString();
	}

	public static Object getParserFromXmlObject(String xml, Class<?> cls) {
		return XmlParse.getXmlObject(xml, cls);
	}

	public static Intent getVideoFileIntent(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), "video/*");
		return intent;
	}

	public static boolean chkSDCardState() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 程序文件目录，以 "/" 结尾 */
	public static String getMainDirectory() {
		// Makes the directory on every call if it is missing. A failure to create it is ignored,
		// and the path is still returned.
		return mkdirs(Environment.getExternalStorageDirectory().getPath() + "/PocketQin/");
	}

	/**
	 * 程序的子目录，以 "/" 结尾：isTemp 为 true 时是退出时删除的 temp/，否则是 cache/；isImage 再加 image/
	 */
	public static String getAutoDirectory(boolean isTemp, boolean isImage) {
		// (true, true) gives .../PocketQin/temp/image/, and (false, false) gives
		// .../PocketQin/cache/.
		return mkdirs(getMainDirectory() + (isTemp ? "temp/" : "cache/") + (isImage ? "image/" : ""));
	}

	private static String mkdirs(String path) {
		new File(path).mkdirs();
		return path;
	}

	/** 删除文件或整个目录 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// listFiles returns null for a plain file, so only directories recurse. Children are
		// removed first because File.delete fails on a directory that still has entries.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/** 标题栏左键，visibility 为 View.VISIBLE/GONE */
	public static View findHeadLeftView(Activity activity, int visibility) {
		View view = activity.findViewById(R.id.mhead_left1_img);
		// Throws NullPointerException if the layout has no header left view.
		view.setVisibility(visibility);
		return view;
	}

	public static TextView findHeadTitle(Activity activity, int stringResId) {
		TextView title = (TextView) activity.findViewById(R.id.mhead_title_tv);
		title.setText(stringResId);
		return title;
	}

	/** ListView 放在 ScrollView 中时按全部行设置高度 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh and measured with no size limit.
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: 3 rows of 50 px with 2 px dividers give 150 + 2*2 = 154.
		params.height = height + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	public static boolean isServiceRunning(Context context, Class<?> cls) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (RunningServiceInfo info : services) {
				// Matches by fully qualified class name against every running service the system
				// reports.
				if (cls.getName().equals(info.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 上传投诉/报料：表单字段与图片文件 (file1..fileN) 以 multipart POST 到 CST_url.COUNCIL，返回服务器应答，失败为 null
	 */
	public static String upload(Map<String, String> params, List<String> files) {
		// Time-stamped boundary. It must not occur inside any part's content.
		String boundary = "----PocketQin" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(CST_url.COUNCIL).openConnection();
			conn.setConnectTimeout(15000);
			// Connecting may take up to 15 s, and reading the answer up to 60 s.
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					// Each form field is its own part: boundary line, Content-Disposition with the
					// key, blank line, then the UTF-8 value. A null value is sent as the text
					// "null".
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\n\r\n").getBytes("UTF-8"));
					out.write(String.valueOf(e.getValue()).getBytes("UTF-8"));
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			if (files != null) {
				int n = 0;
				for (String path : files) {
					File file = new File(path);
					// Paths that are not existing files are skipped without failing the upload,
					// and the numbering counts only sent files: for [a, missing, b] the parts are
					// file1=a and file2=b.
					if (!file.isFile()) {
						continue;
					}
					n++;
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file" + n
							+ "\"; filename=\"" + file.getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					FileInputStream in = new FileInputStream(file);
					byte[] b = new byte[8192];
					for (int len; (len = in.read(b)) > 0;) {
						out.write(b, 0, len);
					}
					in.close();
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			// The closing delimiter, the boundary with two extra dashes, ends the multipart body.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			// Any status other than 200 returns null, the same as a network failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return readAll(conn.getInputStream());
		} catch (Exception e) {
			Log.e(TAG, "upload: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String readAll(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Reads to the end of the stream, then decodes the whole buffer as UTF-8, so a multibyte
		// character split across two reads stays intact.
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toString("UTF-8");
	}

	/**
	 * 检查版本：{下载地址, 更新说明}，地址为 "" 表示已是最新版本；网络或解析失败返回 null
	 */
	public static String[] getApkUrl(Context context) {
		ApkInfo apk = (ApkInfo) XmlParse.getXmlObject(
				NetworkManager.getXML(CST_url.CHECK_VERSION_APK, null), ApkInfo.class);
		// A null parsed object or a missing version ends the check with null.
		if (apk == null || apk.version == null) {
			return null;
		}
		try {
			int current = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
			// The server value is compared with the installed versionCode as an integer: server 12
			// against installed 11 means newer. A non-numeric value throws, and the method returns
			// null.
			boolean newer = Integer.parseInt(apk.version.trim()) > current;
			// A newer version without a URL is reported the same as no update, with an empty
			// address.
			return new String[] { newer && apk.url != null ? apk.url : "",
					apk.info == null ? "" : apk.info };
		} catch (Exception e) {
			Log.e(TAG, "getApkUrl: " + e);
			return null;
		}
	}

	/** 新版本提示框，确定后开始下载并显示下载进度；isForce 为 true 时不能取消 */
	public static void checkVersionDialog(final Activity activity, boolean isForce,
			final String url, final String info) {
		// When isForce is true, the cancel button is hidden and the last ModelDialog argument is
		// false. Confirming always starts the download with the progress screen.
		final Dialog dialog = new ModelDialog(activity, R.layout.dialog_model, R.style.Theme_dialog, !isForce);
		((TextView) dialog.findViewById(R.id.tv_dialogModel_title)).setText(R.string.newVersionTitle);
		((TextView) dialog.findViewById(R.id.tv_content_dialogModel)).setText(info.replace('W', '\n'));
		Button cancel = (Button) dialog.findViewById(R.id.btn_cancel_dialogModel);
		cancel.setVisibility(isForce ? View.GONE : View.VISIBLE);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.btn_ok_dialogModel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				isFirstShowUpdateAppActivity = true;
				startAPKdownLoadService(activity, url, info, true);
			}
		});
		dialog.show();
	}

	/** 启动 UpgradeService 下载 APK；showProgress 为 true 时打开下载进度界面 */
	public static void startAPKdownLoadService(Context context, String url, String info,
			boolean showProgress) {
		httpUrl = url;
		// The file name is the URL's last path segment. A URL ending in '/' gets PocketQin.apk
		// instead, saved under .../PocketQin/cache/.
		String name = url.substring(url.lastIndexOf('/') + 1);
		apkDownFile = new File(getAutoDirectory(false, false), name.length() == 0 ? "PocketQin.apk" : name);
		// Progress is reset before the service starts, so the progress screen begins from 0.
		downloadCount = 0;
		openDownload = true;
		Intent service = new Intent(context, UpgradeService.class);
		service.putExtra(CST.STR_URL, url);
		context.startService(service);
		if (showProgress) {
			Intent intent = new Intent(context, UpdateAppActivity.class);
			intent.putExtra(CST.UPDATE_INFO, info);
			context.startActivity(intent);
		}
	}

	/** 安装 APK */
	public static void APKopenFile(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is required when context is not an activity, such as a service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
