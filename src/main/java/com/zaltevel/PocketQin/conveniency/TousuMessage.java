/*
 * Holds one complaint type title, filled by ParserByPULL.getTousuItem.
 */
package com.zaltevel.PocketQin.conveniency;

/**
 * 投诉类型
 */
public class TousuMessage {
	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
