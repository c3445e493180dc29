/*
 * Builds analytics events and hands them to EventUploader's queue. Each report merges the event's
 * own fields with the per-device and per-session fields held in Params, and most entry points
 * first bump two counters: play_id, which restarts with every instance, and doid, which is kept in
 * shared preferences. Timed events are paired through the uploader's pending queue: onEventBegin
 * stores a record, and onEventEnd turns the first matching record into an event. A repeating alarm
 * drives keep-alive events through an inner receiver, and uncaught exceptions go to CrashHandler.
 * The referer field carries the previous custom event's id into the next event.
 */
package galmevel.out;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import galmevel.analytics.v3.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Collects analytics events and passes them to the event uploader.
 */

public final class RealAnalyticsTracker {

    /**
     * Holds the persisted doid counter and first-start time; the same file is read in the
     * constructor and written by incrementDoid.
     */
    private static final String PREFS_NAME = "shared_preferences_data_statistics";
    /**
     * incrementDoid writes under this key, while the constructor reads the same name as a literal
     * string, so the two must stay equal.
     */
    private static final String KEY_DOID = "doid";
    private static final String KEY_FTIME = "ftime";
    private static final String OS = "Android";
    /**
     * This action string is used both in the receiver's IntentFilter and in the alarm's Intent, so
     * one constant keeps them matched.
     */
    private static final String ACTION_REPORT_KEEP_ALIVE = "galmevel.intent.action.REPORT_KEEP_ALIVE";
    private static final String CUSTOM_EVENT_ACTION_TYPE = "custom_event";
    private static final String CRASH_ACTION_TYPE = "crashInfo";
    private static final String KEEP_ALIVE_EVENT_ID = "pushengine_keepalive";
    // 8 hours
    private static final long KEEP_ALIVE_INTERVAL = 28800000L;

    /**
     * publicly visible information of each data report
     */
    static final class Params {
        /**
         * Every access is synchronized on this Params instance, so counters and referer can be
         * updated from the alarm receiver and from caller threads.
         */
        private Map<String, String> data = new HashMap<String, String>();

        private Params() {
        }

        public final synchronized void put(String key, String value) {
            data.put(key, value);
        }

        public final synchronized String get(String key) {
            String value = data.get(key);
            // An empty key gives "none"; any other key gives its stored value, which is null for a
            // key never put.
            return TextUtils.isEmpty(key) ? "none" : value;
        }

        public final synchronized Map<String, String> getParams() {
            // Returns a copy, so callers can merge it into their own maps without holding the lock
            // or changing shared state.
            Map<String, String> params = new HashMap<String, String>(data);
            return params;
        }
    }

    private Context context;
    public StackTraceFormatter stackTraceFormatter;
    private Params params;
    /**
     * Set once at construction, and reportExit measures the session length from it.
     */
    public String startTime;
    private EventUploader eventStore;
    private PendingIntent pendingIntent;
    private AlarmManager alarmManager;
    private KeepAliveReceiver keepAliveReceiver;
    private LinkedBlockingQueue<Map<String, String>> userInfoQueue;

