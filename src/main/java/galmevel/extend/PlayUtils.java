/*
 * Fetches a channel's playback URLs from the server and parses the JSON reply into ChannelUrls.
 * getPlayUrl picks a path: source 1 channels look up a stored SignInfo, drop it when expired,
 * request with it and retry unsigned if no URLs came back; channel types 2, 1 and 10 request
 * unsigned; any other channel gets an empty result. getUrlsByPolling makes one request, rejects
 * replies whose CODE is ERROR through processErrorCode, and reads DATA.URLS entry by entry.
 */
package galmevel.extend;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import galmevel.base.AppInfo;
import galmevel.base.Channel;
import galmevel.base.ChannelUrl;
import galmevel.out.AppConfig;
import galmevel.out.ChannelRepository;
import galmevel.out.DeviceInfo;
import galmevel.out.ServerApi;
import galmevel.out.SignInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayUtils {
	private static final boolean SHOW_LOGS = false ;
	private static final String TAG = "PlayUtils" ;
	
	private static final String J_TYPE = "TYPE" ;
	private static final String J_URLS = "URLS" ;
	private static final String J_SHAREIMG = "SHAREIMG";
	
	public static final int ECODE_SUCCESS = 0 ;
	public static final int ECODE_UNKNOWN_ERROR = 1 ;
	public static final int ECODE_UNKNOWN_CHANNEL_TYPE = 2 ;
	public static final int ECODE_PLAYER_NOT_READY = 3 ;
	public static final int ECODE_NO_URL = 4;
	private static final String J_TIMEOUT = "TIMEOUT";
	public static final String HomeScreenshotFilePath = "HomeScreenshot.jpg" ;
	public static final String SignPic_Path_QQ = "SignPic_QQ.png" ;
	
	public static final String SignPicPath = "SignPic.png";
	
	/**
	 * Case-sensitive suffix test on a non-null url: "a.mp4" and "a.MP4" match, "a.Mp4" does not,
	 * and "x3gp" with no dot matches.
	 */
	public static boolean isVideoUrl(String url) {
		boolean  result = false;
		if (url.endsWith("3gp")) {
			result = true;
		} else if (url.endsWith("3GP")) {
			result = true;
		} else if (url.endsWith("mp4")) {
			result = true;
		} else if (url.endsWith("MP4")) {
			result = true;
		}
		return result;
	}
	
	/** 获取频道的播放地址，存有有效的停看签名时先用签名获取，
	 * 获取不到再用普通方式获取
	 * 
	 * @return 播放地址列表，不会为null	 */
	public static ChannelUrls getPlayUrl(final Channel channel, final Context context) {
		ChannelUrls channelUrls = null ;
		if (channel.source() == 1) {
			// -1 when no app info is available, passed through to the sign lookup.
			int userId = -1 ;
			if (AppConfig.getAppInfo() != null) {
				userId = AppConfig.getAppInfo().galmevelUserId ;
			}
			SignInfo signInfo = ChannelRepository.getInstance().getSign(channel.id, userId) ;
			/* 当前设备存储了停看签名，过期则删除 */
			if ( signInfo != null ) {
				// duration is compared with the current epoch seconds as an expiry time; with
				// duration 1000 and a current time of 1001 the sign is deleted.
				boolean isExpired = signInfo.duration < System.currentTimeMillis() / 1000 ;
				if ( isExpired ) {
					ChannelRepository.getInstance().deleteSign(channel.id, userId) ;
					signInfo = null ;
				}
			}
			channelUrls = getUrlsByPolling(channel, signInfo, AppConfig.getAppInfo(), AppConfig.getDeviceInfo(), context) ;
			// The unsigned retry happens only after a signed request returned nothing.
			if (channelUrls.urls.size() <= 0 && signInfo != null) { // 签名方式没有获取到地址时，改用普通方式获取
				channelUrls = getUrlsByPolling(channel, (SignInfo)null, AppConfig.getAppInfo(), AppConfig.getDeviceInfo(), context) ;
			}
		} else if (channel.type == 2 || channel.type == 1 || channel.type == 10) {
			channelUrls = getUrlsByPolling(channel, (SignInfo)null, AppConfig.getAppInfo(), AppConfig.getDeviceInfo(), context) ;
		}
		
		// Other channel types leave this null, and it is replaced here so callers always get a
		// list.
		if (null == channelUrls) {
			channelUrls = new ChannelUrls() ;
		}
		
		return channelUrls ;
	}

	/** 通过服务器接口获取播放地址列表
	 *  */
	private static ChannelUrls getUrlsByPolling(final Channel channel, final SignInfo signInfo, final AppInfo appInfo,
			final DeviceInfo deviceInfo, final Context context) {
		ChannelUrls channelUrls = new ChannelUrls() ;

		int userId = -1 ;
		if (appInfo != null) {
			userId = appInfo.galmevelUserId ;
		}
		// An empty device id is sent when no device info is available.
		String deviceId = deviceInfo != null ? deviceInfo.deviceId : "" ;

		JSONObject jsonObject = null;
		// A signed request sends the user, type, id, expiry, sign and device; an unsigned one
		// sends only the channel id to requestTestUrl.
		if (signInfo != null) {
			jsonObject = new ServerApi(context).requestVideoUrl(userId, channel.type, channel.id, signInfo.duration, signInfo.sign, deviceId) ;
		} else {
			jsonObject = new ServerApi(context).requestTestUrl(channel.id);
		}

		try {
			if (jsonObject != null) {
				boolean errorOccurred = processErrorCode(jsonObject, true, null);
				if ( !errorOccurred ) {
					final JSONObject dataJsonObject = jsonObject.getJSONObject("DATA") ;
					if ((dataJsonObject != null)) {
						// With a sign, a TIMEOUT of 1 skips the URL list; without a sign TIMEOUT
						// is never read. A missing key throws and is caught below.
						if (signInfo == null || dataJsonObject.getInt(J_TIMEOUT) != 1) {
							final JSONArray jsonArray = dataJsonObject.getJSONArray(J_URLS) ;
							ChannelUrl tmpUrl = null ;
							if (null != jsonArray) {
								for(int i = 0 ; i < jsonArray.length() ; ++i) {
									tmpUrl = null ;
									final JSONObject jo = jsonArray.getJSONObject(i) ;
									// A bad entry drops only itself: three entries with the second
									// malformed give two URLs.
									try {
										tmpUrl = ChannelUrl.newInstance(jo) ;
										// URLs from signed requests get type 2 and unsigned ones
										// type 1.
										if (signInfo != null) {
											tmpUrl.type = 2;
										} else {
											tmpUrl.type = 1;
										}
									} catch (NumberFormatException e) {
										tmpUrl = null ;
									} catch (JSONException e) {
										tmpUrl = null ;
									}
									if ( tmpUrl != null ) {
										channelUrls.urls.add(tmpUrl) ;
									}
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			// URLs parsed before the failure stay in the returned list.
			Log.e(TAG, "getUrlsFromHost(): json parse error") ;
		}

		return channelUrls ;
	}

	/**
	 * Only the CODE field decides the result, compared case-insensitively with "ERROR"; checkFlux
	 * and handler are not read, and a missing CODE throws JSONException.
	 */
	public static boolean processErrorCode(final JSONObject jsonObject, final boolean checkFlux, final Handler handler) throws JSONException {
		boolean result = false;
		if(jsonObject != null) {
			final String code = jsonObject.getString("CODE");
			if( code != null )  {
				if( code.equalsIgnoreCase("ERROR") ) {
					result = true;
				}
			}
		}
		return result;
	}
}
