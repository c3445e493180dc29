/*
 * Fixed Chinese prompt texts kept as constants rather than string resources. They are therefore
 * never switched by the app's locale resources.
 */
package com.zaltevel.PocketQin.gov.util;

/**
 * 留言、回复的提示文字 (职能部门、领导留言共用)
 */
public class Common {

	public static class Result {
		public static final String progresstitle = "温馨提示";
		public static final String progress_ok = "确定";
		public static final String lysuccess = "留言成功，请等待回复！";
		public static final String lyfail = "留言失败，请稍后再试！";
		public static final String lytitle = "请填写留言标题！";
		public static final String lycontent = "请填写留言内容！";
		public static final String lyhfsuccessmessage = "回复成功！";
		public static final String lyhffailmessage = "回复失败，请稍后再试！";
	}
}
