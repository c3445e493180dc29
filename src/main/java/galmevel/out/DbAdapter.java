/*
 * Owns the SQLite database behind the channel repository. DbHelper defines the schema of every
 * table, and the adapter keeps one writable connection to run the channel, favourite, play-history
 * and signature queries and updates. Query methods return cursors the caller must close, and
 * return null when the connection is closed or the query throws; update methods return true only
 * when at least one row changed. Favourite and play-history state are columns of the channels
 * table, with -1 marking a cleared value so the "> 0" filters leave it out. open() must run before
 * any other method, since each one dereferences the database field, and every method is
 * synchronized on the adapter.
 */
package galmevel.out;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import galmevel.base.Channel;

/**
 * 数据库操作类
 */
final class DbAdapter {

	/** 播放时间的默认数据库值 */
	public final static int DV_KEY_CNL_PLAY_TIME = -1;

	/** 频道默认排序的数据库键值 */
	public final static int DV_KEY_CNL_CHANNEL_ORDER = -2;
	
	/** 频道收藏标记的默认数据库键值 */
	public final static int DV_KEY_CNL_FLAG_FAV = -1;
	
	/** EPG节目保存的最大数量 */
	public final static int EPG_SAVEMAXCOUNT = 10;
	
	/** 数据库名称 */
	private final static String DB_NAME = "libGalmevel_fee.db";

	/**
	 * Every table here is dropped and recreated by onUpgrade, so a new table must be added to both
	 * onCreate and onUpgrade.
	 */
	private final static String DB_CONTENT_PROVIDERS_TABLE = "content_providers";
	private final static String DB_CHANNELS_TABLE = "channels";
	private final static String DB_INFORMATIONS_TABLE = "infomaiton";
	private final static String DB_SIGN_TABLE = "signs";
	private final static String DB_EPGINFO_TABLE = "epginfo";
	private final static String DB_URL_TABLE = "URLS";
	private final static String DB_CACHE_FILES_TABLE = "cache_files";
	private final static String DB_RESERVE_TABLE = "reserve";
	private final static String DB_CATEGORYFAVORITE_TABLE = "category_fav";
	private final static String DB_MYCOLUMN_TABLE = "mycolumn";
	private final static String DB_CLOUDRECORD_TABLE = "cloudrecord";
	
	/**
	 * The reserve, mycolumn and cloud record tables reuse the same key names such as video_id and
	 * columnid, each through its own constant.
	 */
	private final static String KEY_RESERVE_VID = "video_id";		// 视频ID
	private final static String KEY_RESERVE_VNAME = "video_name";	// 视频名称
	private final static String KEY_RESERVE_CPID = "cp_id";			// CP ID
	private final static String KEY_RESERVE_CPNAME = "cp_name";		// CP名称
	private final static String KEY_RESERVE_CNLTYPE = "cnl_type";	// 节目类型
	private final static String KEY_RESERVE_EPGNAME = "epg_name";	// EPG名称
	private final static String KEY_RESERVE_COLUMNID = "columnid";	// 栏目ID
	private final static String KEY_RESERVE_COLUMNNAME = "columnname";// 栏目名称
	private final static String KEY_RESERVE_CREATETIME = "createtime";// 创建时间
	private final static String KEY_RESERVE_STARTTIME = "starttime";// 开始时间
	private final static String KEY_RESERVE_ENDTIME = "endtime";// 结束时间

	private final static String KEY_MYCOLUMN_VID = "video_id";		// 视频ID
	private final static String KEY_MYCOLUMN_VNAME = "video_name";	// 视频名称
	private final static String KEY_MYCOLUMN_COLUMNID = "columnid";	// 栏目ID
	private final static String KEY_MYCOLUMN_COLUMNNAME = "columnname";// 栏目名称
	private final static String KEY_MYCOLUMN_EPGNAME = "epg_name";	// EPG名称
	private final static String KEY_MYCOLUMN_CREATETIME = "createtime";// 创建时间

