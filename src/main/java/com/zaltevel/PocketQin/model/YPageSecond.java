/*
 * Plain holder for a second-level category id and name, both kept as strings.
 */
package com.zaltevel.PocketQin.model;

/**
 * 黄页二级分类 (cat?id= 的 item)
 */
public class YPageSecond {
	private String id;
	private String name;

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
}
