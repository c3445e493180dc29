/*
 * Makes two HTTP calls through ApiClient and parses each response body into a JSONObject. Each
 * returns null when no body comes back or the body is not valid JSON. requestVideoUrl posts a
 * positional JSON argument list, and requestTestUrl sends a GET to a per-request links URL that
 * carries the app key.
 */
package galmevel.out;

import android.content.Context;
import android.util.Log;

import galmevel.base.URLUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用以与服务器进行交互
 */
@Deprecated
public final class ServerApi {

	private Context context;
	
	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public ServerApi(final Context context) {
		this.context = context;		
	}

	/**
	 * 请求视频URL
	 * 
	 * @param channelId
	 *            频道ID
	 * @param userId
	 *            用户ID
	 * @param videoId
	 *            视频ID
	 * @param duration
	 *            时间戳
	 * @param channelName
	 *            频道名称
	 * @param sign
	 *            签名串
	 * @return 返回的JSONObject对象
	 */
	@Deprecated
	public JSONObject requestVideoUrl(
			final int channelId,  
			final int userId,
			final int videoId,
			final long duration,
			final String channelName,
			final String sign) {
		final JSONObject args = new JSONObject();
		final JSONArray valArgs = new JSONArray();
		JSONObject json = null;
		try {
			// The body has the form
			// {"a":"getVideoUrl","p":[channelId,0,userId,videoId,0,duration,channelName,sign]};
			// the arguments are positional, so reordering the puts changes the request.
			args.put("a", "getVideoUrl");
			valArgs.put(channelId);
			valArgs.put(0);
			valArgs.put(userId);
			valArgs.put(videoId);
			valArgs.put(0);
			valArgs.put(duration);
			valArgs.put(channelName);
			valArgs.put(sign);
			args.put("p", valArgs);
			
			String result = ApiClient.sendRequest(URLUtils.getHostUserUrl(), "POST", args.toString());
			
			
			if (result != null) {
				json = new JSONObject(result);
			}
			// The raw response is logged at error level on every call, including successful ones.
			Log.e("Server", "getVideoUrl vid=" + videoId + "  " + result);
		}
		catch (final JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject requestTestUrl(
	        final int requestId
			) {
			
        StringBuilder testUrl = new StringBuilder(new ApiClient(context).resolveApiUrl(URLUtils.getRequestChannelUrl()));
	    // For requestId 42 this yields the resolved base URL followed by "/42/links?appKey=" and
	    // the key returned by AppConfig.
	    testUrl.append("/").append(requestId).append("/links").append("?appKey=").append(AppConfig.fetchAppKey(context));
                    
        final String result = ApiClient.sendRequest(testUrl.toString(), "GET", null);
        
        try {
            if (result != null) {
                JSONObject jsonObject = new JSONObject(result);
                return jsonObject;
            }
        }
        catch (final JSONException e) {
            e.printStackTrace();
        }
        
        return null;
		
	}
}