	private final static String KEY_CLOUDRECORD_ID="cloudrecord_id";//云录制ID
	private final static String KEY_CLOUDRECORD_VID = "video_id";		// 视频ID
	private final static String KEY_CLOUDRECORD_VNAME = "video_name";	// 视频名称
	private final static String KEY_CLOUDRECORD_COLUMNID = "columnid";	// 栏目ID
	private final static String KEY_CLOUDRECORD_COLUMNNAME = "columnname";// 栏目名称
	private final static String KEY_CLOUDRECORD_EPGNAME = "epg_name";	// EPG名称
	private final static String KEY_CLOUDRECORD_STARTTIME = "starttime";// 开始时间
	private final static String KEY_CLOUDRECORD_ENDTIME = "endtime";// 结束时间
	private final static String KEY_CLOUDRECORD_PLAYURL = "playurl";// 播放地址URL
	private final static String KEY_CLOUDRECORD_RECORDSTATE = "recordstate";// 录制状态
	private final static String KEY_CLOUDRECORD_RECORDDURATION = "recordduration";// 录制时长
	private final static String KEY_CLOUDRECORD_CREATETIME = "createtime";// 创建时间

	private final static String KEY_CATEGORYFAVORITE_CATEGORYID = "categoryid";		// 分类ID
	private final static String KEY_CATEGORYFAVORITE_CATEGORYNAME = "categoryname";	// 分类名称
	private final static String KEY_CATEGORYFAVORITE_CATEGORYIMAGEURL = "category_image_url";// 分类图片
	private final static String KEY_CATEGORYFAVORITE_CREATETIME = "category_fav_createtime";// 创建时间

	/**
	 * Columns of the epginfo table; epg_cnl_id is the only one declared not null.
	 */
	private final static String KEY_EPGINFO_CNLID = "epg_cnl_id";
	private final static String KEY_EPGINFO_DATE = "epg_date";
	private final static String KEY_EPGINFO_DATE_LONG = "epg_date_long";
	private final static String KEY_EPGINFO_SAVE_FILE = "epg_savefile";

	/** 供应商：供应商ID */
	private final static String KEY_CP_CP_ID = "cp_id";

	/** 供应商：供应商名称 */
	private final static String KEY_CP_NAME = "cp_name";

	/** 供应商：供应商频道列表数据版本 */
	private final static String KEY_CP_VERSION = "cp_version";

	/** 供应商：供应商频道列表b版本 */
	private final static String KEY_CP_BVERSION = "cp_bversion";

	/** 供应商：供应商频道列表s版本 */
	private final static String KEY_CP_SVERSION = "cp_sversion";
	
	/** 供应商：供应商频道图标加载列表数据版本 */
	private final static String KEY_CP_LOADING_VERSION = "cp_loading_version";
	
	/** 频道：频道表ID */
	private final static String KEY_CNL_ROW_ID = "_id";

	/** 频道：频道ID */
	private final static String KEY_CNL_CNL_ID = "cnl_id";

	/** 频道：频道名称 */
	private final static String KEY_CNL_NAME = "cnl_name";

	/** 频道：频道列表数据版本 */
	private final static String KEY_CNL_VERSION = "cnl_version";

	/** 频道：频道列表b版本 */
	private final static String KEY_CNL_BVERSION = "cnl_bversion";

	/** 频道：频道列表s版本 */
	private final static String KEY_CNL_SVERSION = "cnl_sversion";
	
	/** 频道：频道图标加载列表数据版本 */
	private final static String KEY_CNL_LOADING_VERSION = "cnl_loading_version";
	
	/** 频道：频道图标加载地址 */
	private final static String KEY_CNL_LOADING_URL = "cnl_loading_url";
	
	/** 频道：频道类型 */
	private final static String KEY_CNL_TYPE = "cnl_type";

	/** 频道：频道价格(付费级别) */
	private final static String KEY_CNL_PRICE = "cnl_price";

	/** 频道：供应商ID */
	private final static String KEY_CNL_CP_ID = "cnl_cpid";

	/** 频道：供应商名称 */
	private final static String KEY_CNL_CP_NAME = "cnl_cpname";

	/** 频道：频道收藏标记 */
	private final static String KEY_CNL_FLAG_FAV = "cnl_flag_fav";

	/** 频道：频道最后播放时间 */
	private final static String KEY_CNL_PLAY_TIME = "cnl_play_time";

	/** 频道：最近一次频道的info的epg日期 */
	private final static String KEY_CNL_EPG_DATE = "cnl_epg_date";

	/** 频道：用户自定义频道顺序 */
	private final static String KEY_CNL_CHANNEL_ORDER = "cnl_channel_order";

	/** 频道：视频列表 */
	private final static String KEY_CNL_VIDEO_LIST = "cnl_video_list";

