/*
 * Reads ad records from a local SQLite database for loading, startup and third-party platform ads.
 * A lazily created singleton holds the database handle. Every query first checks that the handle
 * is non-null and open, and otherwise returns null without querying. Loading ads are matched to a
 * video by reading all of adloadingtable and splitting each row's comma-separated videoids with
 * splitIds. Each query closes its cursor before returning.
 */
package galmevel.out;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * 本地广告数据库的查询
 */
public class AdDataOperator {
	private SQLiteDatabase database;
	/**
	 * volatile so that the double-checked locking in getInstance hands other threads a fully built
	 * instance.
	 */
	private static volatile AdDataOperator mInstance;

	public static AdDataOperator getInstance() {
		if (mInstance == null) {
			synchronized (AdDataOperator.class) {
				// Checked again inside the lock because another thread may have created the
				// instance between the first check and taking the lock.
				if (mInstance == null) {
					mInstance = new AdDataOperator();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Splits on commas with no trimming, so "12,34" yields "12" and "34", while "12, 34" yields "
	 * 34", which does not equal "34"; a null argument throws NullPointerException.
	 */
	public static ArrayList<String> splitIds(String cpids) {
		ArrayList<String> cpidsList = new ArrayList<String>();
		String[] strArr = cpids.split(",");
		for (int i = 0; i < strArr.length; i++) {
			cpidsList.add(strArr[i]);
		}
		return cpidsList;
	}
	/**
	 * 通过CPID查询adPlatform
	 * 缺省返回DOPOOL
	 * 
	 */
	public synchronized final String getAdPlatform(String videoid){
		// Stays null when the database is unavailable, so callers see null rather than the
		// "GALMEVEL" default in that case.
		String adPlatform = null;
		if(database != null && database.isOpen()){
			// The videoid argument is bound to the cpid column; only the first matching row's
			// adplatform is read, and no match gives "GALMEVEL".
			Cursor cursor = database.rawQuery("select * from adthirdplatformtable where cpid = ?",
					new String[] { String.valueOf(videoid) });
			if(cursor.getCount()<=0){
				Log.e("AdDataOperator", "查询all redloop广告出错！返回cursor为null");
				adPlatform = "GALMEVEL";
			}else{
				if(cursor.moveToNext()){
					adPlatform = cursor.getString(cursor.getColumnIndex("adplatform"));
				}else{
					adPlatform = "GALMEVEL";
				}
			}
			cursor.close();
		}
		return adPlatform;
	}

	/**
	 * 获取启动广告
	 * 
	 */
	public final AdRecord getAdStarting(){
		// Remains null when the database is closed or the table is empty.
		AdRecord adRecord = null;
		if (database != null && database.isOpen()) {
			Cursor cursor = database.rawQuery(
					"select * from adstartingtable", null);
			if (cursor.getCount() <= 0) {
				Log.e("AdDataOperator", "getAdStarting 查询广告出错！返回cursor为null");
			} else {
				// Every row is read into the list but only the first is returned, so the result is
				// the first row in SQLite's scan order.
				ArrayList<AdRecord> arrayList = new ArrayList<AdRecord>(
						cursor.getCount());
				while (cursor.moveToNext()) {
					// 添加到Arraylist
					AdRecord adRecord0 = new AdRecord();
					adRecord0.videoIds = cursor.getString(cursor
							.getColumnIndex("videoids"));
					adRecord0.iconUrl = cursor.getString(cursor
							.getColumnIndex("icon"));
					adRecord0.name = cursor.getString(cursor
							.getColumnIndex("name"));
					adRecord0.locationUrl = cursor.getString(cursor
							.getColumnIndex("location"));
					adRecord0.loadingPosition = cursor.getInt(cursor
							.getColumnIndex("loadingposition"));
					adRecord0.statisticUrl = cursor.getString(cursor
							.getColumnIndex("statisturl"));
					adRecord0.thirdClick = cursor.getString(cursor
							.getColumnIndex("THIRDCLICK"));
					adRecord0.thirdSta = cursor.getString(cursor
							.getColumnIndex("THIRDSTA"));
					adRecord0.params = cursor.getString(cursor
							.getColumnIndex("params"));
					adRecord0.duration = cursor.getInt(cursor
							.getColumnIndex("duration"));
					adRecord0.endTime = cursor.getLong(cursor
							.getColumnIndex("endtime"));
					arrayList.add(adRecord0);
				}
				if(arrayList.size()>0){
					adRecord = arrayList.get(0);
				}
			}
			cursor.close();
		}else{
			String message = "getAdStarting database: "+database;
		}
		return adRecord;
	}

	/**
	 * 按平台获取广告
	 * 
	 */
	public final AdRecord getAdChinaData(String adPlatform){
		AdRecord adRecord = null;
		if (database != null && database.isOpen()) {
			Cursor cursor = database.rawQuery(
					"select * from otheradloadingtable where platform = ?",
					new String[] { String.valueOf(adPlatform) });
			if (cursor.getCount() <= 0) {
				Log.e("AdDataOperator", "getAdChinaData 查询广告出错！返回cursor为null");
			} else {
				// Each row replaces the previous record, so with several rows for one platform the
				// last row read is returned. Only videoIds, statisticUrl and params come from the
				// table, and platform echoes the argument.
				while (cursor.moveToNext()) {
					adRecord = new AdRecord();
					adRecord.videoIds = cursor.getString(cursor
							.getColumnIndex("videoids"));
					adRecord.statisticUrl = cursor.getString(cursor
							.getColumnIndex("statisturl"));
					adRecord.params = cursor.getString(cursor
							.getColumnIndex("params"));
					adRecord.platform = adPlatform;
				}
			}
			cursor.close();
		}else{
			String message = "getAdChinaData database: "+database;
		}
		return adRecord;
	}
	
	/**
	 * 通过videoid查询loading广告
	 */
	public final AdRecord getLoadingAdById(int videoid)
			throws NullPointerException {
		// Null here means the database was unavailable or adloadingtable had no rows.
		ArrayList<AdRecord> arrayList = getAllLoadingAds();
		if (arrayList == null) {
			return null;
		}
		AdRecord adRecord = null;
		if (arrayList != null && arrayList.size() > 0) {
			for (int i = 0; i < arrayList.size(); i++) {
				// The id is compared as its decimal string, so 34 matches a record whose videoids
				// is "12,34". A null videoids column makes splitIds throw NullPointerException,
				// which reaches the caller.
				if (splitIds(arrayList.get(i).videoIds).contains(String
						.valueOf(videoid))) {
					adRecord = arrayList.get(i);
					// The first match in row order wins because of the break, and it is tagged
					// with the requested id.
					adRecord.videoId = videoid;
					String message = "loading返回对象id为" + adRecord.toString();
					break;
				}
			}
		} else {
			Log.e("AdDataOperator", "loading返回对象null");
		}
		return adRecord;
	}


	/**
	 * Synchronized like getAdPlatform, so the two cannot run at the same time on one operator.
	 * Returns null for no rows or a closed database, and otherwise the rows read.
	 */
	private synchronized ArrayList<AdRecord> getAllLoadingAds() {
		ArrayList<AdRecord> arrayList = null;
		if (database != null && database.isOpen()) {
			Cursor cursor = database.rawQuery("select * from adloadingtable",
					null);
			if (cursor.getCount() <= 0) {
				Log.e("AdDataOperator", "查询all AdLoading广告出错！返回cursor为null");
				cursor.close();
			} else {
				if (cursor != null) {
					arrayList = new ArrayList<AdRecord>(cursor.getCount());
					try {
						while (cursor.moveToNext()) {
							// 添加到Arraylist
							AdRecord adRecord0 = new AdRecord();
							adRecord0.videoIds = cursor.getString(cursor
									.getColumnIndex("videoids"));
							adRecord0.iconUrl = cursor.getString(cursor
									.getColumnIndex("icon"));
							adRecord0.name = cursor.getString(cursor
									.getColumnIndex("name"));
							adRecord0.locationUrl = cursor.getString(cursor
									.getColumnIndex("location"));
							adRecord0.loadingPosition = cursor.getInt(cursor
									.getColumnIndex("loadingposition"));
							adRecord0.statisticUrl = cursor.getString(cursor
									.getColumnIndex("statisturl"));
							adRecord0.thirdClick = cursor.getString(cursor
									.getColumnIndex("THIRDCLICK"));
							adRecord0.thirdSta = cursor.getString(cursor
									.getColumnIndex("THIRDSTA"));
							adRecord0.params = cursor.getString(cursor
									.getColumnIndex("params"));
							adRecord0.duration = cursor.getInt(cursor
									.getColumnIndex("duration"));
							adRecord0.endTime = cursor.getLong(cursor
									.getColumnIndex("endtime"));
							arrayList.add(adRecord0);
						}
					} catch (Exception e) {
						// A failure on any row stops reading; records added before it stay in the
						// returned list.
						Log.e("AdDataOpeator", "Error Read AllAdLoading!!");
					}
				}
				cursor.close();
			}
		}
		return arrayList;
	}

}
