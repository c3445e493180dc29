/*
 * Fetches the loading-screen ad for a channel and turns the JSON reply into a LoadingAdInfo,
 * reports ad exposure, and builds the image loader that caches ad images on disk. For paid ad
 * types, loadLoadingAd makes a second request to the ad's location URL to get a phone number or
 * message. createImageCache uses external storage when it is mounted and the app cache otherwise,
 * then sets the disk cache limits from the chosen CacheConfig.
 */
package galmevel.out;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import galmevel.base.Channel;
import galmevel.base.util.NetworkManager;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告加载类，获得LoadingAdInfo或者创建广告图片加载器
 * 
 * 
 */
public final class AdLoader
{
	// CP赞助模式
	public static final int TYPE_CP = 1;
	// 栏目赞助模式
	public static final int TYPE_CHANNEL = 2;

	/**
	 * 获取广告信息的JSONObject，返回到LoadingAdInfo
	 */
	public static LoadingAdInfo loadLoadingAd(Channel channel,Context context)throws JSONException, AdException
	{
		// A missing reply and an unparsable reply both arrive here as null and become an
		// AdException with a null message.
		JSONObject jsonObject = AdRequest.requestLoadingAd(channel.id, context);
		if (jsonObject == null)
		{
			throw new AdException(null);
		}
		// getString throws JSONException when CODE is absent, so a reply without it fails before
		// the success check.
		String code = jsonObject.getString("CODE");

		if (code.equals("SUCCESS"))
		{
			jsonObject = jsonObject.getJSONObject("DATA");
			if (jsonObject != null)
			{
				LoadingAdInfo info = new LoadingAdInfo();
				// These getters throw JSONException when a key is missing, so POSITION through
				// DURATION are required. THIRDSTA, THIRDCLICK and BUYTYPE are optional, and
				// buyType stays 0 without BUYTYPE.
				info.position = jsonObject.getInt("POSITION");
				info.type = jsonObject.getString("TYPE");
				info.iconUrl = jsonObject.getString("ICON");
				info.zoom = jsonObject.getDouble("ZOOM");
				info.location = jsonObject.getString("LOCATION");
				info.showTime = jsonObject.getLong("SHOWTIME");
				info.duration = jsonObject.getInt("DURATION");
				if (jsonObject.has("THIRDSTA")){
					info.thirdSta = jsonObject.getString("THIRDSTA");
				}
				if (jsonObject.has("THIRDCLICK")){
					info.thirdClick = jsonObject.getString("THIRDCLICK");
				}
				if (jsonObject.has("BUYTYPE")){
					info.buyType = jsonObject.getInt("BUYTYPE");
				}
				try{
					// The name comes from the icon query parameter when there is one, e.g.
					// "?icon=banner" gives "banner". The lowercase test also accepts "ICON=",
					// while getQueryParameter reads only the exact "icon" key.
					if(info.iconUrl != null && info.iconUrl.toLowerCase(Locale.getDefault()).contains("icon=")){
						Uri iconUri = Uri.parse(info.iconUrl);
						info.name = iconUri.getQueryParameter("icon");
					}
					// 根据购买类型请求Location，获取电话或短信信息
					if(info.buyType > 0 && info.location !=null){
						JSONObject json = AdRequest.requestUrl(info.location);
						if(info.buyType == 1){
							if(json != null){
								String json_code = json.getString("CODE");
								if(json_code.equals("SUCCESS")){
									json = json.getJSONObject("DATA");
									if(json!=null){
										info.phoneNumber = json.getString("ad_tel");
									}
								}
							}
						}else if(info.buyType == 2){
							if(json != null){
								String json_code = json.getString("CODE");
								if(json_code.equals("SUCCESS")){
									json = json.getJSONObject("DATA");
									if(json!=null){
										info.phoneNumber = json.getString("ad_mcode");
										info.messageDefinition = json.getString("ad_mcon");
									}
								}
							}
						}
					}
					if(info.name == null || info.name.length()<=0) throw new Exception("can get adname");
				}catch(Exception e){
					// 获取后缀
					if(info.iconUrl!=null){
						// Any exception in the try block lands here, including one from the
						// location request after a name was already found, and it sets the name to
						// the last five characters of iconUrl plus ".jpg", e.g. "img/banner" gives
						// "anner.jpg".
						info.name = info.iconUrl.substring(info.iconUrl.length()-5) + ".jpg";
					}
				}
				return info;
			}
		}
		else
		{
			throw new AdException(jsonObject.toString());
		}
		return null;
	}

	/**
	 * 上报广告曝光
	 */
	public static void reportAdExposure(String val_result,String val_videoid,String val_cpid,
			String val_operation,String val_action,String val_params,Context context) 
	{
		// Arguments pass by position: val_result is the base URL that the query is appended to,
		// and val_videoid, val_cpid, val_operation and val_action fill the cpid, videoid, icon and
		// time parameters.
		AdRequest.requestAdAction("adexposure", val_result,
				val_videoid, val_cpid, val_operation, val_action, val_params,context);
	}

	/**
	 * 创建广告图片加载器
	 * 
	 * @param context
	 */
	public static AdImageLoader createImageCache(Context context)
	{
		long defaultLimit = Long.MAX_VALUE;
		AdImageLoader adImageLoader = new AdImageLoader(); 

		NetworkManager networkManager = new NetworkManager();
		adImageLoader.networkManager = networkManager;

		String cacheDir = null;
		AdImageLoader.CacheConfig config = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
		{ 
			cacheDir = Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ File.separatorChar + AppConfig.getLogTag()
					+ "/ad/image/";
			config = new AdImageLoader.CacheConfig(100L);
		} else
		{
			cacheDir = context.getCacheDir().getAbsolutePath() + "/ad/image/";
			config = new AdImageLoader.CacheConfig(20L);
		}
		if (cacheDir == null)
		{
			throw new IllegalArgumentException("cacheDir is null.");
		}
		adImageLoader.cacheConfig = config;
		if (adImageLoader.cacheConfig == null)
		{
			adImageLoader.cacheConfig = new AdImageLoader.CacheConfig(Long.MAX_VALUE);
		}
		// 保证缓存目录以分隔符结尾
		if (cacheDir.charAt(cacheDir.length() - 1) != File.separatorChar)
		{
			adImageLoader.cacheConfig.cacheDir = cacheDir + File.separatorChar;
		} else
		{
			adImageLoader.cacheConfig.cacheDir = cacheDir;
		}
		// The directory must be settled before this point, since the cached-image index is read
		// from its ".images" file and DiskCache is rooted at it.
		adImageLoader.cachedImages = AdImageLoader.readCachedImages(adImageLoader.cacheConfig.cacheDir + ".images");
		adImageLoader.diskCache = new DiskCache(adImageLoader.cacheConfig.cacheDir);
		// Each fallback is Long.MAX_VALUE, as is defaultLimit, so all three limits equal the
		// CacheConfig values unchanged.
		long maxCount = adImageLoader.cacheConfig.maxCount != Long.MAX_VALUE
				? adImageLoader.cacheConfig.maxCount : Long.MAX_VALUE;
		long maxAge = adImageLoader.cacheConfig.maxAge != Long.MAX_VALUE
				? adImageLoader.cacheConfig.maxAge : Long.MAX_VALUE;
		long maxSize = adImageLoader.cacheConfig.maxSize != Long.MAX_VALUE
				? adImageLoader.cacheConfig.maxSize : defaultLimit;
		DiskCache.Limits limits = new DiskCache.Limits(maxAge, maxSize, maxCount);
		adImageLoader.diskCache.limits = limits;
		return adImageLoader;
	}
}
