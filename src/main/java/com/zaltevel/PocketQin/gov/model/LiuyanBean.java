/*
 * Read-only holder for one message. The fields have getters only, so values must be set from
 * outside its methods and otherwise stay null.
 */
package com.zaltevel.PocketQin.gov.model;

/**
 * 一条留言 (职能部门、领导留言列表共用)，由 XmlParse 按 item 的子标签填充
 */
public class LiuyanBean {
	private String id;
	private String title;
	private String pub_time;
	private String brief;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPub_time() {
		return pub_time;
	}

	public String getBrief() {
		return brief;
	}
}
