/*
 * Plain data holder for one news entry. Equality and hash use only the title, so items can be
 * de-duplicated in sets and lists. createDate is stamped with the current time when the object is
 * made.
 */
package com.zaltevel.PocketQin.news.bean;

/**
 * 一条新闻 (新闻、政务、投诉、留言列表共用)；两条标题相同即为同一条
 */
public class NewsItem {
	public long _id;
	public int channelId;
	public String title;
	public String link;
	public String brief;
	public String comments;
	public String is_topic;
	public String guid;
	public String category;
	public String pubDate;
	public long pubDateTime;
	public String description;
	public String imageDownloadUrl;
	public String imageLink;
	public String imagePath;
	public String source;
	public String formatDate;
	public int readStatus;
	public long createDate = System.currentTimeMillis();

	public void spiteTitle(String text) {
		// A null title stays null. Otherwise surrounding whitespace is removed.
		title = text == null ? null : text.trim();
	}

	/** 没有摘要时取正文的文字部分 */
	public void fixOthers() {
		if ((brief == null || brief.length() == 0) && description != null) {
			// Strips anything between angle brackets, so "<p>Hi</p> " becomes "Hi". A brief that
			// is already non-empty is kept.
			brief = description.replaceAll("<[^>]*>", "").trim();
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof NewsItem)) {
			return false;
		}
		// Two items with null titles are equal, and all other fields are ignored.
		return title == null ? ((NewsItem) o).title == null : title.equals(((NewsItem) o).title);
	}

	@Override
	public int hashCode() {
		return title == null ? 0 : title.hashCode();
	}
}
