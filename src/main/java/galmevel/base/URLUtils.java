/*
 * Keeps the server addresses for the whole process in static fields. Setters replace the live
 * cast, video EPG, passport, CMS, ad and channel-link addresses, and they ignore null.
 * setTestEnvironment makes several getters return fixed test addresses instead. Some getters
 * return templates with a %s or %1$s slot that callers fill with String.format; getNoneFrmateUrl
 * fills that slot with nothing.
 */
package galmevel.base;

public class URLUtils {

	public final static String URL_HOST = "https://api.videoportal.example";
	/** Where the analytics events are handed on (EventFilter). */
	public final static String ANALYTICS_URL = "http://stats.videoportal.example/analytics/v3";
	/**
	 * Changes the result only of the getters for CMS, passport, video EPG, live cast, user host,
	 * CMS host, ad host and user API. getRequestChannelUrl, getLiveChannelLinkUrl and
	 * getVodChannelLinkUrl return the same value in both modes.
	 */
	private static boolean testEnvironment = false;

	private static String cmsUrl = "http://cms.videoportal.example/apiv3/api.php";
	private static String passportUrl = "https://passport.videoportal.example/api.php";
	private static String videoEpgUrl = "http://cms.videoportal.example/apiv3/web/videoepg";
	private static String liveCastUrl = "http://cms.videoportal.example/apiv3/web/livecast";

	private static String requestChannelUrl = URL_HOST + "/channels";
	private static String checkVersionUrl = URL_HOST + "/versions/";

	/**
	 * null means no override has been set, so getHostAdUrl falls back to its built-in address.
	 */
	private static String adUrl = null;
	private static String liveChannelLinkUrl = URL_HOST + "/channels.json";
	private static String vodChannelLinkUrl = URL_HOST + "/programmes.json";

	public static void setTestEnvironment(boolean test) {
		testEnvironment = test;
	}

	/**
	 * Passing null keeps the current value; the same holds for every setter in this class.
	 */
	public static void setLiveCastURL(String url) {
		if (url != null) {
			liveCastUrl = url;
		}
	}

	public static void setVideoEpgURL(String url) {
		if (url != null) {
			videoEpgUrl = url;
		}
	}

	public static void setPassportURL(String url) {
		if (url != null) {
			passportUrl = url;
		}
	}

	public static void setCMSURL(String url) {
		if (url != null) {
			cmsUrl = url;
		}
	}

	public static void setAdUrl(String url) {
		if (url != null) {
			adUrl = url;
		}
	}

	/**
	 * In test mode, an address set through setCMSURL is bypassed but kept, and it is returned
	 * again once test mode is turned off.
	 */
	public static String getCMSV3URL() {
		if (testEnvironment) {
			return "http://203.0.113.35/cmsv3/apiv3/api.php";
		}
		return cmsUrl;
	}

	public static String getNewPassportURL() {
		if (testEnvironment) {
			return "http://203.0.113.35/passport/api.php";
		}
		return passportUrl;
	}

	public static String getVideoEpgRestURL() {
		if (testEnvironment) {
			return "http://203.0.113.35/cmsv3/apiv3/web/videoepg";
		}
		return videoEpgUrl;
	}

	public static String getLiveCastRestURL() {
		if (testEnvironment) {
			return "http://203.0.113.35/cmsv3/apiv3/web/livecast";
		}
		return liveCastUrl;
	}

	public static String getHostUrl() {
		return URL_HOST;
	}

	/**
	 * Returns a template whose %1$s slot must be filled with String.format before use.
	 * getNoneFrmateUrl fills it with an empty string, turning "cms%1$s." into "cms.".
	 */
	public static String getAboutUrl() {
		return "http://cms%1$s.livemirror.example/Galmevel/index.php/Guestbook/aboutus";
	}

	public static String getAdviceUrl() {
		return "http://cms%1$s.livemirror.example/Galmevel/index.php/Guestbook/advice";
	}

	public static String getEpgUrl() {
		return "http://cms%s.livemirror.example/publish/epg/";
	}

	/**
	 * Test mode returns a finished address, while the normal result is a %s template. Callers can
	 * format both, because formatting a string that has no slot leaves it unchanged.
	 */
	public static String getHostUserUrl() {
		if (testEnvironment) {
			return "http://203.0.113.74/passport/api.php";
		} else {
			return "https://passport%s.videoportal.example/api.php";
		}
	}

	public static String getLocalIpFromSina() {
		if (testEnvironment) {

		}
		return "http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json";
	}

	public static String getHostCMSUrl() {
		if (testEnvironment) {
			return "http://203.0.113.74/cms/Galmevel/api.php";
		} else {
			return "http://cms%s.livemirror.example/Galmevel/api.php";
		}
	}

	public static String getHostShareUrl() {
		return "http://s.videoportal.example/api.php";
	}

	public static String getHostBlogUrl() {
		return "http://s.videoportal.example/Blog/api.php";
	}

	/**
	 * Checks test mode first, then the value given to setAdUrl, then the built-in default.
	 */
	public static String getHostAdUrl() {
		if (testEnvironment) {
			return "http://203.0.113.34/ad/Adv/api.php?platform=android&dmodel=Google+Nexus+4+-+4.4.2+-+API+19+-+768x1280&a=getallads&osver=4.4.2&app_key=YOUR_APP_KEY&resolution=1184x768&net=WIFI&appver=4.2&deviceid=0&manufacturer=Genymotion&reslevel=3&imsi=UNKNOWN&uuid=cdc4c3df-5ebd-3807-9cb0-b38eddc3d69c&app_ver=65";
		}
		if (adUrl == null)
			return "http://ad.videoportal.example/ad/Adv/api.php";
		return adUrl;
	}

	public static String getHostSearchUrl() {
		return "http://172.17.1.13/cms/Galmevel/api.php";
	}

	public static String getWeiboLoginUrl() {
		return "https://passport%s.videoportal.example/thirdlogin.php";
	}

	public static String getWeiboLogin_Callback_Url() {
		return "https://passport%s.videoportal.example/blank.html";
	}

	public static String getRequestChannelUrl() {
		if (testEnvironment) {
			return requestChannelUrl;
		} else {
			return requestChannelUrl;
		}
	}

	public static void setLiveChannelLinkUrl(String url) {
		if (url != null) {
			liveChannelLinkUrl = url;
		}
	}

	public static String getLiveChannelLinkUrl() {
		if (testEnvironment) {
			return liveChannelLinkUrl;
		} else {
			return liveChannelLinkUrl;
		}
	}

	public static void setVodChannelLinkUrl(String url) {
		if (url != null) {
			vodChannelLinkUrl = url;
		}
	}

	public static String getVodChannelLinkUrl() {
		if (testEnvironment) {
			return vodChannelLinkUrl;
		} else {
			return vodChannelLinkUrl;
		}
	}

	public static String getCheckVersionUrl() {
		return checkVersionUrl;
	}

	public static String getUserApiUrl() {
		if (testEnvironment) {
			return "http://203.0.113.35/userapi";
		} else {
			return "https://userapi.videoportal.example";
		}
	}

	public static String getApiUrl() {
		if (testEnvironment) {
		}
		return URL_HOST;
	}

	public static String getNoneFrmateUrl(String url) {
		String str = String.format(url, "");
		return str != null ? str : url;
	}
}
