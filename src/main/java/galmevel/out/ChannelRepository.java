/*
 * Process-wide access to the local channel database. It is a lazily created singleton that owns
 * one DbAdapter between init() and release(), and turns the adapter's cursors into Channel lists
 * and SignInfo objects. Every public method is synchronized on the instance, so threads take turns
 * on the single adapter. Most methods return false or null when init() has not run or release()
 * has closed the adapter, and the list methods return null rather than an empty list when no row
 * matches. Cursors are closed here, so callers only receive plain objects.
 */
package galmevel.out;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import galmevel.base.Channel;
import galmevel.base.ChannelUrl;

import java.util.ArrayList;

/**
 * 数据库对象
 * <p>
 * <code>getInstance</code>静态方法获取实例，
 * 获取实例后需自行调用<code>init</code>初始化，
 * 并在合适时机调用<code>release</code>进行资源释放
 * </p>
 */
public class ChannelRepository
{	
	public final static int bufferSize = 64512;
	
	/** 单例实例对象 */
	private static volatile ChannelRepository instance;
	
	/** 频道数据库对象 */
	private DbAdapter dbAdapter;
	
	/** 数据库是否已打开 */
	private  boolean opened = false;
	
	public boolean loggingEnabled = false;

	/**
	 * 仅允许单实例的私有构造函数
	 */
	private ChannelRepository()
	{
	}

