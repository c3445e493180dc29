/*
 * Holds the string keys and event names used when analytics records are built, plus one int.
 * AnalyticsTracker uses several of them: START_TIME keys the start time in the APPLICATION_START
 * map, PREVIOUS_VERSION goes into UPDATE reports, and EXCEPTION_MESSAGE goes into CRASH_INFO
 * reports. CUSTOM_EVENT names the keep-alive report, and PUSH_ENGINE_KEEP_ALIVE is passed as the
 * referer. Values are exact, case-sensitive strings, so editing one changes what is emitted for
 * every caller of that constant.
 */
package galmevel.analytics.v3;

/**
 * Every field is a static final compile-time constant, so Java inlines the values into calling
 * classes; code built against an old value keeps it until that code is recompiled.
 */
public class EventConsts {
	public static final String PID = "pid";

	public static final String FIRST_TIME = "ftime";

	/**
	 * Key under which sendAppStart stores the tracker's startTime in the applicationstart record.
	 */
	public static final String START_TIME = "startdt";

	public static final String STOP_TIME = "stopdt";

	public static final String LANGUAGE = "l";

	public static final String RESOLUTION = "resolution";

	public static final String CP_ID = "cpid";

	public static final String TAOBAO = "ad_taobao";

	public static final String CP_NAME = "cpname";

	public static final String UPDATE = "update";

	public static final String PREVIOUS_VERSION = "previousversion";

	/**
	 * Event name used by the three-argument sendException, whose map carries the EXCEPTION_MESSAGE
	 * key.
	 */
	public static final String CRASH_INFO = "crashInfo";

	public static final String APPLICATION_EXIT = "exit";

	/**
	 * The value Login_ID keeps its capitals and underscore, which must match exactly wherever the
	 * key is read.
	 */
	public static final String SESSION_ID = "Login_ID";

	public static final String IMEI = "imei";

	public static final String MAC = "mac";

	public static final String OPERATION_SYSTEM = "operation_system";

	public static final String OS_VERSION = "os_version";

	public static final String DEVICE_TYPE = "device_type";

	public static final String MANUFACTURER = "Manufacturer";

	public static final String APN = "access_point";

	public static final String PLAY_ID = "play_id";

	public static final String MARKETID = "marketid";

	public static final String APP_VERSION = "app_v";

	/**
	 * Event name for the first record sendAppStart reports, ahead of the keep-alive custom event.
	 */
	public static final String APPLICATION_START = "applicationstart";

	public static final String MSGID = "msgid";

	public static final String VIDEO_ID = "videoid";

	public static final String PUSHENGINE_CLICKMESSAGE = "pushengine_clickmessage";

	public static final String PUSHENGINE_STARTAPP = "pushengine_startapp";

	public static final String VIDEO_TYPE = "videotype";

	public static final String MSGCENTER = "msgcenter";

	public static final String ISKEEP = "iskeep";

	/**
	 * The only int here; every other constant is a String, so it cannot be used as a map key
	 * alongside them without conversion.
	 */
	public static final int CHANNELLIST = 2;

	public static final String VIDEOIDPOS = "videoidpos";

	public static final String APPRECOMMEND = "apprecommend";

	public static final String PUSH_ENGINE = "pushengine";

	/**
	 * Passed to setReferer at the end of sendAppStart, after both start reports.
	 */
	public static final String PUSH_ENGINE_KEEP_ALIVE = "pushengine_keepalive";

	/**
	 * Event name for the map that buildKeepAliveEvent returns during sendAppStart.
	 */
	public static final String CUSTOM_EVENT = "custom_event";

	public static final String LAST_KEEP_ALIVE_REPORT_TIME = "last_keep_alive_report_time";

	public static final String PUSH_ENGINE_GET_MESSAGE = "pushengine_getmessage";

	// ///////crash//////

	public static final String EXCEPTION_MESSAGE = "exceptionMessage";

	// ///////view
	public static final String VIEW = "view";

	/**
	 * The con_ names begin here; most hold distinct values, but three share a value with another
	 * constant, as noted at each.
	 */
	public static final String CON_APPS = "con_apps";

	public static final String CON_CP = "con_cp";

	public static final String CON_TOPICTYPE = "con_topictype";

	public static final String CON_HOME = "con_home";

