/*
 * Builds ad server URLs, sends them and parses each reply into a JSONObject. Every method except
 * requestUrl merges its own parameters with app and device fields through buildQueryString. Each
 * method sets the URL on one shared static request object and sends it. A null reply or malformed
 * JSON yields null rather than an exception.
 */
package galmevel.out;

import android.content.Context;

import galmevel.analytics.v3.Utils;
import galmevel.base.AppInfo;
import galmevel.base.URLUtils;
import galmevel.base.util.NetworkManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 构建发送到服务器的查询请求
 * 
 */
public final class AdRequest
{
	
	/**
	 * Shared by every method, each of which overwrites url right before sending.
	 */
	private static NetworkManager.Request request = new NetworkManager.Request((byte) 0);
	/**
	 * adcheck请求
	 */
	public static JSONObject requestAdCheck(int videoId, Context context)
	{
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("a", "adcheck");
		values.put("videoid", videoId + "");
		request.url = URLUtils.getHostAdUrl() + buildQueryString(values, context);
		String result = NetworkManager.sendRequest(request,
				null);
		JSONObject json = null;
		if (result != null)
		{
			try{
				json = new JSONObject(result);
			} catch(JSONException jsone){}
		}
		return json;
	}

	/**
	 * Sends the given URL as is, with no query string added.
	 */
	public static JSONObject requestUrl(String url){
		request.url = url;
		String result = NetworkManager.sendRequest(request, null);
		JSONObject json = null;
		if(result != null){
			try{
				json = new JSONObject(result);
			} catch(JSONException jsone){}
			
		}
		return json;
		
	}
	/**
	 * 上报广告行为
	 */
	static JSONObject requestAdAction(String val_a, String url,
			String val_cpid, String val_videoid, String val_icon,
			String val_time, String val_params,Context context)
	{
		HashMap<String, String> values = new HashMap<String, String>();
		// A missing cpid or videoid is sent as "0".
		if (val_cpid == null)
		{
			val_cpid = "0";
		}
		if (val_videoid == null)
		{
			val_videoid = "0";
		}
		values.put("a", val_a);
		values.put("cpid", val_cpid);
		values.put("videoid", val_videoid);
		values.put("icon", val_icon);
		values.put("time", val_time);
		// url starts as the caller's base address; the raw val_params is appended after an extra
		// "&" without encoding.
		url = url + buildQueryString(values, context) + "&" + val_params;
		request.url = url;
		String result = NetworkManager.sendRequest(request,
				null);
		JSONObject json = null;
		if (result != null)
		{
			try{
				json = new JSONObject(result);
			} catch(JSONException jsone){}
		}
		return json;
	}
	
	/**
	 * loading请求
	 */
	public static JSONObject requestLoadingAd(String videoId, Context context)
	{
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("a", "getloading");
		values.put("videoid", videoId);
		request.url = URLUtils.getHostAdUrl() + buildQueryString(values, context);
		String result = NetworkManager.sendRequest(request,
				null);
		JSONObject json = null;
		if (result != null)
		{
			try{
				json = new JSONObject(result);
			} catch(JSONException jsone){}
		}
		return json;
	}

	/**
	 * Adds the app and device fields to the caller's map, then joins all entries as key=value
	 * pairs. Values are UTF-8 encoded and null values are written as UNKNOWN; keys are not encoded
	 * and their order follows HashMap iteration. Returns an empty string when AppConfig has no app
	 * or device info, leaving the map untouched.
	 */
	public static String buildQueryString(HashMap<String, String> params,
			Context context)
	{
		AppInfo appInfo = AppConfig.getAppInfo();
		DeviceInfo deviceInfo = AppConfig.getDeviceInfo();
		String queryParams = "";
		if (appInfo != null && deviceInfo != null){
			params.put("deviceid", "0");
			params.put("app_key", AppConfig.fetchAppKey(context));
			params.put("app_ver", String.valueOf(appInfo.appVersionCode));
			params.put("uuid", deviceInfo.macAddress);
			params.put("dmodel", deviceInfo.deviceModel);
			params.put("appver", appInfo.appVersion);
			params.put("osver", deviceInfo.osVersion);
			params.put("platform", deviceInfo.cpuInfo);
			params.put("manufacturer", deviceInfo.manufacturer);
			params.put("resolution", deviceInfo.screenResolution);
			params.put("reslevel", deviceInfo.cpuFrequency);
			params.put("net", Utils.getNetworkType(context));
			StringBuilder builder = new StringBuilder();
			builder.append("?");
			Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
			try{
				while (iterator.hasNext()){
					Map.Entry<String, String> entry = iterator.next();
					builder.append(entry.getKey()).append("=");
					if (entry.getValue() != null)
					{
						builder.append(URLEncoder.encode(entry.getValue(),"UTF-8"))
								.append("&");
					} else{
						builder.append("UNKNOWN&");
					}
				}
			} catch (UnsupportedEncodingException e1){
				// UTF-8 is a charset every Java platform must support, so this branch is not
				// expected; if it is taken, the partial string is still used.
				e1.printStackTrace();
			}
			// In the normal path the last character is the "&" after the final entry.
			builder.deleteCharAt(builder.length() - 1);
			queryParams = builder.toString();
		}
		return queryParams;
	}
}
