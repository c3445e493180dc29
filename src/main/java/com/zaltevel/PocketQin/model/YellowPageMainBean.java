/*
 * Holds one category entry as plain mutable fields with getters and setters. Every field reads as
 * null until set, and type is kept as text, so callers compare it as a string.
 */
package com.zaltevel.PocketQin.model;

/**
 * 便民服务/黄页首页的一个分类 (service/cat、shop/cat 的 item)：type 为 "1" 是条目列表，"2" 是公交线路，其他是二级分类
 */
public class YellowPageMainBean {
	private String id;
	private String name;
	private String logo;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