	public static final String CON_REFRESH = "con_refresh";

	public static final String CON_RECOMMEND = "con_recommend";

	public static final String CON_CHANNELLIST = "con_channellist";

	/**
	 * Holds the same string as CON_CHANNELLISTTYEP below, so the two names produce identical
	 * output.
	 */
	public static final String CON_CHANNELLISTTYPE = "con_channellisttype";

	public static final String CON_VODTYPE = "con_vodtype";

	public static final String CON_EPGLIST = "con_epglist";

	public static final String CON_EPGLISTTYPE = "con_epglisttype";

	public static final String CON_FIND = "con_find";

	public static final String CON_MYRECORD = "con_myrecord";

	public static final String CON_MYRESERVE = "con_myreserve";

	public static final String CON_MYFAVORITE = "con_myfavorite";

	public static final String CON_SETTING = "con_setting";

	public static final String CON_LOGIN = "con_login";

	public static final String CON_MENU = "con_menu";

	public static final String CON_UPDATE = "con_update";

	public static final String CON_EXPLATE = "con_explate";

	public static final String CON_HOMEFINDPLATE = "con_homefindplate";

	public static final String CON_LASTVIEW = "con_lastview";

	public static final String CON_SUBMITFEEDBACK = "con_submitfeedback";

	public static final String CON_GUIDE = "con_guide";

	public static final String CON_SEARCH = "con_search";

	public static final String CON_MORELIST = "con_morelist";

	public static final String CON_RECOMMENDTYPE = "con_recommendtype";

	public static final String CON_FINDPLATE = "con_findplate";

	public static final String CON_PERSONALINFO = "con_personalinfo";

	public static final String CON_CANCELUPDATE = "con_cancelupdate";

	public static final String CON_FEEDBACK = "con_feedback";

	/**
	 * Spelled differently from CON_CHANNELLISTTYPE but holds the same value, con_channellisttype.
	 */
	public static final String CON_CHANNELLISTTYEP = "con_channellisttype";

	public static final String CON_vodlist = "con_vodlist";

	public static final String CON_synopsis = "con_synopsis";

	public static final String CON_voddetail = "con_voddetail";

	public static final String CON_CACHE = "con_cache";

	public static final String CON_DELRECORD = "con_delrecord";

	public static final String CON_ABOUT = "con_about";

	public static final String CON_CPLIST = "con_cplist";

	public static final String CON_ISCONNET = "con_isconnet";

	/**
	 * Despite its CON_ name, the value is fun_record, the same as FUN_record, so a receiver cannot
	 * tell the two apart.
	 */
	public static final String CON_RECORD = "fun_record";

	/**
	 * The value equals FUN_cancelreserve rather than being a con_ string.
	 */
	public static final String CON_CANCELRESERVE = "fun_cancelreserve";

	// function

	public static final String FUN_record = "fun_record";

	/**
	 * From FUN_record just above through FUN_SUBSCRIBE, each value is its constant name in
	 * lowercase, whether the name is written in capitals or mixed case.
	 */
	public static final String FUN_reserve = "fun_reserve";

	public static final String FUN_KEEPON = "fun_keepon";

	public static final String FUN_cancelrecord = "fun_cancelrecord";

	public static final String FUN_cancelreserve = "fun_cancelreserve";

	public static final String FUN_CANCELSUBSCRIBE = "fun_cancelsubscribe";

	public static final String FUN_confirmrecord = "fun_confirmrecord";

	public static final String FUN_favorite = "fun_favorite";

	public static final String FUN_SHOWEPG = "fun_showepg";

	public static final String FUN_cancelfavorite = "fun_cancelfavorite";

	public static final String FUN_logoff = "fun_logoff";

	public static final String FUN_logindopool = "fun_logindopool";

	public static final String FUN_loginsina = "fun_loginsina";

	public static final String FUN_logintencent = "fun_logintencent";

	public static final String FUN_register = "fun_register";

	public static final String FUN_loginconfirm = "fun_loginconfirm";

	public static final String FUN_registercommit = "fun_registercommit";

	public static final String FUN_modifynickname = "fun_modifynickname";

	public static final String FUN_delrecord = "fun_delrecord";

	public static final String FUN_bindingmicroblog = "fun_bindingmicroblog";

