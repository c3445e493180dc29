/*
 * Holds the SQLite store for pending analytics events: one table, analytics_v3, with event_id and
 * event_info text rows keyed by an autoincrement _id. database stays null until open() runs, so
 * users check it and call open before each query.
 */
package galmevel.out;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 用于本地存储缓存所有的事件内容
 * 
 * 
 */
final class AnalyticsDatabase
{
	SQLiteDatabase database;

	private SQLiteOpenHelper openHelper;

	private final class AnalyticsDbOpenHelper extends SQLiteOpenHelper
	{
		AnalyticsDbOpenHelper(Context context)
		{
			super(context, "galmevel_analytics.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL("create table analytics_v3 "
					+ "(_id integer primary key autoincrement, "
					+ "event_id text not null, "
					+ "event_info text not null);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	}

	AnalyticsDatabase(Context context)
	{
		this.openHelper = new AnalyticsDbOpenHelper(context.getApplicationContext());
	}
	
	final void open(){
		database = openHelper.getWritableDatabase();
	}
}