    /**
     * Installs the crash handler, seeds the common report fields, registers the keep-alive
     * receiver and schedules its alarm; destroy() undoes the receiver, the alarm and the uploader.
     */
    public RealAnalyticsTracker(Context context) {
        // One timestamp feeds both startTime and the first alarm time, so the two agree.
        long currentTime = System.currentTimeMillis();
        startTime = Utils.formatTime(currentTime);

        this.context = context;

        // setup exception collector
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Replaces the process-wide default handler; the previous handler is handed to
        // CrashHandler rather than dropped.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, defaultHandler));
        stackTraceFormatter = new StackTraceFormatter();

        eventStore = EventUploader.getInstance(context);
        // This queue belongs to the uploader; onEventBegin adds to it and onEventEnd removes from
        // it.
        userInfoQueue = eventStore.getPendingParams();

        // initialize the parameters of this statistic report
        params = new Params();
        // New for every tracker instance, so each start gets its own Login_ID.
        String seed = Utils.getCurrentTime() + Utils.getRandom();
        params.put("Login_ID", seed);
        // play_id restarts at 0 with each instance and is never persisted.
        params.put("play_id", String.valueOf(0));
        // do not persist until the first event where doid is updated
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to "0" on first run; incrementDoid writes it back after every counted event.
        params.put("doid", sp.getString("doid", "0"));
        // Device and app fields are read once here and reused for every event until a new tracker
        // is built.
        params.put("marketid", Utils.getMarketId(context));
        params.put("app_v", Utils.getAppVersion(context));
        params.put("userid", Utils.getUUID(context));
        params.put("operation_system", OS);
        params.put("os_version", Utils.getOsVersion());
        params.put("Manufacturer", Utils.getManufacturer());
        params.put("device_type", Utils.getDeviceType());
        params.put("resolution", Utils.getResolution(context));
        params.put("mac", Utils.getLocalMacAddress(context));
        params.put("imei", Utils.getImei(context));
        params.put("referer", "none");  // first referer
        // time of the first start, stored once
        String firstTime = sp.getString(KEY_FTIME, null);
        // ftime is written only once. If no time string is available, "none" is reported and
        // nothing is stored, so the next start tries again.
        if (firstTime == null) {
            firstTime = Utils.getCurrentTimeMillisecond();
            if (TextUtils.isEmpty(firstTime)) {
                firstTime = "none";
            } else {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(KEY_FTIME, firstTime);
                editor.commit();
            }
        }
        // The stored ftime is sent with every event, so it always marks the first start recorded
        // in preferences.
        params.put("ftime", firstTime);
        params.put("appkey", Utils.getAppKey(context));

        keepAliveReceiver = new KeepAliveReceiver();
        context.registerReceiver(keepAliveReceiver, new IntentFilter(ACTION_REPORT_KEEP_ALIVE));
        // Request code 0 with an equal Intent maps to the same PendingIntent, so cancel() in
        // destroy() stops the alarm set here.
        pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_REPORT_KEEP_ALIVE), PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // First fires 8 hours after construction, then every 8 hours; RTC_WAKEUP wakes the device
        // to deliver it.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, currentTime + KEEP_ALIVE_INTERVAL, KEEP_ALIVE_INTERVAL, pendingIntent);
    }

    public final void incrementPlayId() {
        String playId = params.get("play_id");
        // The stored value must parse as an int or parseInt throws NumberFormatException; for
        // example "4" becomes "5".
        params.put("play_id", String.valueOf(Integer.parseInt(playId) + 1));
    }

    public final void incrementDoid() {
        // Example: a stored "41" becomes "42" both in memory and in preferences. A stored value
        // that is not a number makes parseInt throw before anything is written.
        String doid = params.get("doid");
        params.put("doid", String.valueOf(Integer.parseInt(doid) + 1));
        // commit() writes synchronously, so the counter survives a restart even if the process
        // dies right after.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_DOID, params.get("doid"));
        editor.commit();
    }

    public final void setReferer(String referer) {
        params.put("referer", referer);
    }

    public final void reportExit() {
        // Counters are bumped before report(), so the exit event carries the new play_id and doid.
        incrementPlayId();
        incrementDoid();

        String exitTime = Utils.getCurrentTimeMillisecond();
        Map<String, String> exit = new HashMap<String, String>();
        exit.put("startdt", startTime);
        exit.put("stopdt", exitTime);
        exit.put("length", Utils.getTimeLength(startTime, exitTime));
        // report() keeps this startdt because the map already has that key.
        report("exit", exit);
    }

    /**
     * custom events from developers
     * Keepalive is a special case of custom event
     */
    public final void sendEvent(String eventId, Map<String, String> properties) {
        // An empty id throws before any counter changes.
        if (TextUtils.isEmpty(eventId)) {
            throw new IllegalStateException("sendEvent requires eventId to be set");
        }
        incrementPlayId();
        incrementDoid();

        Map<String, String> data = new HashMap<String, String>();
        data.put("startdt", Utils.getCurrentTimeMillisecond());
        data.put("eventid", eventId);
        data.put("attribute", Utils.convertMapToString(properties));

        // The map holds startdt, eventid and attribute; report() adds the action type, the network
        // and language fields, and the common params.
        report(CUSTOM_EVENT_ACTION_TYPE, data);
        // The referer is set after report(), so this event carries the previous referer and the
        // next event gets this id.
        setReferer(eventId);
    }

    /**
     * Merges attributes into every queued begin record whose eventid and flag both match. A null
     * flag matches "none", as onEventBegin stores it.
     */
    public final void appendAttributes(String eventId, Map<String, String> attributes, String flag) {
        if (TextUtils.isEmpty(eventId)) {
            throw new IllegalStateException("appendAttributes requires eventId to be set");
        }
        if(!userInfoQueue.isEmpty()) {
            // LinkedBlockingQueue's iterator is weakly consistent, so records that other threads
            // add or remove during this loop do not cause an exception.
            for (Map<String, String> mapCache : userInfoQueue) {
                // Every matching record is updated, not only the first one as in onEventEnd.
                if (mapCache.get("eventid").equals(eventId) && mapCache.get("flag").equals(flag == null ? "none" : flag)) {
                    StringBuilder newString = new StringBuilder();
                    String strCache = mapCache.get("attribute");
                    String strNew = Utils.convertMapToString(attributes);
                    if (strNew != null) {
                        // Plain string splice: "{a=1}" and "{b=2}" give "{a=1,b=2}". Every "}" in
                        // the cached text and every "{" in the new text is replaced, including any
                        // inside values.
                        strCache = strCache.replace("}", ",");
                        strNew = strNew.replace("{", "");
                        newString.append(strCache).append(strNew);
                        // The record is changed in place inside the queue, so the merged
                        // attributes travel with it to onEventEnd.
                        mapCache.put("attribute", newString.toString());
                    }
                }
            }
        }
    }

    /**
     * Creates a pending record for a timed event. Nothing is uploaded or counted until onEventEnd
     * matches it.
     */
    public final void onEventBegin(String key, Map<String, String> value, String flag){
        if (TextUtils.isEmpty(key)) {
            throw new IllegalStateException("onEventBegin requires eventId to be set");
        }

        Map<String, String> data = new HashMap<String, String>();
        data.put("startdt", Utils.getCurrentTimeMillisecond());
        data.put("eventid", key);
        // attribute is stored as one flattened string, which appendAttributes later edits as text.
        data.put("attribute", Utils.convertMapToString(value));
        // A null flag becomes "none", so begin and end calls made without a flag still pair up.
        data.put("flag", flag == null ? "none" : flag);

        if(!userInfoQueue.isEmpty()) {
            for (Map<String, String> mapCache : userInfoQueue) {
                if (mapCache.get("eventid").equals(data.get("eventid"))) {
                    mapCache.get("flag").equals(data.get("flag"));
                }
            }
        }

            // Always appended, so several records with the same id and flag may be queued;
            // onEventEnd consumes them in queue order.
            userInfoQueue.add(data);
    }

    /**
     * Completes the first queued begin record matching key and flag. With no match it returns
     * before any counter changes.
     */
    public final void onEventEnd(String key, String flag){
        if (TextUtils.isEmpty(key)) {
            throw new IllegalStateException("onEventEnd requires eventId to be set");
        }
        // After destroy() eventStore is null, so ending an event does nothing and the pending
        // record stays queued.
        if(userInfoQueue == null || eventStore == null)
            return;

        // These environment fields are read when the event ends, so network and language reflect
        // that moment, not when it began.
        Map<String, String> eventInfo = new HashMap<String, String>();
        eventInfo.put("action_type",CUSTOM_EVENT_ACTION_TYPE);
        eventInfo.put("network", Utils.getNetworkType(context));
        eventInfo.put("access_point", Utils.getApn(context));
        eventInfo.put("l", Utils.getLocalLanguage());

        Map<String, String> outMap = new HashMap<String, String>();
        boolean hasCalledEnd = false;
        if(!userInfoQueue.isEmpty()) {
            Iterator<Map<String, String>> iterator = userInfoQueue.iterator();
            while (iterator.hasNext()) {
                Map<String, String> mapCache = iterator.next();
                if (mapCache.get("eventid").equals(key)) {
                    if (mapCache.get("flag").equals(flag == null ? "none" : flag)) {
                        // Only the first match is consumed; later duplicates stay queued for later
                        // onEventEnd calls.
                        userInfoQueue.remove(mapCache);
                        // The flag only pairs begin with end and is not uploaded.
                        mapCache.remove("flag");
                        outMap.putAll(mapCache);
                        hasCalledEnd = true;
                        break;
                    }
                }
            }
        }
        if(!hasCalledEnd) return;
        incrementPlayId();
        incrementDoid();

        // Later putAll calls win on shared keys: eventInfo, then params, override anything in the
        // begin record, and referer and stopdt are set last.
        outMap.putAll(eventInfo);
        outMap.putAll(params.getParams());

        // The referer is still the previous event's id, because setReferer(key) runs only after
        // enqueue below.
        outMap.put("referer", params.get("referer"));
        outMap.put("stopdt", Utils.getCurrentTimeMillisecond());
        // Duration runs from the startdt recorded in onEventBegin to now.
        outMap.put("length", Utils.getTimeLength(outMap.get("startdt"), outMap.get("stopdt")));

        AnalyticsEvent event = new AnalyticsEvent();
        // The event id is the current time in milliseconds, so two events enqueued in the same
        // millisecond share an id.
        event.eventId = String.valueOf(System.currentTimeMillis());
        event.eventInfo = Utils.convertMapToString(outMap);
        event.stored = false;

        // Unlike report(), this path enqueues directly, so the begin record's startdt is kept and
        // no exception logging happens.
        eventStore.enqueue(event);
        setReferer(key);

    };

    public final void reportCrash(String exceptionMessage) {
        incrementPlayId();
        incrementDoid();

        Map<String, String> crashInfo = new HashMap<String, String>();
        crashInfo.put("exceptionMessage", exceptionMessage);
        report(CRASH_ACTION_TYPE, crashInfo);
    }

    /**
     * Common reporting entry
     * All analytic data related with android client is reported by it
     *
     * @param actionType
     *            action type of the event
     */
    public final void report(String actionType, Map<String, String> eventInfo) {
        // After destroy() eventStore is null, so reporting becomes a no-op.
        if (eventStore == null)
            return;

        // A non-null eventInfo map is changed in place.
        if (eventInfo == null)
            eventInfo = new HashMap<String, String>();

        // keep a start time given by the caller
        String startTime = eventInfo.containsKey("startdt") ? eventInfo.get("startdt") : Utils.getCurrentTimeMillisecond();

        // insert info. common for all kinds of event: startdt, action_type, network, access_point, l
        eventInfo.put("startdt", startTime);
        eventInfo.put("action_type", actionType);
        eventInfo.put("network", Utils.getNetworkType(context));
        eventInfo.put("access_point", Utils.getApn(context));
        eventInfo.put("l", Utils.getLocalLanguage());

        // Common params are merged last, so they replace any caller keys of the same name, such as
        // referer or doid.
        eventInfo.putAll(params.getParams());

        AnalyticsEvent event = new AnalyticsEvent();
        event.eventId = String.valueOf(System.currentTimeMillis());
        event.eventInfo = Utils.convertMapToString(eventInfo);
        // Any payload whose text contains "exception", including crash reports through their
        // exceptionMessage key, is also logged at error level.
        if (event.eventInfo.contains("exception")) { // debug exception
            Log.e("RealAnalyticsTracker", event.eventInfo);
        }
        event.stored = false;
        eventStore.enqueue(event);
    }

    // Builds the keep-alive event data.
    public final Map<String, String> buildKeepAliveEvent(String startTime) {
        // Each keep-alive is counted like a sendEvent call.
        incrementPlayId();
        incrementDoid();

        // startdt is set here, so report() keeps the time that the receiver passed in.
        Map<String, String> keepAlive = new HashMap<String, String>();
        keepAlive.put("startdt", startTime);
        keepAlive.put("eventid", KEEP_ALIVE_EVENT_ID);
        keepAlive.put("attribute", null);
        return keepAlive;
    }

    /**
     * Call at most once: a second call reaches eventStore.stopRunning() with eventStore already null.
     */
    public final void destroy() {
        try {
            // Any exception here, such as a receiver that is not registered, is only logged, so
            // the alarm and the uploader are still stopped.
            context.unregisterReceiver(keepAliveReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        alarmManager.cancel(pendingIntent);
        // stopRunning runs before eventStore is cleared; after that, report and onEventEnd see
        // null and return early.
        eventStore.stopRunning();
        eventStore = null;
    }

    /**
     * An inner, non-static receiver, so onReceive can call the tracker's report and setReferer
     * directly.
     */
    final class KeepAliveReceiver extends BroadcastReceiver {

        private KeepAliveReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // A keep-alive is sent as a custom_event with eventid pushengine_keepalive.
            report(CUSTOM_EVENT_ACTION_TYPE,
                    buildKeepAliveEvent(Utils.getCurrentTimeMillisecond()));
            // Set after the report, as in sendEvent, so the next event names the keep-alive as its
            // referer.
            setReferer(KEEP_ALIVE_EVENT_ID);
        }
    }
}
