package galmevel.out;

import android.content.Context;

import java.util.Map;

/**
 * 数据分析的入口
 * 
 */
public final class Analytics
{
	private static RealAnalyticsTracker core;

	private static Object lock = new Object();

	/**
	 * Creates the shared tracker once, under the lock. Context is required only on that first
	 * call; after that a null context is accepted.
	 */
	private static void ensureCore(Context context)
	{
		synchronized (lock)
		{
			if (core == null)
			{
				if (context == null)
				{
					throw new IllegalStateException("Context can't be null !");
				}
				core = new RealAnalyticsTracker(context);
			}
		}
	}

	/**
	 * Runs under the class lock, as the log methods do, so a tracker is never dropped or destroyed
	 * while a log call uses it. After a release, the next log call builds a new tracker.
	 */
	public static synchronized void release()
	{
		if (core != null)
		{
			core.destroy();
			core = null;
		}
	}

	/**
	 * 记录事件
	 */
	public static synchronized void logEvent(Context context, String eventId,
			Map<String, String> params)
	{
		ensureCore(context);
		core.sendEvent(eventId, params);
	}

	/**
	 * 开始事件
	 */
	public static synchronized void logEventWithExtra(Context context, String eventId,
			Map<String, String> params, String extra )
	{
		ensureCore(context);
		core.onEventBegin(eventId, params, extra);
	}

	/**
	 * 结束事件
	 */
	public static synchronized void logEventEnd(Context context, String eventId, String extra )
	{
		ensureCore(context);
		core.onEventEnd(eventId, extra);
	}
	/**
	 * 增加事件属性
	 */
	public static synchronized void logStayEvent(Context context, String eventId,
			Map<String, String> params, String extra)
	{
		ensureCore(context);
		core.appendAttributes(eventId, params, extra);
	}
	
}