	public static final String FUN_neednotrecord = "fun_neednotrecord";

	public static final String FUN_changepwd = "fun_changepwd";

	public static final String FUN_forgetpwd = "fun_forgetpwd";

	public static final String FUN_changeavatar = "fun_changeavatar";

	public static final String FUN_share = "fun_share";

	public static final String FUN_cpm = "fun_cpm";

	public static final String FUN_cpc = "fun_cpc";

	public static final String FUN_RESERVE_NOTIFY = "fun_reserve_notify";

	public static final String FUN_SUBSCRIBE = "fun_subscribe";

	/**
	 * ERROR_CODE_WHAT and ERROR_CODE_EXTRA below extend this key with suffixes, giving
	 * error_code_what and error_code_extra.
	 */
	public static final String ERROR_CODE = "error_code";

	public static final String ERROR_CODE_WHAT = "error_code_what";

	public static final String ERROR_CODE_EXTRA = "error_code_extra";

	public static final String APPKEY = "appkey";

	public static final String GALMEVEL_APPKEY = "galmevel_appkey";

	/**
	 * Uses a hyphen, error-2, unlike the underscore style of the other error keys.
	 */
	public static final String ERROR_CODE_2 = "error-2";

	public static final String ATTRIBUTE = "attribute";

	public static final String USER_ID = "userid";

	public static final String PLAY_START_EXTERNAL = "start_play";

	/**
	 * The value View differs from VIEW's value view only by its capital letter, so the two are
	 * distinct under any case-sensitive comparison.
	 */
	public static final String PLAY_START = "View";

	/**
	 * Uses the player_ prefix, while the neighbouring play constants below use playing_.
	 */
	public static final String PLAY_STOP = "player_stop";

	public static final String EVENT_ID = "eventid";

	public static final String EVENT_FLAG = "flag";

	public static final String IS_SUB = "issub";

	public static final String SHOW_ID = "showid";

	public static final String SHOW_NAME = "showname";

	public static final String TNAME = "tname";

	public static final String TPID = "tpid";

	/**
	 * The playing_ group follows; some values carry capitals, such as playing_allChannelList and
	 * playing_Favorite, and these must be kept when matching.
	 */
	public static final String PLAY_LOCK = "playing_lock";

	public static final String PLAY_UNLOCK = "playing_unlock";

	public static final String ALLCH = "playing_allChannelList";

	/**
	 * The constant name has a lowercase l (PlAY_FAV), and references must use that exact spelling.
	 */
	public static final String PlAY_FAV = "playing_Favorite";

	public static final String PLAY_FAV_CANCEL = "playing_cancelfavorite";

	public static final String PLAY_SHARE = "playing_share";

	public static final String PLAY_SHARE_SINA = "playing_share_sina";

	public static final String PLAY_SHARE_QQ = "playing_share_qq";

	public static final String PLAY_SHARE_SINAQQ = "playing_share_sinaqq";

	public static final String PLAY_FSCREEN = "playing_fscreen";

	public static final String PLAY_FSCREEN_CANCEL = "playing_cancelfscreen";

	public static final String ACTION_TYPE = "action_type";

	/**
	 * The value Add_Fav is capitalized, unlike most values here.
	 */
	public static final String ADD = "Add_Fav";

	public static final String PLAY_LRATE = "playing_lrate";

	public static final String PLAY_MRATE = "playing_mrate";

	public static final String PLAY_HRATE = "playing_hrate";

	/**
	 * Play_Error is capitalized, unlike PLAY_STOP's player_stop.
	 */
	public static final String PLAY_ERROR = "Play_Error";

	public static final String STAY_TIME = "staytime";

	public static final String STAY_TYPE = "staytype";

	public static final String LENGTH = "length";

	public static final String NETWORK = "network";

	public static final String VIDEO_NAME = "videoname";

	public static final String DO_ID = "doid";

	public static final String VIDEO_URL = "url";

	/**
	 * The key is spelled referer, with one r fewer than the constant name REFERRER.
	 */
	public static final String REFERRER = "referer";

	public static final String VIDEO_ID_THIRDPARTY = "v3id";

	public static final String VIDEO_FLAG = "videoflag";

	public static final String SYSTEM_INFO = "systeminfo";

	public static final String POSITION = "position";

}
