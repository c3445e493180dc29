/*
 * Holds the key strings used to put and read intent extras between screens, along with a few fixed
 * values such as the default headline id and the hotline number. Each field is a plain static
 * String, and the sending and receiving sides must use the same constant for a value to arrive.
 */
package com.zaltevel.PocketQin.utils.cst;

public final class CST {
	/** intent键值对 **/
	/**个人用户标识SID**/
	public static String USER_SID = "csid";

	/** nfctomain跳转  **/
	public static String NTYPE="ntype";
	public static String UPDATE_INFO="updateInfo";
	public static String NFC_TOMAIN="nfctomain";

	public static String COPENID = "copenid";/**第三方登录的OpenID**/
	public static String CTOKEN = "ctoken";/**第三方登录的操作权限令牌**/
	public static String DEXPRIE = "dexpire";/**该access_token的有效期**/
	public static String CCONTENT = "ccontent";/**错误时的错误信息**/

	public static String NID = "id";/**页面跳转信息编号**/
	public static String PID = "p";/**新闻页跳转上一级补充信息**/

	/**
	 * A value rather than a key: the id the headline entry is compared or sent with, kept as a
	 * string.
	 */
	public static String TOUTIAO = "0";/** 头条信息id编号 **/
	public static String TOUTIAO_NO = "notouTiao";/** 是否显示头条**/

	public static String STR_URL = "URL";/**跳转url**/
	public static String STR_TITLE = "strTitle";/**标题**/
	public static String STR_CONTENT = "strContent";/** 信息内容数据**/
	public static String MEDIA_NUMBER = "0000-0000000";/**媒体热线电话**/

	public static String ISREPORT = "isReportNews";/** 是否为举报新闻**/
	public static String ISLIFE = "isLife";/** 首页类型:true为生活信息false为黄页信息 **/
	public static String BOOLEAN_ISLIFE = "isLifeB";/** 生活信息分二级，记录类型变量**/
	public static String YEP_SECOND_ID = "yepSID";/**黄页生活信息二级标题id编号**/
	public static String YEP_FIRST_ID = "yepFID";/**黄页生活信息一级标题id编号**/
	public static String YEP_SEARCH_KEY = "yepSearch";/**黄页生活信息搜索关键字**/
	public static String NEWS_AID = "NewsAid";/**评论信息分类编号**/
	public static String FROM_YP = "isFromYp";/**是否从黄页跳转**/
	public static String FROM_QR = "isFromQR";/**是否由扫描二维码跳转**/

	/**
	 * JPUSH_URL holds the same key text as STR_URL, so an extra stored under either constant is
	 * read back through the other.
	 */
	public static String JPUSH_URL = "URL";/**
	 * 极光推送跳转链接
	 **/
	public static String JPUSH_ID = "ID";

	public static String IS_COUNCIL="isCouncil";//投诉建议跳转tag

}
