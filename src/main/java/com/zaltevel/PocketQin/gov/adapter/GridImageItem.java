package com.zaltevel.PocketQin.gov.adapter;

/**
 * 表格中的一项：名称、图片地址、编号
 */
public class GridImageItem {
	private String title;
	private String imageId;
	private String leaderId;

	public GridImageItem(String title, String imageId, String leaderId) {
		this.title = title;
		this.imageId = imageId;
		this.leaderId = leaderId;
	}

	public String getTitle() {
		return title;
	}

	public String getImageId() {
		return imageId;
	}

	public String getLeaderId() {
		return leaderId;
	}
}