	/** 频道：频道来源 */
	private final static String KEY_CNL_SOURCE_LIST = "cnl_source";
	
	/** 频道：频道播放地址 */
	private final static String KEY_CNL_PLAY_URL = "cnl_play_url";

	/** 频道：频道图片地址 */
	private final static String KEY_URL_IMAGE_URL = "cnl_image_url";

	/** 视频：视频发布时间 */
	private final static String DB_CNL_PUBLISH_TIME = "cnl_publish_time";
	
	/** 频道：第三方标识 */
	private final static String DB_CNL_IDENTIFYING = "cnl_identifying";

	/** 收藏：收藏创建_时间 */
	private final static String KEY_FAV_CREATETIME = "fav_createtime";

	/** 表ID */
	private final static String KEY_ROW_ID = "_id";

	/** 用户：信息类型，即键 */
	private final static String KEY_TYPE = "info_key";

	/** 用户：信息内容 */
	private final static String KEY_VALUE = "info_value";

	/** 签名：用户ID */
	private final static String KEY_SIGN_USER = "sign_uid";

	/** 签名：视频ID */
	private final static String KEY_SIGN_VID = "sign_vid";

	/** 签名：视频名称 */
	private final static String KEY_SIGN_NAME = "sign_name";

	/** 签名：签名时间 */
	private final static String KEY_SIGN_DURATION = "sign_duration";

	/** 签名：签名串 */
	private final static String KEY_SIGN_SIGN = "sign_sign";

	/** 链接：零级链接的数据库键值 */
	private final static String KEY_URL_LEVEL_ZERO = "url_level_zero";
	
	/** 文件缓存的数据库键值 */
	private final static String KEY_CACHE_KEY = "key";
	private final static String KEY_CACHE_PATH = "path";
	private final static String KEY_CACHE_LASTACCESS = "last_accessed";
	
	private final static String[] cpColumns = new String[] {
			KEY_ROW_ID,
			KEY_CP_CP_ID,
			KEY_CP_NAME,
			KEY_CP_VERSION,
			KEY_CP_BVERSION,
			KEY_CP_SVERSION,
			KEY_CP_LOADING_VERSION
	};
	
	/**
	 * Projection for every channel query; ChannelRepository.toChannel reads columns from it by
	 * name, so any column it reads must be listed here and exist in the channels table.
	 */
	private final static String[] channelColumns = new String[] {
			KEY_CNL_ROW_ID,
			KEY_CNL_CNL_ID,
			KEY_CNL_NAME,
			KEY_CNL_VERSION,
			KEY_CNL_BVERSION,
			KEY_CNL_SVERSION,
			KEY_CNL_LOADING_VERSION,
			KEY_CNL_LOADING_URL,
			KEY_CNL_TYPE,
			KEY_CNL_PRICE,
			KEY_CNL_CP_ID,
			KEY_CNL_CP_NAME,
			KEY_CNL_FLAG_FAV,
			KEY_FAV_CREATETIME,
			KEY_CNL_EPG_DATE,
			KEY_CNL_CHANNEL_ORDER,
			KEY_CNL_PLAY_TIME,
			KEY_CNL_VIDEO_LIST,
			KEY_CNL_SOURCE_LIST,
			KEY_CNL_PLAY_URL,
			KEY_URL_IMAGE_URL,
			DB_CNL_PUBLISH_TIME,
			DB_CNL_IDENTIFYING
	};
	
	/**
	 * Projection for getSign; the repository reads the five sign columns by name.
	 */
	private final static String[] signColumns = new String[] {
			KEY_ROW_ID,
			KEY_SIGN_USER,
			KEY_SIGN_VID,
			KEY_SIGN_NAME,
			KEY_SIGN_DURATION,
			KEY_SIGN_SIGN
	};
	
	private final static String[] infoColumns = new String[] {
			KEY_ROW_ID,
			KEY_TYPE,
			KEY_VALUE
	};
	
	private final static String[] reserveColumns = new String[] {
			KEY_RESERVE_VID,
			KEY_RESERVE_VNAME,
			KEY_RESERVE_CPID,
			KEY_RESERVE_CPNAME,
			KEY_RESERVE_CNLTYPE,
			KEY_RESERVE_EPGNAME,
			KEY_RESERVE_COLUMNID,
			KEY_RESERVE_COLUMNNAME,
			KEY_RESERVE_STARTTIME,
			KEY_RESERVE_ENDTIME,
			KEY_RESERVE_CREATETIME
	};
	
