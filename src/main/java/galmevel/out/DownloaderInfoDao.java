/*
 * Saves and reads download records in the downloaderInfo table through DownloaderDbHelper. insert
 * and update copy the same six fields from a FileDownloader. update, queryByUrl and deleteByUrl
 * match rows by url, and the two query methods hand back their Cursor still open for the caller to
 * read.
 */
package galmevel.out;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import galmevel.download.utils.FileDownloader;

public class DownloaderInfoDao {
	
	private static final String TAG = DownloaderInfoDao.class.getSimpleName();
	
	private DownloaderDbHelper dbHelper;
	
	public DownloaderInfoDao(Context context) {
		
		dbHelper = new DownloaderDbHelper(context);
	}
	
	public void insert(FileDownloader fileDownloader) {
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("imgUrl", fileDownloader.getImageUrl());
		values.put("name", fileDownloader.getName());
		values.put("storeDir", fileDownloader.getStoreDir());
		// The enum ordinal is stored, not its name, so reordering that enum's constants changes
		// what stored numbers mean.
		values.put("type", fileDownloader.getFileType().ordinal());
		values.put("url", fileDownloader.getUrl());
		values.put("id", fileDownloader.getId());
		
		long newRowId = db.insert("downloaderInfo", null, values);
		
		db.close();
	}
	
	public void update(FileDownloader fileDownloader) {
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("imgUrl", fileDownloader.getImageUrl());
		values.put("name", fileDownloader.getName());
		values.put("storeDir", fileDownloader.getStoreDir());
		values.put("type", fileDownloader.getFileType().ordinal());
		values.put("url", fileDownloader.getUrl());
		values.put("id", fileDownloader.getId());
		
		// Every row whose url matches is overwritten with these values; when none match, nothing
		// is inserted and zero rows change.
		long newRowId = db.update("downloaderInfo", values, "url = ?", new String[] {fileDownloader.getUrl()});
		
		db.close();
	}
	
	public Cursor queryByUrl(String url) {
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		// Passing null columns selects every column, including _id.
		Cursor cursor = db.query("downloaderInfo", null, "url = ?", new String[] {url}, null, null, null);
		
		return cursor;
	}
	
	public Cursor queryAll() {
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		Cursor cursor = db.query("downloaderInfo", null, null, null, null, null, null);
		
		return cursor;
	}
	
	public int deleteByUrl(String url) {
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		// Gives the number of rows removed, which is 0 when no row has this url.
		int rows = db.delete("downloaderInfo", "url = ?", new String[] {url});
		return rows;
	}
}
