/*
 * Caches news items in a single SQLite table whose columns mirror NewsItem's fields. One
 * process-wide instance is built from the application context and reused. The read and write
 * methods are synchronized on it, so calls from different threads run one at a time. insert copies
 * the fields into a row, selectByArgs rebuilds a NewsItem from the first matching row, and delete
 * removes a row by its _id.
 */
package com.zaltevel.PocketQin.news.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltevel.PocketQin.news.bean.NewsItem;

/**
 * 新闻缓存库 (news.db)
 */
public class NewsDatabase extends SQLiteOpenHelper {
	private static final String DB_NAME = "news.db";
	private static final String TABLE = "news";
	/**
	 * The single shared instance, built lazily by getInstance(Context).
	 */
	private static NewsDatabase instance;

	public static synchronized NewsDatabase getInstance(Context context) {
		if (instance == null) {
			// Uses the application context, so the helper does not keep a reference to whichever
			// activity asked first.
			instance = new NewsDatabase(context.getApplicationContext());
		}
		return instance;
	}

	/** 启动时已由 getInstance(Context) 建好 */
	public static NewsDatabase getInstance() {
		// Returns null until getInstance(Context) has run at least once.
		return instance;
	}

	private NewsDatabase(Context context) {
		// Schema version 1. Raising it makes onUpgrade run on existing installs.
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " channelId INTEGER, title TEXT, link TEXT, brief TEXT, comments TEXT,"
				+ " is_topic TEXT, guid TEXT, category TEXT, pubDate TEXT, pubDateTime INTEGER,"
				+ " description TEXT, imageDownloadUrl TEXT, imageLink TEXT, imagePath TEXT,"
				+ " source TEXT, readStatus INTEGER, createDate INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards every cached row and rebuilds the table from scratch.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/** 返回新行的 _id */
	public synchronized long insert(NewsItem item) {
		// _id is not put, so SQLite assigns it, and item._id is left unchanged here. formatDate
		// has no column, so it does not survive a store and load.
		ContentValues v = new ContentValues();
		v.put("channelId", item.channelId);
		v.put("title", item.title);
		v.put("link", item.link);
		v.put("brief", item.brief);
		v.put("comments", item.comments);
		v.put("is_topic", item.is_topic);
		v.put("guid", item.guid);
		v.put("category", item.category);
		v.put("pubDate", item.pubDate);
		v.put("pubDateTime", item.pubDateTime);
		v.put("description", item.description);
		v.put("imageDownloadUrl", item.imageDownloadUrl);
		v.put("imageLink", item.imageLink);
		v.put("imagePath", item.imagePath);
		v.put("source", item.source);
		v.put("readStatus", item.readStatus);
		v.put("createDate", item.createDate);
		// SQLiteDatabase.insert returns -1 when the row could not be written.
		return getWritableDatabase().insert(TABLE, null, v);
	}

	/** 频道中链接为 link 的一条，没有时返回 null */
	public synchronized NewsItem selectByArgs(int channelId, String link) {
		// String.valueOf turns a null link into the text "null", so such a lookup matches only
		// rows whose link is literally that text.
		Cursor c = getReadableDatabase().query(TABLE, null, "channelId=? AND link=?",
				new String[] { String.valueOf(channelId), String.valueOf(link) }, null, null, null);
		try {
			// No ORDER BY is given, so when several rows match, which one comes first is not
			// fixed.
			if (!c.moveToFirst()) {
				return null;
			}
			NewsItem item = new NewsItem();
			// Columns are found by name, so the column order in CREATE TABLE does not matter here.
			item._id = c.getLong(c.getColumnIndex("_id"));
			item.channelId = c.getInt(c.getColumnIndex("channelId"));
			item.title = c.getString(c.getColumnIndex("title"));
			item.link = c.getString(c.getColumnIndex("link"));
			item.brief = c.getString(c.getColumnIndex("brief"));
			item.comments = c.getString(c.getColumnIndex("comments"));
			item.is_topic = c.getString(c.getColumnIndex("is_topic"));
			item.guid = c.getString(c.getColumnIndex("guid"));
			item.category = c.getString(c.getColumnIndex("category"));
			item.pubDate = c.getString(c.getColumnIndex("pubDate"));
			item.pubDateTime = c.getLong(c.getColumnIndex("pubDateTime"));
			item.description = c.getString(c.getColumnIndex("description"));
			item.imageDownloadUrl = c.getString(c.getColumnIndex("imageDownloadUrl"));
			item.imageLink = c.getString(c.getColumnIndex("imageLink"));
			item.imagePath = c.getString(c.getColumnIndex("imagePath"));
			item.source = c.getString(c.getColumnIndex("source"));
			item.readStatus = c.getInt(c.getColumnIndex("readStatus"));
			item.createDate = c.getLong(c.getColumnIndex("createDate"));
			return item;
		} finally {
			// The cursor is closed on every path, including the early null return.
			c.close();
		}
	}

	public synchronized int delete(String id) {
		// Returns the number of rows removed, or 0 if no row has that _id.
		return getWritableDatabase().delete(TABLE, "_id=?", new String[] { id });
	}
}
