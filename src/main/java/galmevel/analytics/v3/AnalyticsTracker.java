/*
 * Routes app lifecycle, custom and crash events from static calls to one shared
 * RealAnalyticsTracker. Every sender first calls ensureTracker with its Context, so the first call
 * needs a non-null Context, while later calls reuse the instance and may pass null. Start, update
 * and exception records are built here as maps keyed by EventConsts names before they are
 * reported.
 */
package galmevel.analytics.v3;

import android.content.Context;

import galmevel.out.RealAnalyticsTracker;
import galmevel.out.StackTraceFormatter;

import java.util.HashMap;
import java.util.Map;

/**
 * Static front for one shared RealAnalyticsTracker, which is created on first use and dropped by
 * close().
 */
public class AnalyticsTracker {
	private static RealAnalyticsTracker tracker;

	private static Object lock = new Object();

	/**
	 * Creation is guarded by lock, so concurrent first calls build only one tracker; a null
	 * Context throws IllegalStateException only while no tracker exists.
	 */
	private static void ensureTracker(Context context) {
		synchronized (lock) {
			if (tracker == null) {
				if (context != null) {
					tracker = new RealAnalyticsTracker(context);
				} else {
					throw new IllegalStateException("Context can't be null !");
				}
			}
		}
	}

	/**
	 * Runs without the lock; after close, the next sender builds a fresh tracker and so again
	 * needs a non-null Context.
	 */
	public static void close() {
		if (tracker != null) {
			tracker.destroy();
			tracker = null;
		}
	}

	public static void sendAppStart(final Context context) {
		ensureTracker(context);
		// Reads the static field once into a local, so every step below uses the same instance
		// even if close runs meanwhile.
		RealAnalyticsTracker t = tracker;
		// Both counters are incremented before anything is reported for this start.
		t.incrementPlayId();
		t.incrementDoid();
		Map<String, String> appStMap = new HashMap<String, String>();
		appStMap.put(EventConsts.START_TIME, t.startTime);
		// 应用启动日志
		t.report(EventConsts.APPLICATION_START, appStMap);

		// PushEngine keep alive.
		t.report(EventConsts.CUSTOM_EVENT, t.buildKeepAliveEvent(t.startTime));
		// setReferer runs last, after both start reports have been handed to the tracker.
		t.setReferer(EventConsts.PUSH_ENGINE_KEEP_ALIVE);
	}

	public static void sendAppExit(Context context) {
		ensureTracker(context);
		RealAnalyticsTracker t = tracker;
		t.reportExit();
	}

	public static void sendEvent(Context context, String eventName,
			Map<String, String> attributes) {
		ensureTracker(context);
		tracker.sendEvent(eventName, attributes);
	}

	public static void onEventBegin(Context context, String eventName,
			Map<String, String> attributes, String label) {
		ensureTracker(context);
		tracker.onEventBegin(eventName, attributes, label);
	}

	public static void onEventEnd(Context context, String eventName,
			String label) {
		ensureTracker(context);
		tracker.onEventEnd(eventName, label);
	}

	public static void appendAttributes(Context context, String eventName,
			Map<String, String> attributes, String label) {
		ensureTracker(context);
		tracker.appendAttributes(eventName, attributes, label);
	}

	public static void sendUpdate(final Context context, String preVersion) {
		ensureTracker(context);
		RealAnalyticsTracker t = tracker;
		Map<String, String> upMap = new HashMap<String, String>();
		upMap.put(EventConsts.PREVIOUS_VERSION, preVersion);
		t.report(EventConsts.UPDATE, upMap);
	}

	/**
	 * Unlike the three-argument form, this passes the message straight to reportCrash, with no
	 * stack trace and no map.
	 */
	public static void sendException(Context context, String msg) {
		ensureTracker(context);
		tracker.reportCrash(msg);
	}

	/**
	 * When an exception occurred, use this method to report the exception as
	 * a crash info event.
	 * 
	 * @param context
	 *            Application context.
	 * @param msg
	 *            Exception message.
	 * @param t
	 *            Exception to be sent.
	 */
	public static void sendException(Context context, String msg, Throwable t) {
		ensureTracker(context);
		Map<String, String> exMap = new HashMap<String, String>();
		// StackTraceFormatter combines the message and the throwable into one string, which is
		// stored under the exceptionMessage key of a crashInfo report.
		exMap.put(EventConsts.EXCEPTION_MESSAGE,
				StackTraceFormatter.format(msg, t));
		tracker.report(EventConsts.CRASH_INFO, exMap);
	}

}
