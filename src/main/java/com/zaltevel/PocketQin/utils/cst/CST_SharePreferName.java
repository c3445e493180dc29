/*
 * Names stored-settings files and the keys kept inside them. The constants come in groups: a NAME_
 * value names the file, and the keys listed after it are read and written in that file, so a key
 * must be used with its own group's name to find its value. For example, USER_NAME is read from
 * the file named by NAME_USERINFO, whose value is "account". A few keys, such as leader, gov and
 * LDDT, stand outside any NAME_ group.
 */
package com.zaltevel.PocketQin.utils.cst;

public final class CST_SharePreferName {


	/**
	 * These two keys come before any NAME_ constant, so the file they belong to is chosen where
	 * they are used.
	 */
	public static String leader="leader";//每日领导的显示
	public static String gov="gov";//居民服务办的

	/** 不会清空的保存时间等信息 */
	public static String NAME_NO_CLEAR = "no_clear";
	/**
	 * Counters kept in the NAME_NO_CLEAR file, alongside the cached main-image address and name.
	 */
	public static String START_TIMES = "startTimes"; /** app启动次数 **/
	public static String SCAN_TIMES = "scanTimes";   /** 扫描次数**/
	public static String MAIN_IMAGE_URL = "mainImage";
	public static String MAIN_IMAGE_NAME = "mainImageName";
	public static String USER_MAIN_IMAGE_URL = "usermainImage";
	public static String SCAN_ALL_TIMES = "scanAllTimes"; /** 扫描总次数**/
	public static String SCAN_TIMES_NO_NETWORK = "scanTimesNoNetWork"; /** 没网络扫描次数**/

	//扫描记录
	public static String NAME_SCAN_HISTORY = "scanHistroy";
	/**
	 * The value "scanObj" differs from the field name, so code must use this constant rather than
	 * spelling the key from the name.
	 */
	public static String SCAN_HISTORY_LIST = "scanObj";

	/** 用户信息 */
	public static String NAME_USERINFO = "account";
	/**
	 * Login state keys kept in the NAME_USERINFO file.
	 */
	public static String USER_NAME = "username";
	public static String PASSWORD = "password";
	public static String ISLOGIN = "isLogin";
	public static String USERID = "userID";
	public static String USERSID = "userSid";
	public static String REGION = "region";

	/** 设置信息 */
	public static String NAME_SETTING = "setting";
	/**
	 * Keys in the NAME_SETTING file; GPS_DIALOG uses the value "gpsshow", not its field name.
	 */
	public static String GPS = "gps";
	public static String GPS_DIALOG = "gpsshow";
	public static String AUTOUPDATE = "autoupdate";
	public static String LIGHT = "light";
	public static String SOUND = "sound";
	public static String UPDATE_DIALOG = "update_dialog";
	public static String SHOW_3PIC = "show_3pic";
	public static String NIGHT_STYLE = "nightStyle";
	public static String NOPIC = "noPic";
	public static String FRONT_SIZE = "frontSize";
	public static String SCAN_SOUND = "scanSound";

	/** 位置信息 */
	public static String NAME_LOCATION = "location";
	/**
	 * The values are capitalised, and lookups match case exactly, so "longitude" would not find
	 * the value stored under LOC_Longitude.
	 */
	public static String LOC_Longitude = "Longitude";
	public static String LOC_Latitude = "Latitude";

	//用户主页信息
	public static String NAME_USERMAIN = "usermain";
	public static String USERMAIN_OBJ = "usermain_obj";
	public static String USERMAIN_MESSAGE = "usermain_message";

	//产品信息
	public static String NAME_PRODUCT = "product";
	public static String PRODUCT_OBJ = "product_obj";

	//新闻对象
	public static String NAME_NEWS = "name_news";
	/**
	 * News keys in the NAME_NEWS file, each with a news_ prefix.
	 */
	public static String NEWS_HOT = "news_hot";
	public static String NEWS_HOT_TOPIC = "news_hot_topic";
	public static String NEWS_PEOPLE = "news_people";
	public static String NEWS_HOUSE = "news_house";
	public static String NEWS_TRAVEL = "news_travel";
	public static String NEWS_VIDEO = "news_video";
	public static String NEWS_FOCUS = "news_focus";
	public static String NEWS_COLUM = "news_colum";

	/**
	 * A separate file name, "name_ldnews", from NAME_NEWS, so its entries never mix with the keys
	 * above.
	 */
	public static String LdNAME_NEWS = "name_ldnews";

	/** 认证信息 */
	public static String AUTH = "authorize";
	/**
	 * Table and value key pairs for business and Yp data, listed under AUTH.
	 */
	public static String BUSINESS_TABLE = "Table_Business";
	public static String BUSINESS_VALUE = "Value_Business";
	public static String Yp_TABLE = "Table_Yp";
	public static String Yp_VALUE = "Value_Yp";

	//领导点赞文件名
	public static String LDDT = "LDDT";
}