	private final static String[] mycolumnColumns = new String[] {
			KEY_MYCOLUMN_VID,
			KEY_MYCOLUMN_VNAME,
			KEY_MYCOLUMN_COLUMNID,
			KEY_MYCOLUMN_COLUMNNAME,
			KEY_MYCOLUMN_EPGNAME,
			KEY_MYCOLUMN_CREATETIME
	};
	
	private final static String[] cloudrecordColumns = new String[] {
			KEY_CLOUDRECORD_ID,
			KEY_CLOUDRECORD_VID,
			KEY_CLOUDRECORD_VNAME,
			KEY_CLOUDRECORD_COLUMNID,
			KEY_CLOUDRECORD_COLUMNNAME,
			KEY_CLOUDRECORD_EPGNAME,
			KEY_CLOUDRECORD_STARTTIME,
			KEY_CLOUDRECORD_ENDTIME,
			KEY_CLOUDRECORD_PLAYURL,
			KEY_CLOUDRECORD_RECORDSTATE,
			KEY_CLOUDRECORD_RECORDDURATION,
			KEY_CLOUDRECORD_CREATETIME
	};
	
	private final static String[] cacheColumns = new String[] {
		KEY_CACHE_KEY, KEY_CACHE_PATH, KEY_CACHE_LASTACCESS
	};

	private final static String[] urlColumns = new String[] {
			KEY_ROW_ID,
			"url_cnl_id",
			KEY_URL_LEVEL_ZERO,
			"url_level_one",
			"url_level_two",
			"url_share_image"
	};
	
	private final static String[] categoryColumns = new String[] {
			KEY_CATEGORYFAVORITE_CATEGORYID,
			KEY_CATEGORYFAVORITE_CATEGORYNAME,
			KEY_CATEGORYFAVORITE_CATEGORYIMAGEURL,
			KEY_CATEGORYFAVORITE_CREATETIME
	};
	
	private String[] epgColumns = new String[] {
			KEY_EPGINFO_CNLID,
			KEY_EPGINFO_DATE,
			KEY_EPGINFO_DATE_LONG,
			KEY_EPGINFO_SAVE_FILE
	};

	/**
	 * Creates the schema on first open. On any version change it drops every table and recreates
	 * it, so all stored channels, favourites, signatures and cache rows are lost on upgrade.
	 */
	static final class DbHelper extends SQLiteOpenHelper {

		/** 数据库版本 */
		private final static int DATABASE_VERSION = 12;

