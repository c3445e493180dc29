/*
 * Opens the SQLite file "downloaderInfo.db" at version 1. On first creation it builds the
 * downloaderInfo table, which holds one row per download, keyed by an autoincrement _id.
 */
package galmevel.out;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DownloaderDbHelper extends SQLiteOpenHelper {

	public DownloaderDbHelper(Context context) {
		
		super(context, "downloaderInfo.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// The type column holds an integer; DownloaderInfoDao fills it with the ordinal of the
		// downloader's file type.
		String sql = "CREATE TABLE IF NOT EXISTS downloaderInfo(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, url TEXT, id INTEGER, storeDir TEXT, imgUrl TEXT, type INTEGER)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		
	}

}
