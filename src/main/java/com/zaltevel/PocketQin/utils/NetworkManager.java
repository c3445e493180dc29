/*
 * Checks connectivity, runs blocking HTTP calls and opens pages in WebActivity. getXML and
 * getXMLForPost both go through request, which sends a GET or a form POST whose body comes from
 * formBody. It decodes the reply with the charset named in its Content-Type, or else with the
 * given encoding. Failures and replies other than 200 are logged and come back as null.
 */
package com.zaltevel.PocketQin.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaltevel.PocketQin.WebActivity;
import com.zaltevel.PocketQin.utils.cst.CST;

/**
 * 网络状态与 HTTP 请求
 */
public class NetworkManager {
	private static final String TAG = "NetworkManager";
	private static final int TIMEOUT = 15000;

	public static boolean isOnLine(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService may return null, so cm is tested before use; having no active network
		// counts as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 无参数时 GET，有参数时以表单 POST；失败返回 null */
	public static String getXML(String url, Map<String, String> params) {
		// The method follows params: a null map means GET, while any map, even an empty one, means
		// a POST whose body may be empty.
		return request(url, params, params != null, "UTF-8");
	}

	/** 表单 POST，参数可为 null */
	public static String getXMLForPost(String url, Map<String, String> params) {
		return request(url, params, true, "UTF-8");
	}

	/** 在 WebActivity 中打开网页 */
	public static void openWebView(Activity activity, String url, String title,
			boolean isCouncil) {
		Intent intent = new Intent(activity, WebActivity.class);
		intent.putExtra(CST.STR_URL, url);
		intent.putExtra(CST.STR_TITLE, title);
		intent.putExtra(CST.IS_COUNCIL, isCouncil);
		activity.startActivity(intent);
	}

	/** 请求 url：post 为 true 时以 enc 编码的表单 POST；返回应答文本，失败为 null */
	public static String request(String url, Map<String, String> params, boolean post,
			String enc) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (post) {
				byte[] body = formBody(params, enc).getBytes(enc);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=" + enc);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, url + " : " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			// read returns -1 at the end of the stream, and the loop stops at any value not above
			// zero.
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
			// Example: a Content-Type of text/xml; charset=GBK decodes as GBK, and a header with
			// no charset part uses enc.
			return buf.toString(charset(conn.getContentType(), enc));
		} catch (Exception e) {
			Log.e(TAG, url + " : " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	static String formBody(Map<String, String> params, String enc) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Example: {q=a b, p=null} gives q=a+b&p= in the map's iteration order, because a
				// null value becomes an empty string.
				sb.append(URLEncoder.encode(e.getKey(), enc)).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), enc));
			}
		}
		return sb.toString();
	}

	private static String charset(String contentType, String def) {
		if (contentType != null) {
			// Lower-casing also finds Charset=, and the name is cut from the original string after
			// the eight characters of charset=.
			int i = contentType.toLowerCase().indexOf("charset=");
			if (i >= 0) {
				return contentType.substring(i + 8).trim();
			}
		}
		return def;
	}
}
