/*
 * Parses a feed string into NewsItem objects for one channel and caches each kept item in
 * NewsDatabase as it is read. The three public methods run the same pull-parser loop and differ
 * only in which child tag names they read: one uses the _app tags, one the plain title, brief,
 * is_topic and pubDate tags, and one takes its date from pub_time. An item is built between its
 * start and end tags, dropped when its title is empty or already in the caller's list, and
 * inserted at its end tag so its _id is set before it is returned.
 */
package com.zaltevel.PocketQin.news.util;

import android.text.TextUtils;
import android.util.Log;

import com.zaltevel.PocketQin.news.bean.NewsItem;
import com.zaltevel.PocketQin.news.db.NewsDatabase;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RssReader {
	/**
	 * Reads the feed variant whose tags carry the _app suffix. All three exceptions are only
	 * printed, so the result is null if the parser cannot be created or given input, and a partial
	 * list if parsing fails midway.
	 */
	public static ArrayList<NewsItem> govpullParseXML(
			ArrayList<NewsItem> existedItems,String s, int channelId) {
		System.out.println(s);
		ArrayList<NewsItem> items = null;
		// Holds the entry being built; it is null outside an item element and after a rejected
		// title, so every later child tag of that element is ignored.
		NewsItem item = null;
		try {
			// Get a XmlPullParserFactory instance
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// Obtain XmlPullParser
			XmlPullParser xmlPullParser = factory.newPullParser();

			// The string is turned back into UTF-8 bytes and the parser is told the same encoding,
			// so the bytes and the encoding handed to the parser match.
			xmlPullParser.setInput(new ByteArrayInputStream(s.getBytes("UTF-8")), "UTF-8");

			// Get current event
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for document and text events; the equals calls below put the
				// literal first, so a null name fails to match instead of throwing.
				String name = xmlPullParser.getName();

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// The first event seen is START_DOCUMENT, so the list exists before any item
					// end tag adds to it.
					items = new ArrayList<NewsItem>();
					break;

				case XmlPullParser.START_TAG:
					if ("item".equals(name)) {
						item = new NewsItem();
						item.channelId = channelId;
					} else if (item != null) {
						if ("title_app".equals(name)) {
							// nextText consumes the element's text and moves to its end tag, so
							// the loop's next() then steps past that element.
							String itemName = xmlPullParser.nextText();
							// The duplicate check runs after spiteTitle and uses NewsItem.equals
							// through indexOf, so it compares the item as spiteTitle left it; a
							// rejected item is never inserted or returned.
							item.spiteTitle(itemName);
							// skip items without a title or already in the list
							if(TextUtils.isEmpty(itemName)||(existedItems!=null&&existedItems.indexOf(item)>-1))
								item=null;
						} else if ("id".equals(name)) {
							String result = xmlPullParser.nextText();
							item.link = result;
							Log.e("RssReader", "itemName :"+item.title+"    resul ：" + result);
							// The row selectByArgs finds for this channel and link is deleted now,
							// and the new item is inserted at its end tag. For example, fetching
							// an entry whose id text matches a stored row deletes that row and
							// later inserts a fresh one with a new _id.
							NewsItem oldItem=NewsDatabase.getInstance().selectByArgs(channelId, result);
							if(oldItem!=null){//database already holds an item with this link
								NewsDatabase.getInstance().delete(String.valueOf(oldItem._id));
							}
						} else if ("brief_app".equals(name)) {
							item.brief = xmlPullParser.nextText();
						} else if ("comments".equals(name)) {
							item.comments = xmlPullParser.nextText();
						} else if ("is_topic_app".equals(name)) {
							item.is_topic = xmlPullParser.nextText();
						} else if ("guid".equals(name)) {
							item.guid = xmlPullParser.nextText();
						} else if ("category".equals(name)) {
							item.category = xmlPullParser.nextText();
						} else if ("pubDate".equals(name)) {
							item.pubDate = xmlPullParser.nextText();
							// Date.parse throws IllegalArgumentException on text it cannot read;
							// such an item is kept with pubDateTime 0 and the feed goes on.
							try {
								// Date.parse yields milliseconds since 1970 UTC and reads the text
								// as local time when it names no zone.
								item.pubDateTime = Date.parse(item.pubDate);
							} catch (IllegalArgumentException e) {
							}
						} else if ("description".equals(name)) {
							item.description = xmlPullParser.nextText();
							// fixOthers runs right after description is stored, so only fields
							// whose tags came earlier inside the item are filled when it runs.
							item.fixOthers();
						} else if ("pic".equals(name)) {
							item.imageDownloadUrl = xmlPullParser.nextText();
						}
					}
					break;

				case XmlPullParser.END_TAG:
					if ("item".equals(name) && item != null) {
						// insert returns the new row's id, which is stored in _id before the item
						// is added to the result.
						item._id=NewsDatabase.getInstance().insert(item);//cache item
						items.add(item);
						item = null;
					}
					break;
				}

				// Get next event
				eventType = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return items;
	}
	/**
	 * Same flow as govpullParseXML for feeds that use plain title, brief, is_topic and pubDate
	 * tags, with the same null or partial-list results on failure.
	 */
	public static ArrayList<NewsItem> pullParseXML(
			ArrayList<NewsItem> existedItems,String s, int channelId) {
		System.out.println(s);
		ArrayList<NewsItem> items = null;
		NewsItem item = null;
		try {
			// Get a XmlPullParserFactory instance
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// Obtain XmlPullParser
			XmlPullParser xmlPullParser = factory.newPullParser();

			xmlPullParser.setInput(new ByteArrayInputStream(s.getBytes("UTF-8")), "UTF-8");

			// Get current event
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = xmlPullParser.getName();
				
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					items = new ArrayList<NewsItem>();
					break;
					
				case XmlPullParser.START_TAG:
					if ("item".equals(name)) {
						item = new NewsItem();
						item.channelId = channelId;
					} else if (item != null) {
						if ("title".equals(name)) {
							String itemName = xmlPullParser.nextText();
							// As above, the title check and the rejection that follows both see
							// the item after spiteTitle has handled the text.
							item.spiteTitle(itemName);
							// skip items without a title or already in the list
							if(TextUtils.isEmpty(itemName)||(existedItems!=null&&existedItems.indexOf(item)>-1))
								item=null;
						} else if ("id".equals(name)) {
							String result = xmlPullParser.nextText();
							item.link = result;
							Log.e("RssReader", "itemName :"+item.title+"    resul ：" + result);
							NewsItem oldItem=NewsDatabase.getInstance().selectByArgs(channelId, result);
							if(oldItem!=null){//database already holds an item with this link
								NewsDatabase.getInstance().delete(String.valueOf(oldItem._id));
							}
						} else if ("brief".equals(name)) {
							item.brief = xmlPullParser.nextText();
						} else if ("comments".equals(name)) {
							item.comments = xmlPullParser.nextText();
						} else if ("is_topic".equals(name)) {
							item.is_topic = xmlPullParser.nextText();
						} else if ("guid".equals(name)) {
							item.guid = xmlPullParser.nextText();
						} else if ("category".equals(name)) {
							item.category = xmlPullParser.nextText();
						} else if ("pubDate".equals(name)) {
							item.pubDate = xmlPullParser.nextText();
							// text Date.parse cannot read leaves pubDateTime 0
							try {
								item.pubDateTime= Date.parse(item.pubDate);
							} catch (IllegalArgumentException e) {
							}
						} else if ("description".equals(name)) {
							item.description = xmlPullParser.nextText();
							item.fixOthers();
						} else if ("pic".equals(name)) {
							item.imageDownloadUrl = xmlPullParser.nextText();
						}
					}
					break;
					
				case XmlPullParser.END_TAG:
					if ("item".equals(name) && item != null) {
						// Only items that kept a title reach this point, since a rejected one was
						// set to null at its title tag.
						item._id=NewsDatabase.getInstance().insert(item);//cache item
						items.add(item);
						item = null;
					}
					break;
				}
				
				// Get next event
				eventType = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return items;
	}
	
	/**
	 * Same flow for feeds that give the date in pub_time. Here existedItems must be non-null
	 * whenever an item has a non-empty title, because it is searched without a null check.
	 */
	public static ArrayList<NewsItem> lddtpullParseXML(
			ArrayList<NewsItem> existedItems,String s, int channelId) {
		System.out.println(s);
		ArrayList<NewsItem> items = null;
		NewsItem item = null;
		try {
			// Get a XmlPullParserFactory instance
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// Obtain XmlPullParser
			XmlPullParser xmlPullParser = factory.newPullParser();

			xmlPullParser.setInput(new ByteArrayInputStream(s.getBytes("UTF-8")), "UTF-8");

			// Get current event
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = xmlPullParser.getName();
				
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					items = new ArrayList<NewsItem>();
					break;
					
				case XmlPullParser.START_TAG:
					if ("item".equals(name)) {
						item = new NewsItem();
						item.channelId = channelId;
					} else if (item != null) {
						if ("title".equals(name)) {
							String itemName = xmlPullParser.nextText();
							item.spiteTitle(itemName);
							// skip items without a title or already in the list
							if(TextUtils.isEmpty(itemName)||(existedItems.indexOf(item)>-1))
								item=null;
						} else if ("id".equals(name)) {
							String result = xmlPullParser.nextText();
							item.link = result;
							Log.e("RssReader", "itemName :"+item.title+"    resul ：" + result);
							NewsItem oldItem=NewsDatabase.getInstance().selectByArgs(channelId, result);
							if(oldItem!=null){//database already holds an item with this link
								NewsDatabase.getInstance().delete(String.valueOf(oldItem._id));
							}
						} else if ("brief".equals(name)) {
							item.brief = xmlPullParser.nextText();
						} else if ("comments".equals(name)) {
							item.comments = xmlPullParser.nextText();
						} else if ("is_topic".equals(name)) {
							item.is_topic = xmlPullParser.nextText();
						} else if ("guid".equals(name)) {
							item.guid = xmlPullParser.nextText();
						} else if ("category".equals(name)) {
							item.category = xmlPullParser.nextText();
						} else if ("pub_time".equals(name)) {
							item.pubDate = xmlPullParser.nextText();
							// pub_time text goes through the same Date.parse as pubDate; a plain
							// numeric date-time (2026-12-14 09:10) is read as 2026/12/14 09:10, and
							// text it still cannot read leaves pubDateTime 0.
							try {
								// The pattern is anchored and replaced once, so only the leading
								// year and month separators change; text not starting with digits,
								// a dash, digits and a dash reaches Date.parse unchanged.
								item.pubDateTime= Date.parse(item.pubDate.replaceFirst("^(\\d+)-(\\d+)-", "$1/$2/"));
							} catch (IllegalArgumentException e) {
							}
						} else if ("description".equals(name)) {
							item.description = xmlPullParser.nextText();
							item.fixOthers();
						} else if ("pic".equals(name)) {
							item.imageDownloadUrl = xmlPullParser.nextText();
						}
					}
					break;
					
				case XmlPullParser.END_TAG:
					// An item rejected at its title is already null here, so its end tag neither
					// caches nor returns it.
					if ("item".equals(name) && item != null) {
						item._id=NewsDatabase.getInstance().insert(item);//cache item
						items.add(item);
						item = null;
					}
					break;
				}
				
				// Get next event
				eventType = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns null only when setup failed before the first event; otherwise the list holds
		// every item finished before the end or before an exception.
		return items;
	}

}