		DbHelper(final Context context) {
			// Raising DATABASE_VERSION makes the next open run onUpgrade, which wipes the data.
			super(context, DB_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {
			// cp_name is declared not null, so a provider row without a name is rejected.
			db.execSQL("create table " + DB_CONTENT_PROVIDERS_TABLE
					+ " (" +
					KEY_ROW_ID + " integer primary key autoincrement, " +
					KEY_CP_CP_ID + " integer, " +
					KEY_CP_NAME + " text not null, " +
					KEY_CP_VERSION + " integer, " +
					KEY_CP_BVERSION + " integer, " +
					KEY_CP_SVERSION + " integer ," +
					KEY_CP_LOADING_VERSION + " integer" +
					");");
			
			// Favourite flag, favourite time, play time and custom order are per-channel columns
			// here rather than separate tables.
			db.execSQL("create table " + DB_CHANNELS_TABLE
					+ " (" +
					KEY_CNL_ROW_ID + " integer primary key autoincrement, " +
					KEY_CNL_CNL_ID + " integer, " +
					KEY_CNL_NAME + " text, " +
					KEY_CNL_VERSION + " integer, " +
					KEY_CNL_BVERSION + " integer, " +
					KEY_CNL_SVERSION + " integer, " +
					KEY_CNL_LOADING_VERSION + " integer, " +
					KEY_CNL_LOADING_URL + " text, " +
					KEY_CNL_TYPE + " integer, " +
					KEY_CNL_PRICE + " integer, " +
					KEY_CNL_CP_ID + " integer, " +
					KEY_CNL_CP_NAME + " text, " +
					KEY_CNL_FLAG_FAV + " integer , " +
					KEY_FAV_CREATETIME + " long, " +
					KEY_CNL_EPG_DATE + " text , " +
					KEY_CNL_PLAY_TIME + " long, " +
					KEY_CNL_VIDEO_LIST + " text, " +
					KEY_CNL_CHANNEL_ORDER + " integer, " +
					KEY_CNL_PLAY_URL + " text, " +
					DB_CNL_PUBLISH_TIME + " text, " +
					KEY_URL_IMAGE_URL + " text, " +
					KEY_CNL_SOURCE_LIST + " integer, " +
					DB_CNL_IDENTIFYING + " text " +
					");");
			
			// info_value is declared not null, so every key needs a value.
			db.execSQL("create table " + DB_INFORMATIONS_TABLE
					+ " (" +
					KEY_ROW_ID + " integer primary key autoincrement, " +
					KEY_TYPE + " text, " +
					KEY_VALUE + " text not null" +
					");");
			
			// sign_sign is declared not null; SQLite does not enforce the varchar lengths.
			db.execSQL("create table " + DB_SIGN_TABLE
					+ " (" +
					KEY_ROW_ID + " integer primary key autoincrement, " +
					KEY_SIGN_USER + " integer, " +
					KEY_SIGN_VID + " integer, " +
					KEY_SIGN_NAME + " varchar(64), " +
					KEY_SIGN_DURATION + " integer, " +
					KEY_SIGN_SIGN + " varchar(128) not null" +
					");");
			
			// The URL table's column names are written inline here and again in urlColumns, so
			// both must change together.
			db.execSQL("create table " + DB_URL_TABLE + " (" + KEY_ROW_ID
					+ " integer primary key autoincrement, " + "url_cnl_id"
					+ " integer ," + KEY_URL_LEVEL_ZERO + " text ,"
					+ "url_level_one" + " text ," + "url_level_two" + " text ,"
					+ "url_share_image" + " text )");
			
			db.execSQL(
					"create table " + DB_EPGINFO_TABLE
					+ " (" +
					KEY_ROW_ID + " integer primary key autoincrement, " +
					KEY_EPGINFO_CNLID + " integer not null, " +
					KEY_EPGINFO_DATE + " text, " +
					KEY_EPGINFO_DATE_LONG + " long, " +
					KEY_EPGINFO_SAVE_FILE + " text" +
					");");
			
			db.execSQL(
					"create table " + DB_CACHE_FILES_TABLE +
					" (" +
					KEY_ROW_ID + " integer primary key autoincrement, " +
					KEY_CACHE_KEY + " text, " +
					KEY_CACHE_PATH + " text, " +
					KEY_CACHE_LASTACCESS + " long" +
					" )");
			// The reserve, mycolumn and cloud record tables declare no _id column, so their rows
			// have only SQLite's implicit rowid.
			db.execSQL("create table " + DB_RESERVE_TABLE + " ("  + 
					KEY_RESERVE_VID + " integer not null, " +
					KEY_RESERVE_VNAME + " text, " +
					KEY_RESERVE_CPID + " integer, " +
					KEY_RESERVE_CPNAME + " text, " +
					KEY_RESERVE_CNLTYPE + " integer, " +
					KEY_RESERVE_EPGNAME + " text, " +
					KEY_RESERVE_COLUMNID + " integer, " +
					KEY_RESERVE_COLUMNNAME + " text, " +
					KEY_RESERVE_STARTTIME + " long, " +
					KEY_RESERVE_ENDTIME + " long, " +
					KEY_RESERVE_CREATETIME + " long " +
					");");
			db.execSQL("create table " + DB_MYCOLUMN_TABLE + " ("  + 
					KEY_MYCOLUMN_VID + " integer, " +
					KEY_MYCOLUMN_VNAME + " text, " +
					KEY_MYCOLUMN_COLUMNID + " integer, " +
					KEY_MYCOLUMN_COLUMNNAME + " text, " +
					KEY_MYCOLUMN_EPGNAME + " text, " +
					KEY_MYCOLUMN_CREATETIME + " long " +
					");");
			db.execSQL("create table " + DB_CLOUDRECORD_TABLE + " ("  + 
					KEY_CLOUDRECORD_ID + " integer, " +
					KEY_CLOUDRECORD_VID + " integer not null, " +
					KEY_CLOUDRECORD_VNAME + " text, " +
					KEY_CLOUDRECORD_COLUMNID + " integer, " +
					KEY_CLOUDRECORD_COLUMNNAME + " text, " +
					KEY_CLOUDRECORD_EPGNAME + " text, " +
					KEY_CLOUDRECORD_STARTTIME + " long, " +
					KEY_CLOUDRECORD_ENDTIME + " long, " +
					KEY_CLOUDRECORD_PLAYURL + " text, " +
					KEY_CLOUDRECORD_RECORDSTATE + " integer, " +
					KEY_CLOUDRECORD_RECORDDURATION + " long," +
					KEY_CLOUDRECORD_CREATETIME + " long " +
					");");
			db.execSQL("create table " + DB_CATEGORYFAVORITE_TABLE + " ("  + 
					KEY_ROW_ID + " integer primary key autoincrement, " +
					KEY_CATEGORYFAVORITE_CATEGORYID + " integer ," +
					KEY_CATEGORYFAVORITE_CATEGORYNAME + " text ," +
					KEY_CATEGORYFAVORITE_CATEGORYIMAGEURL + " text ," +
					KEY_CATEGORYFAVORITE_CREATETIME + " long " +
					")");

		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
				final int newVersion) {
			// The drop order does not matter, since no table declares foreign keys.
			db.execSQL("DROP TABLE IF EXISTS " + DB_CONTENT_PROVIDERS_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + DB_CHANNELS_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + DB_INFORMATIONS_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + DB_SIGN_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + DB_EPGINFO_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + DB_URL_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + DB_CACHE_FILES_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + DB_RESERVE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + DB_MYCOLUMN_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + DB_CLOUDRECORD_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + DB_CATEGORYFAVORITE_TABLE);
			// Recreates the current schema with every table empty.
			onCreate(db);
		}
	}

	private DbHelper dbHelper;
	private SQLiteDatabase database;
	private Context context;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public DbAdapter(final Context context) {
		this.context = context;
	}

	/**
	 * 打开数据库连接
	 * 
	 * @return DbAdapter实例
	 * @throws SQLException
	 */
	public synchronized DbAdapter open() throws SQLException {
		// getWritableDatabase runs onCreate or onUpgrade when the file is new or its version
		// differs, and throws SQLException if the database cannot be opened.
		dbHelper = new DbHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * 关闭数据库连接
	 */
	public synchronized void close() {
		// The context is dropped after closing; ChannelRepository creates a new adapter on each
		// init() rather than reopening this one.
		database.close();
		dbHelper.close();
		context = null;
	}

	public synchronized boolean deleteSign(final int vid, final int userId) {
		// True only when the connection is open and at least one signature row for this video and
		// user was deleted; the ids are ints, so they go into the where clause without quoting.
		return database.isOpen() &&
				(database.delete(DB_SIGN_TABLE, KEY_SIGN_VID + " = " + vid +
						" and " + KEY_SIGN_USER + " = " + userId, null) > 0);
	}
	
	/**
	 * 获取10条最近播放记录
	 * 
	 * @return 频道Cursor
	 */
	public synchronized Cursor getRecentChannels() {
		try {
			if (database.isOpen()) {
				// Returns distinct rows with a positive play time, newest first. The limit "0 ,
				// 10" means offset 0 and at most 10 rows, and reset rows hold -1, so they are
				// excluded.
				return database.query(
						true,
						DB_CHANNELS_TABLE,
						channelColumns,
						// where
						KEY_CNL_PLAY_TIME + " > 0 ",
						null,
						// group by
						null,
						// having
						null,
						// order by
						KEY_CNL_PLAY_TIME + " DESC ",
						// limit
						" 0 , 10");
			} else {
				return null;
			}
		}
		catch (final SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取最近播放的10条直播节目
	 */
	public synchronized Cursor getRecentLiveChannels() {

		try {
			if (database.isOpen()) {
				// Adds cnl_type = 0 to the recent filter, so channels of any other type never
				// appear here.
				return database.query(
						true,
						DB_CHANNELS_TABLE,
						channelColumns,
						// where
						KEY_CNL_PLAY_TIME + " > 0" +
								" and " + KEY_CNL_TYPE
								+ " = 0",
						null,
						// group by
						null,
						// having
						null,
						// order by
						KEY_CNL_PLAY_TIME + " DESC ",
						// limit
						" 0 , 10");
			} else {
				return null;
			}
		}
		catch (final SQLException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 获取某个视频的签名
	 */
	public synchronized Cursor getSign(final int videoId, final int userId) {
		try {
			if (database.isOpen()) {
				// May match several rows; the repository uses only the first.
				return database.query(
						true,
						DB_SIGN_TABLE,
						signColumns,
						// where
						KEY_SIGN_VID + " = " + videoId +
								" and " + KEY_SIGN_USER + " = " + userId,
						null, null, null, null, null);
			} else {
				return null;
			}
		}
		catch (final SQLException e) {
			Log.e("DBAdapter", "getRecordCNL:" + e);
			return null;
		}

	}

	/**
	 * 获取所有收藏频道列表
	 * 
	 * @return 收藏频道Cursor，不为空时要进行close操作
	 */
	public synchronized Cursor getFavChannels() {
		try {
			if (database.isOpen()) {
				// Any positive favourite flag counts, while removed favourites hold 0 and cleared
				// ones -1, so both are excluded. Ordered by newest favourite creation time first,
				// with no limit.
				return database.query(
						true,
						// table
						DB_CHANNELS_TABLE,
						// cols
						channelColumns,
						// where
						KEY_CNL_FLAG_FAV + " > 0 ",
						// rows
						null,
						// group
						null,
						// having
						null,
						// order by
						KEY_FAV_CREATETIME + " desc",
						// limit
						null);
			} else {
				return null;
			}
		}
		catch (final SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 取消频道收藏
	 * 
	 * @param channelId
	 *            频道ID
	 * @param cpId
	 *            供应商ID
	 * @return 是否成功
	 */
	public synchronized boolean removeFavorite(final int channelId,
			final int cpId) {
		// The id is written back to its own value, so only the flag and creation time change.
		// Example: calling it for channel 5 of provider 2 sets the flag and time to 0 and returns
		// true. A second call still matches the row and also returns true.
		final ContentValues args = new ContentValues();
		args.put(KEY_CNL_CNL_ID, channelId);
		args.put(KEY_CNL_FLAG_FAV, 0);
		args.put(KEY_FAV_CREATETIME, 0);
		return database.isOpen() &&
				database.update(DB_CHANNELS_TABLE, args, KEY_CNL_CNL_ID + " = "
						+ channelId + " and " + KEY_CNL_CP_ID + " = " + cpId, null) > 0;
	}

	/**
	 * Matches by channel id only, so rows with that id from different providers are all reset.
	 * Rows already at -1 or 0 are skipped, and if none match the method returns false.
	 */
	public synchronized boolean resetPlayTime(final Channel channel) {
		if (database.isOpen()) {
			final ContentValues args = new ContentValues();
			args.put(KEY_CNL_PLAY_TIME, DV_KEY_CNL_PLAY_TIME);
			return database.update(DB_CHANNELS_TABLE, args,
					KEY_CNL_CNL_ID + " = " + channel.id + " and "
							+ KEY_CNL_PLAY_TIME + " > 0 ",
					null) > 0;
		} else {
			return false;
		}
	}

	/**
	 * Sets every played channel back to -1; false when none had a positive play time.
	 */
	public synchronized boolean resetAllPlayTimes() {
		if (database.isOpen()) {
			final ContentValues args = new ContentValues();
			args.put(KEY_CNL_PLAY_TIME, DV_KEY_CNL_PLAY_TIME);
			return database.update(DB_CHANNELS_TABLE, args, KEY_CNL_PLAY_TIME
					+ " > 0 ", null) > 0;
		} else {
			return false;
		}
	}

	/**
	 * 取消所有频道收藏
	 * 
	 * @return 是否操作成功
	 */
	public synchronized boolean clearAllFavorites() {
		// Writes -1 rather than the 0 used by removeFavorite, and matches every flag above -1, so
		// rows already at 0 also become -1. The result is true whenever any row had a flag of 0 or
		// more.
		final ContentValues args = new ContentValues();
		args.put(KEY_CNL_FLAG_FAV, DV_KEY_CNL_FLAG_FAV);
		args.put(KEY_FAV_CREATETIME, 0);
		return database.isOpen() &&
				database.update(DB_CHANNELS_TABLE, args,
						KEY_CNL_FLAG_FAV + " > " + DV_KEY_CNL_FLAG_FAV + " ",
						null) > 0;
	}

}
