/*
 * Describes a playable item, such as live, on-demand, local or web content, with its images,
 * provider fields and a ChannelUrl that holds the stream address. parseChannel fills an instance
 * from a server JSON object. It splits '$'-separated name, description and picture strings into
 * lists, which getNameByLanguage, getDescByLanguage and getImageByLanguage then read by position.
 * copy and lightWeightCopy move state between instances. The Drawable fields are transient, so
 * Java serialization drops them but keeps their URLs and versions.
 */
package galmevel.base;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import galmevel.out.AppConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Channel implements Serializable {
	public static final int SOURCE_CMS = 1;
	public static final int SOURCE_CMS_EXTERNAL = 2;
	public static final int SOURCE_AD = 3;
	public static final int SOURCE_THIRDPARTY = 4;
	public static final String CHANNELID = "CHANNELID";

	public static final String NAME = "NAME";
	public static final String URL = "URL";
	public static final String DESCRIPTION = "DESCRIPTION";
	public String loadingURL = null;

	public long loadingVersion = -1;
	public String loadingImgName = null;
	public String instanceFlag = null;
	public int id = -1;
	public String name = null;
	public transient Drawable image = null;
	public String imageURL = null;
	public long publish_time = 0;

	public long version = -1;
	public transient Drawable bigImage = null;
	public String bimageURL = null;
	public long bversion = -1;

	public transient Drawable smallImage = null;
	public String smallImageURL = null;
	public long sversion = -1;

	public static final int TYPE_LIVE_VIDEO = 1;
	public static final int TYPE_LIVE_CNTV = 1001;
	public static final int TYPE_LIVE_AUDIO = 2;
	public static final int TYPE_CAT = 3;
	public static final int TYPE_VOD_VIDEO_H264VIDEO = 4;
	public static final int TYPE_VOD_VIDEO = 0;
	public static final int TYPE_LOCAL_VIDEO = 6;
	public static final int TYPE_LOCAL_AUDIO = 7;
	public static final int TYPE_LUNBO = 10;
	public static final int TYPE_HTML = 11;

	public int type = -1;
	public ArrayList<String> mShotUrls;
	public String urlstatus = null;
	public int urlcount = -1;

	public int price = -1;
	public String videolist = null;
	public int backup = -1;
	public String urlsAddress = null;

	public ChannelUrl channelUrl;

	public String catids = null;
	public int packageids = -1;
	public int cpId = -1;
	public int timeout = -1;
	public int fav = -1;
	public String shareImageUrl = null;

	public String epg_date = null;
	public int[] tagIds = null;
	public int[] epgTagIds = null;
	public int referrer = 0;
	public String description = null;
	public String cpName = null;
	public String categorys = null;
	public String catidsxml = null;
	public char firstChar = ' ';

	/**
	 * Set only by the constructors and by copy, and read through source(). The no-argument
	 * constructor uses SOURCE_THIRDPARTY.
	 */
	private int sourceType;

	public int subtype = -1;
	public String subtypeUrl = null;
	public String recommDesc = null;
	public String contentPic = null;
	public String imageTv = null;
	public String recBigPic = null;

	/**
	 * These three lists are created here and never replaced, so copy refills them in place and
	 * parseChannel appends to them.
	 */
	public ArrayList<String> recBigPicArray = new ArrayList<String>(3);
	public ArrayList<String> nameStringArray = new ArrayList<String>(3);
	public ArrayList<String> descStringArray = new ArrayList<String>(3);
	public int position = -1;

	public static final int CP_TYPE_LOCAL = 1;
	public static final int CP_TYPE_NORMAL = 2;
	public static final int CP_TYPE_RECOMMENDED = 3;
	public int cpType = 0;
	public String updateurl = null;

	public String recordId = null;
	public String recordName = null;

	public long recordDuration = 0;

	public int did = -1;

	/**
	 * 0，有声音时显示图片。 1，有声音时显示视频。 2，无声音时显示图片。 3，无声音时显示视频。
	 */
	public int afterplay = 0;
	/** 第三方视频标识 */
	public String thirdIdentify = null;

	/** 判断获取是否是站外电台节目信息 */
	public boolean isOuterCnl = false;

	/**
	 * True only for more than two entries. parseChannel adds the first part twice, so a name with
	 * one '$' (two parts) already gives three entries.
	 */
	public boolean hasMultiLanguage() {
		return nameStringArray != null && nameStringArray.size() > 2;
	}

	/**
	 * Picks position 2 for codes containing "zh", position 1 for codes containing "en" and
	 * position 0 for any other code, testing "zh" first. A list of two or fewer entries gives
	 * null, which the callers replace with the single-language field. languageCode must be
	 * non-null here; the callers pass it only when it is non-empty.
	 */
	private static String pickByLanguage(List<String> terms, String languageCode) {
		if (terms != null && terms.size() > 2) {
			if (languageCode.contains("zh")) {
				return terms.get(2);
			} else if (languageCode.contains("en")) {
				return terms.get(1);
			} else {
				return terms.get(0);
			}
		} else {
			return null;
		}
	}

	/**
	 * A null or empty code returns name without looking at the list. Example: videoName "A$B"
	 * builds [A, A, B], so "zh" gives B while "en" or "fr" give A. A plain "A" builds [A, A],
	 * which is too short, so name is returned.
	 */
	public String getNameByLanguage(String languageCode) {
		String retName = null;
		if (TextUtils.isEmpty(languageCode)) {
			retName = this.name;
		} else {
			retName = pickByLanguage(nameStringArray, languageCode);
			if (retName == null) {
				retName = this.name;
			}
		}
		return retName;
	}

	/**
	 * Same lookup as getNameByLanguage, over descStringArray, with recommDesc as the fallback.
	 */
	public String getDescByLanguage(String languageCode) {
		String retDesc = null;
		if (TextUtils.isEmpty(languageCode)) {
			retDesc = this.recommDesc;
		} else {
			retDesc = pickByLanguage(descStringArray, languageCode);
			if (retDesc == null) {
				retDesc = this.recommDesc;
			}
		}
		return retDesc;
	}

	/**
	 * Same lookup over recBigPicArray, falling back to recBigPic.
	 */
	public String getImageByLanguage(String languageCode) {
		String retImgUrl = null;
		if (TextUtils.isEmpty(languageCode)) {
			retImgUrl = this.recBigPic;
		} else {
			retImgUrl = pickByLanguage(recBigPicArray, languageCode);
			if (retImgUrl == null) {
				retImgUrl = this.recBigPic;
			}
		}
		return retImgUrl;
	}

	/**
	 * Copies only the identity, stream address, type and provider fields. It writes into
	 * this.channelUrl, which both constructors create. A null src.channelUrl is first replaced
	 * with a new object on src itself, so this call can change src.
	 */
	public void lightWeightCopy(Channel src) {
		id = src.id;
		name = src.name;
		if (src.channelUrl == null)
			src.channelUrl = new ChannelUrl();
		channelUrl.copy(src.channelUrl);
		type = src.type;
		cpId = src.cpId;
		cpName = src.cpName;
		referrer = src.referrer;
	}

	/**
	 * channelUrl is created up front so that callers such as parseChannel can set its url
	 * directly.
	 */
	public Channel() {
		channelUrl = new ChannelUrl();
		this.sourceType = SOURCE_THIRDPARTY;
		cpType = CP_TYPE_NORMAL;
		AppConfig.getChannelId();
	}

	public int source() {
		return this.sourceType;
	}

	public Channel(int sourceType) {
		this.sourceType = sourceType;
		cpType = CP_TYPE_NORMAL;
		channelUrl = new ChannelUrl();
	}

	/**
	 * Returning early on a self-copy matters because clearing a list and then calling addAll with
	 * that same list would leave it empty. mShotUrls, tagIds and the Drawables are shared by
	 * reference. afterplay, contentPic, subtype, subtypeUrl, recordId and epgTagIds are not copied
	 * and keep this object's values.
	 */
	public void copy(Channel src) {
		if (this == src)
			return;
		this.sourceType = src.sourceType;
		this.position = src.position;
		this.id = src.id;
		this.name = src.name;
		this.image = src.image;
		this.imageURL = src.imageURL;
		this.publish_time = src.publish_time;
		this.version = src.version;

		this.bigImage = src.bigImage;
		this.bimageURL = src.bimageURL;
		this.bversion = src.bversion;

		this.smallImage = src.smallImage;
		this.smallImageURL = src.smallImageURL;
		this.sversion = src.sversion;
		this.type = src.type;
		this.urlstatus = src.urlstatus;
		this.urlcount = src.urlcount;

		this.price = src.price;
		this.videolist = src.videolist;
		this.backup = src.backup;
		this.urlsAddress = src.urlsAddress;

		// A fresh ChannelUrl is created so that later changes to one channel's url do not reach
		// the other.
		this.channelUrl = new ChannelUrl();
		if (src.channelUrl == null)
			src.channelUrl = new ChannelUrl();
		this.channelUrl.copy(src.channelUrl);

		this.catids = src.catids;
		this.packageids = src.packageids;
		this.cpId = src.cpId;
		this.timeout = src.timeout;
		this.fav = src.fav;
		this.shareImageUrl = src.shareImageUrl;
		this.description = src.description;

		this.cpName = src.cpName;
		this.categorys = src.categorys;
		this.catidsxml = src.catidsxml;
		this.epg_date = src.epg_date;
		this.referrer = src.referrer;
		this.tagIds = src.tagIds;
		this.firstChar = src.firstChar;
		this.loadingURL = src.loadingURL;
		this.loadingVersion = src.loadingVersion;
		this.loadingImgName = src.loadingImgName;
		this.updateurl = src.updateurl;
		this.cpType = src.cpType;
		this.recordDuration = src.recordDuration;

		this.recordName = src.recordName;
		this.did = src.did;
		this.thirdIdentify = src.thirdIdentify;
		this.isOuterCnl = src.isOuterCnl;
		this.instanceFlag = src.instanceFlag;

		this.mShotUrls = src.mShotUrls;

		this.recommDesc = src.recommDesc;
		this.imageTv = src.imageTv;
		this.recBigPic = src.recBigPic;
		// These lists are cleared first: pickByLanguage reads them by position.
		this.recBigPicArray.clear();
		this.recBigPicArray.addAll(src.recBigPicArray);
		this.nameStringArray.clear();
		this.nameStringArray.addAll(src.nameStringArray);
		this.descStringArray.clear();
		this.descStringArray.addAll(src.descStringArray);
	}

	
	/**
	 * Only five type codes have names. Live audio, local, category, TYPE_LIVE_CNTV and any
	 * unlisted code all map to "unknown".
	 */
	public static String getTypeString(int type) {
		String str = "unknown";
		switch (type) {
		case TYPE_VOD_VIDEO:
			str = "vod";
			break;
		case TYPE_LIVE_VIDEO:
			str = "channel";
			break;
		case TYPE_VOD_VIDEO_H264VIDEO:
			str = "vod_h264";
			break;
		case TYPE_LUNBO:
			str = "rv";
			break;
		case TYPE_HTML:
			str = "web";
			break;
		default:
			break;
		}
		return str;
	}

	/**
	 * Missing or JSON-null keys leave the constructor defaults, for example id -1, type -1 and
	 * afterplay 0. Any value of the wrong kind, such as a non-numeric videoId, discards the whole
	 * channel and returns null. url goes into channelUrl.url, and areaRange fills the big-picture
	 * fields.
	 */
	public static Channel parseChannel(JSONObject obj) {
		Channel ch = new Channel();

		try {
			if (!obj.isNull("videoId")) {
				ch.id = obj.getInt("videoId");
			}
			if (!obj.isNull("videoName")) {
				String name = obj.getString("videoName");
				// split takes a regex, so '$' is escaped. The list gets the first part, then every
				// part again, including the first, so index i+1 holds part i. The "zh" and "en"
				// slots of pickByLanguage therefore hold parts 1 and 0. split drops trailing empty
				// parts, so "A$" yields only [A, A].
				String[] textArray = name.split("\\$");
				if (textArray != null && textArray.length > 0) {
					ch.name = textArray[0];
					ch.nameStringArray.add(ch.name);
					for (String text : textArray) {
						ch.nameStringArray.add(text);
					}
				} else {
					ch.name = name;
				}
			}
			if (!obj.isNull("image")) {
				ch.imageURL = obj.getString("image");
			}
			if (!obj.isNull("playType")) {
				ch.type = obj.getInt("playType");
			}
			if (!obj.isNull("createTime")) {
				ch.publish_time = obj.getLong("createTime");
			}

			if (!obj.isNull("videoIdentifying")) {
				ch.thirdIdentify = obj.getString("videoIdentifying");
			}
			if (!obj.isNull("contentPictrues")) {
				ch.contentPic = obj.getString("contentPictrues");
			}
			if (!obj.isNull("record")) {
				ch.recordName = obj.getString("record");
			}
			if (!obj.isNull("shareUrl")) {
				ch.shareImageUrl = obj.getString("shareUrl");
			}
			if (!obj.isNull("cpId")) {
				ch.cpId = obj.getInt("cpId");
			}
			if (!obj.isNull("cpName")) {
				ch.cpName = obj.getString("cpName");
			}
			if (!obj.isNull("afterplay")) {
				ch.afterplay = obj.getInt("afterplay");
			}
			if (!obj.isNull("recommDesc")) {
				String desc = obj.getString("recommDesc");
				// Uses the same layout as the name: "X$Y" gives recommDesc X and the list [X, X,
				// Y].
				String[] textArray = desc.split("\\$");
				if (textArray != null && textArray.length > 0) {
					ch.recommDesc = textArray[0];
					ch.descStringArray.add(ch.recommDesc);
					for (String text : textArray) {
						ch.descStringArray.add(text);
					}
				} else {
					ch.recommDesc = desc;
				}
			}
			if (!obj.isNull("url")) {
				ch.channelUrl.url = obj.getString("url");
			}
			if (!obj.isNull("imageTv")) {
				ch.imageTv = obj.getString("imageTv");
			}

			if (!obj.isNull("areaRange")) {
				String pic = obj.getString("areaRange");
				// Uses the same layout for pictures: recBigPic is the first part, and
				// recBigPicArray repeats it before listing every part.
				String[] textArray = pic.split("\\$");
				if (textArray != null && textArray.length > 0) {
					ch.recBigPic = textArray[0];
					ch.recBigPicArray.add(ch.recBigPic);
					for (String text : textArray) {
						ch.recBigPicArray.add(text);
					}
				} else {
					ch.recBigPic = pic;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			ch = null;
		}
		return ch;
	}

	/**
	 * Begins with Object.toString (class name and hash) and then lists selected fields. It reads
	 * channelUrl.url, so it throws NullPointerException if the public channelUrl has been set to
	 * null.
	 */
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append(super.toString());
		b.append(":");
		b.append("Channel.id_" + this.id).append(" ");
		b.append("Channel.name_" + this.name).append(" ");
		b.append("Channel.imageURL_" + this.imageURL).append(" ");
		b.append("Channel.type_" + this.type).append(" ");
		b.append("Channel.publish_time_" + this.publish_time).append(" ");
		b.append("Channel.thirdIdentify_" + this.thirdIdentify).append(" ");
		b.append("Channel.recordName_" + this.recordName).append(" ");
		b.append("Channel.shareImageUrl_" + this.shareImageUrl).append(" ");
		b.append("Channel.cpName_" + this.cpName).append(" ");
		b.append("Channel.afterplay_" + this.afterplay).append(" ");
		b.append("Channel.recommDesc_" + this.recommDesc).append(" ");
		b.append("Channel.channelUrl.url_" + this.channelUrl.url);
		return b.toString();
	}
}
