/*
 * Reads complaint XML with a pull parser in UTF-8. getTousuItem collects one TousuMessage per item
 * element. getLink scans for status and link and returns link only when status is 1.
 */
package com.zaltevel.PocketQin.conveniency;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import android.util.Xml;

/**
 * 用 PULL 方式解析投诉接口返回的 XML
 */
public class ParserByPULL {

	/** 投诉类型：每个 item 的 title */
	public static List<TousuMessage> getTousuItem(InputStream inputStream) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "UTF-8");
		List<TousuMessage> items = new ArrayList<TousuMessage>();
		// Non-null only between an item's start and end tags. A title outside any item is ignored,
		// and an item without a title is added with a null title.
		TousuMessage item = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				if ("item".equals(parser.getName())) {
					item = new TousuMessage();
				} else if (item != null && "title".equals(parser.getName())) {
					item.setTitle(parser.nextText().trim());
				}
			} else if (event == XmlPullParser.END_TAG && item != null && "item".equals(parser.getName())) {
				items.add(item);
				item = null;
			}
		}
		return items;
	}

	/** 查询密码的结果：status 为 1 时返回投诉页面的 link，否则返回 null */
	public static String getLink(InputStream inputStream) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "UTF-8");
		String status = null;
		String link = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				if ("status".equals(parser.getName())) {
					// Nesting is not checked, so the last status and link tags anywhere in the
					// document win.
					status = parser.nextText().trim();
				} else if ("link".equals(parser.getName())) {
					link = parser.nextText().trim();
				}
			}
		}
		// Status 0 returns null even when a link exists. Status 1 without a link also returns
		// null.
		return "1".equals(status) ? link : null;
	}
}
