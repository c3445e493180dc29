/*
 * Background thread that stores analytics events in SQLite and deletes them once EventFilter
 * reports them. getInstance starts the thread on first use, and enqueue adds work. run drains the
 * queue, inserts new events and reports according to reportMode. When idle and online it refills
 * the queue from stored rows, then waits on its own monitor until enqueue or a reconnect broadcast
 * notifies it. After stopRunning, the loop exits once the queue is empty, and run closes the
 * database, unregisters the receiver and clears the singleton.
 */
package galmevel.out;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 事件缓存与上传线程
 * 
 */
final class EventUploader extends Thread
{
	// 存储event_id和event_info
	private AnalyticsDatabase database;
	private Context appContext;
	private EventFilter eventFilter;
	private static EventUploader instance;
	/**
	 * "rt" reports whenever connected, "in" once reportInterval milliseconds have passed since the
	 * last report, and "as" only while this thread has made no report.
	 */
	private String reportMode = "rt";// rt:实时,in:间隔,as:启动
	private long lastReportTime = 0;
	private int reportInterval = 0;
	private LinkedBlockingQueue<Map<String, String>> pendingParams = new LinkedBlockingQueue<Map<String, String>>();
	private LinkedBlockingQueue<AnalyticsEvent> pendingEvents = new LinkedBlockingQueue<AnalyticsEvent>();
	private boolean running = false;
	// 是否链接可用
	public boolean connected;
	private NetworkChangeReceiver connectivityReceiver;