	/**
	 * 获取实例对象
	 * <p>
	 * 获取实例对象后需要进行初始化<code>init</code>，
	 * 并在合适的时机进行<code>release</code>
	 * </p>
	 * 
	 * @return 单例的实例对象
	 */
	public static ChannelRepository getInstance()
	{
		// Double-checked locking; because the field is volatile, a second thread never sees a
		// partly built instance.
		if (instance == null) {
			synchronized (ChannelRepository.class) {
				if (instance == null) {
					instance = new ChannelRepository();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 初始化该实例单例
	 * <p>
	 * 初始化当前实例时,需要自己负责同一实例的<code>release</code>调用
	 * </p>
	 */
	public synchronized void init(Context context) {
		// 打开业务数据库
		dbAdapter = new DbAdapter(context);
		// Opening may create or upgrade the schema through SQLiteOpenHelper, so the first init can
		// take noticeably longer.
		dbAdapter.open();
		opened = true;
	}
	
	/**
	 * 释放该实例单例
	 */
	public synchronized void release() {
		// A second call finds dbAdapter null and does nothing.
		if (dbAdapter != null) {
			dbAdapter.close();
			dbAdapter = null;
			opened = false;
		}
	}

	/**
	 * 取消频道收藏
	 * @param channel
	 */
	public synchronized boolean removeFavorite(final Channel channel) {
		if (channel == null || dbAdapter == null) {
			return false;
		}
		// Matches both the channel id and the provider id; false when no row was updated.
		return dbAdapter.removeFavorite(channel.id, channel.cpId);
	}
	
	/**
	 * 复位频道播放时间
	 * 
	 * @param channel
	 */
	public synchronized boolean resetPlayTime(final Channel channel) {
		// Has no null check, so init() must have run and release() not yet; only rows with a
		// positive play time are reset, matched by channel id alone.
		return dbAdapter.resetPlayTime(channel);
	}
	
	/**
	 * 清除所有频道播放时间,使其没有播放记录
	 */
	public synchronized boolean clearPlayTimes() {
		// Same precondition as resetPlayTime; returns false when no channel had a positive play
		// time.
		return dbAdapter.resetAllPlayTimes();
	}
	
	/**
	 * 清空所有收藏过的频道
	 */
	public synchronized void clearFavorites() {
		if (dbAdapter != null) {
			dbAdapter.clearAllFavorites();
		}
	}
	
	/**
	 * 获取所有频道的收藏列表
	 * 
	 * @return 频道列表，找不到返回null
	 */
	public synchronized ArrayList<Channel> getFavorites() {
		if (dbAdapter == null) {
			Log.e("galmevel.database.DBOperator", "getAllFAV illegal state");
			return null;
		}
		// Stays null when the cursor is null or empty, so callers see null rather than an empty
		// list.
		ArrayList<Channel> result = null;
		final Cursor cursor = dbAdapter.getFavChannels();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = new ArrayList<Channel>();
				while (!cursor.isAfterLast()) {
					// Rows arrive newest favourite first, ordered by the favourite creation time.
					result.add(toChannel(cursor));
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return result;
	}

	public synchronized boolean deleteSign(final int vid, final int userId) {
		if (dbAdapter == null) {
			return false;
		}
		return dbAdapter.deleteSign(vid, userId);
	}
	
	/**
	 * 获取某个视频的签名
	 */
	public synchronized SignInfo getSign(final int vid, final int userId) {
		if (dbAdapter == null) {
			return null;
		}
		
		SignInfo result = null;
		final Cursor cursor = dbAdapter.getSign(vid, userId);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = new SignInfo();
				// Only the first matching row is read; columns are looked up by name, so each must
				// be in the adapter's sign projection.
				result.videoId = cursor.getInt(cursor.getColumnIndex("sign_vid"));
				result.userId = cursor.getInt(cursor.getColumnIndex("sign_uid"));
				result.name = cursor.getString(cursor.getColumnIndex("sign_name"));
				result.duration = cursor.getLong(cursor.getColumnIndex("sign_duration"));
				result.sign = cursor.getString(cursor.getColumnIndex("sign_sign"));
			}
			cursor.close();
		}
		return result;
	}
	
	/**
	 * 获取最近播放的频道列表,最多10个频道
	 * 
	 * @return 频道列表
	 */
	public synchronized ArrayList<Channel> getRecentChannels() {
		if (dbAdapter == null) {
			return null;
		}
		ArrayList<Channel> result = null;
		final Cursor cursor = dbAdapter.getRecentChannels();
		// An exception while reading is printed and the rows read so far are returned; the finally
		// block closes the cursor either way.
		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					result = new ArrayList<Channel>();
					while (!cursor.isAfterLast()) {
						result.add(toChannel(cursor));
						
						cursor.moveToNext();
					}
				}
			}
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * Same as getRecentChannels but limited to channels of type 0.
	 */
	public synchronized ArrayList<Channel> getRecentLiveChannels() {
		if (dbAdapter == null) {
			return null;
		}
		ArrayList<Channel> result = null;
		final Cursor cursor = dbAdapter.getRecentLiveChannels();
		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					result = new ArrayList<Channel>();
					while (!cursor.isAfterLast()) {
						result.add(toChannel(cursor));
						
						cursor.moveToNext();
					}
				}
			}
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * Builds a Channel from the cursor's current row; every column read here must be in the
	 * adapter's channel projection, or getColumnIndex returns -1.
	 */
	private static Channel toChannel(final Cursor cursor) {
		final int source = cursor.getInt(cursor.getColumnIndex("cnl_source"));
		final Channel result = new Channel(source);
		
		result.id = cursor.getInt(cursor.getColumnIndex("cnl_id"));
		
		result.name = cursor.getString(cursor.getColumnIndex("cnl_name"));
		result.version = cursor.getInt(cursor.getColumnIndex("cnl_version"));
		result.bversion = cursor.getInt(cursor.getColumnIndex("cnl_bversion"));
		result.sversion = cursor.getInt(cursor.getColumnIndex("cnl_sversion"));
		result.loadingVersion = cursor.getInt(cursor.getColumnIndex("cnl_loading_version"));
		
		result.type = cursor.getInt(cursor.getColumnIndex("cnl_type"));
		result.price = cursor.getInt(cursor.getColumnIndex("cnl_price"));
		result.cpId = cursor.getInt(cursor.getColumnIndex("cnl_cpid"));
		result.cpName = cursor.getString(cursor.getColumnIndex("cnl_cpname"));
		
		result.fav = cursor.getInt(cursor.getColumnIndex("cnl_flag_fav"));
		result.epg_date = cursor.getString(cursor.getColumnIndex("cnl_epg_date"));
		
		result.videolist = cursor.getString(cursor.getColumnIndex("cnl_video_list"));
		
		result.publish_time = cursor.getLong(cursor.getColumnIndex("cnl_publish_time"));
		
		result.loadingURL = cursor.getString(cursor.getColumnIndex("cnl_loading_url"));
		result.imageURL = cursor.getString(cursor.getColumnIndex("cnl_image_url"));
		
		result.thirdIdentify = cursor.getString(cursor.getColumnIndex("cnl_identifying"));
		
		if (result.loadingURL != null && result.loadingVersion > 0) {
			final int start = result.loadingURL.lastIndexOf('/') + 1;
			result.loadingImgName = result.loadingURL.substring(start);
		}
		
		final String url = cursor.getString(cursor.getColumnIndex("cnl_play_url"));
		// channelUrl stays unset when the row has no play URL.
		if (url != null) {
			result.channelUrl = new ChannelUrl();
			result.channelUrl.url = url;
		}
		
		return result;
	}
}
