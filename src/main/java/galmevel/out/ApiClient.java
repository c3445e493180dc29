/*
 * Sends HTTP requests and maps an API URL to a replacement URL supplied by a lookup service.
 * resolveApiUrl first checks a static map shared by every ApiClient. On a miss it asks
 * DnsApiResolver, which in turn calls the static sendRequest. Whatever URL it settles on is cached
 * under the original, so a repeated lookup makes no network call. The Context given to the
 * constructor is passed on to the resolver.
 */
package galmevel.out;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiClient {
	public static final int MAX_VIDEO_COUNT = 10;
	private Context context;
	private static HashMap<String, String> apiUrlCache;

	public ApiClient(Context context) {
		this.context = context;
	}

	/**
	 * @param url
	 *        ：api接口路径
	 * @param method
	 *         ：POST或GET
	 * @param jason
	 *         ：内容，发送前编码
	 * @return 响应内容
	 */
	@Deprecated
	public static String sendRequest(String url, String method, String jason) {
		// Stays empty unless the server answers 200, so any other status yields an empty string
		// rather than an error.
		String response = "";

		HttpURLConnection conn = null;
		try {
			String msg = "sendRequest. url is " + url + " ,method is " + method + " ,jason is " + jason;
			URL urlConn = new URL(url);
			conn = (HttpURLConnection) urlConn.openConnection();
			conn.setRequestMethod(method);
			conn.setRequestProperty("Charset", "UTF-8");
			if (AppConfig.getAppInfo() != null) {
				conn.setRequestProperty("User-Agent", AppConfig.getAppInfo().getUserAgent());
			}
			// Only connecting is limited, to 10,000 ms; no read timeout is set here.
			conn.setConnectTimeout(10000);
			// A body is written only when one is given, and it is encoded first. The same non-null
			// check later decides whether the reply is decoded, so a GET with a null body gets the
			// raw text back.
			if (jason != null) {
				conn.setDoOutput(true);
				jason = Base64.encodeString(jason);
				conn.getOutputStream().write(jason.getBytes());
			}
			msg = "sendRequest. code is " + conn.getResponseCode();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {// 返回码为200，客户端正确请求服务器处理成功
				// 获取服务器的返回内容
				InputStream is = new BufferedInputStream(conn.getInputStream());
				StringBuilder sb = new StringBuilder();
				int ch;
				// Reads byte by byte, turning each byte into the char with the same value (0–255).
				while ((ch = is.read()) != -1) {
					sb.append((char) ch);
				}
				msg = "response undecode data=" + sb.toString();
				if (jason != null) {
					response = Base64.decodeString(sb.toString());
				} else {
					response = sb.toString();
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return "";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return response;
	}

	/**
	 * 向 DNS 服务查询 url 对应的新 api
	 * @param url
	 * @return
	 * 如果请求新的api成功: 就返回新的api
	 * 如果请求新的api失败: 就返回  传递进来的 url
	 * 结果会被缓存
	 */
	public final String resolveApiUrl(String url) {
		Log.e("Server", "getApiUrl url=" + url);
		String returl = null;
		if (apiUrlCache != null) {// 首先在缓存中拿，没有的话才从服务器那拿
			returl = apiUrlCache.get(url);
		}
		// On a miss, every failure path falls back to the input URL: a null reply, ret not "ok",
		// an empty newapi, or a missing ret. A missing ret makes getString throw. For example, a
		// reply of {"ret":"ok","newapi":"b"} for "a" returns "b", while {"ret":"fail"} returns
		// "a".
		if (returl == null) {
			JSONObject obj = DnsApiResolver.requestApiJson(url, context);
			// 响应含 ret 与 newapi 字段
			if (obj != null) {
				Log.e("Server", "getApiUrl obj=" + obj.toString());
				try {
					if (obj.getString("ret").equalsIgnoreCase("ok")) {// 使用新的api
						returl = obj.optString("newapi");
						if (TextUtils.isEmpty(returl)) {
							returl = url;
						}
					} else {
						returl = url;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					returl = url;
				}
			} else { // 为空
				returl = url;
			}
			// Fallback results are cached too, so a failed lookup for a URL is not retried while
			// the process lives.
			if (apiUrlCache == null) {
				apiUrlCache = new HashMap<String, String>();
			}
			apiUrlCache.put(url, returl);
			Log.e("Server", "getApiUrl returl=" + returl);
		}
		return returl;
	}

}