	private final class NetworkChangeReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			Bundle extras = intent.getExtras();
			if (extras != null)
			{
				// EXTRA_NO_CONNECTIVITY is true when the device has lost all connectivity, so its
				// negation is the new connected state.
				EventUploader.this.connected = (!extras
						.getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY));
				// Only a regained connection wakes the loop; losing it needs no wake-up.
				if ((EventUploader.this.connected)
						&& (EventUploader.instance != null))
					synchronized (EventUploader.instance)
					{
						EventUploader.instance.notifyAll();
					}
			}
		}
	}

	private EventUploader(Context context)
	{
		this.appContext = context.getApplicationContext();
		this.database = new AnalyticsDatabase(context);
		// 打开数据库
		this.database.open();
		this.eventFilter = new EventFilter();
		NetworkInfo networkInfo = ((ConnectivityManager) this.appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		this.connected = ((networkInfo != null) && (networkInfo
				.isConnected()));
		this.connectivityReceiver = new NetworkChangeReceiver();
		// Registered on the application context and unregistered at the end of run.
		this.appContext.registerReceiver(this.connectivityReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * EventUploader的实例
	 */
	public static EventUploader getInstance(Context context)
	{
		// Not synchronized, so first calls from two threads must not overlap. An existing instance
		// is marked running again, which keeps its loop alive if stopRunning was called but the
		// loop has not yet exited.
		if (instance == null)
		{
			instance = new EventUploader(context);
			instance.start();
		} else
		{
			instance.running = true;
		}
		return instance;
	}

	public final LinkedBlockingQueue<Map<String, String>> getPendingParams()
	{
		return this.pendingParams;
	}

	/**
	 * 添加待处理事件
	 */
	public final void enqueue(AnalyticsEvent event)
	{
		if (this.pendingEvents != null)
			this.pendingEvents.add(event);
		synchronized (this)
		{
			notifyAll();
		}
	}
	/**
	 * 读取缓存的eventInfo
	 */
	private List<AnalyticsEvent> loadStoredEvents()
	{
		AnalyticsDatabase analyticsDatabase = this.database;
		List<AnalyticsEvent> list = new ArrayList<AnalyticsEvent>();
		if ((analyticsDatabase.database == null)
				|| (!analyticsDatabase.database.isOpen()))
			analyticsDatabase.open();
		// Reads at most two stored rows per refill.
		Cursor cursor = analyticsDatabase.database.rawQuery(
				"select * from analytics_v3 limit 0,2", null);
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				AnalyticsEvent event = new AnalyticsEvent();
				event.eventId = cursor.getString(cursor
						.getColumnIndex("event_id"));
				event.eventInfo = cursor.getString(cursor
						.getColumnIndex("event_info"));
				event.stored = true;
				list.add(event);
			}
			cursor.close();
		}
		return list;
	}
	/**
	 * 线程启动
	 */
	@Override
	public final void run()
	{
		super.run();
		int unreportedCount = 0;
		this.running = true;
		while (true)
		{
			if (!this.pendingEvents.isEmpty())
			{
				AnalyticsEvent tempEvent = this.pendingEvents.poll();
				if (!tempEvent.stored)
				{
					AnalyticsDatabase tempDatabase = this.database;
					ContentValues tempValues = new ContentValues();
					tempValues.put("event_id", tempEvent.eventId);
					tempValues.put("event_info", tempEvent.eventInfo);
					if ((tempDatabase.database == null)
							|| (!tempDatabase.database.isOpen()))
					{
						tempDatabase.open();
					}
					tempDatabase.database.insert("analytics_v3", null, tempValues);
				}
				long l = System.currentTimeMillis();
				// For "in", the first event qualifies because lastReportTime starts at 0; for
				// "as", setting lastReportTime below stops all later reports.
				if (((this.reportMode.equals("rt")) && (this.connected))
						|| ((this.reportMode.equals("in")) && (l
								- this.lastReportTime > this.reportInterval))
						|| ((this.reportMode.equals("as")) && (this.lastReportTime <= 0L)))
				{
					this.lastReportTime  = l;
					// Deletion is by event_id, so every stored row sharing that id is removed; a
					// failed report keeps the row and raises unreportedCount.
					if(EventFilter.isReported(tempEvent.eventInfo)){
						AnalyticsDatabase deleteDatabase = this.database;
						if ((deleteDatabase.database == null) || (!deleteDatabase.database.isOpen()))
							deleteDatabase.open();
						deleteDatabase.database.delete("analytics_v3",
								"event_id = ?", new String[] { String.valueOf(tempEvent.eventId) });
						unreportedCount = 0;
					}else{
						unreportedCount++;
					}
				}
			}
			// After four failed reports in a row, stored rows are not reloaded until the thread
			// next wakes from wait, which resets the count; this stops the same rows being retried
			// without pause.
			if ((this.pendingEvents.isEmpty()) && (this.connected) && (unreportedCount < 4))
			{
				List<AnalyticsEvent> storedEvents = loadStoredEvents();
				if ((storedEvents != null) && (!storedEvents.isEmpty()))
				{
					Iterator iterator = storedEvents.iterator();
					while (iterator.hasNext())
					{
						AnalyticsEvent storedEvent = (AnalyticsEvent) iterator
								.next();
						if (storedEvent != null)
							this.pendingEvents.add(storedEvent);
					}
				}
			}
			if (!this.pendingEvents.isEmpty())
				continue;
			if (this.running)
			{
				synchronized (this)
				{
					try
					{
						// Waits with no timeout. Only enqueue or a regained connection wakes it. The
						// queue is checked again under the monitor that enqueue notifies on, so an
						// event added since the check above is taken without waiting.
						if (this.pendingEvents.isEmpty())
						{
							wait();
							unreportedCount = 0;
						}
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				continue;
			}
			// Reached only when the queue is empty and running is false.
			break;
		}
		// Queues are cleared, the receiver is unregistered, the database is closed and instance is
		// cleared, so the next getInstance builds a fresh thread.
		this.pendingParams = null;
		this.pendingEvents = null;
		this.appContext.unregisterReceiver(this.connectivityReceiver);
		AnalyticsDatabase closingDatabase = this.database;
		closingDatabase.database.close();
		closingDatabase.database = null;
		this.database = null;
		instance = null;
	}

	/**
	 * A thread blocked in wait keeps waiting until enqueue or a reconnect wakes it; the loop then
	 * exits once the queue is empty.
	 */
	public final void stopRunning()
	{
		this.running = false;
	}
}
