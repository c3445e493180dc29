/*
 * Immutable grid entry. Its title, image URL and leaderId are fixed by the constructor and have
 * getters only.
 */
package com.zaltevel.PocketQin.gov.adapter;

/**
 * 表格中的一项：名称、图片地址、编号
 */
public class GridImageItem {
	private String title;
	private String imageUrl;
	private String leaderId;

	public GridImageItem(String title, String imageUrl, String leaderId) {
		this.title = title;
		this.imageUrl = imageUrl;
		this.leaderId = leaderId;
	}

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLeaderId() {
		return leaderId;
	}
}
