/*
 * Drives AnalyticsTracker end to end against the stub statistics server, whose received requests
 * AnalyticsEndpoints.events collects in arrival order. The tests also read the tracker's SQLite
 * store directly to see what is still queued. Each test resets the process-wide tracker and the
 * EventUploader singleton by reflection, so a new uploader binds to this test's application, and
 * tearDown closes the tracker. The tests cover the order of start, custom, timed and exit events,
 * attributes merged into a timed event, events held while the connectivity broadcast reports no
 * network, and the crash handler the tracker installs.
 */
package galmevel.analytics.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.server.AnalyticsEndpoints;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// Requests received during an earlier test are dropped, so index 0 is always this test's
		// first request.
		AnalyticsEndpoints.events.clear();
		app = RuntimeEnvironment.getApplication();
		// the tracker and its uploader thread are process-wide: start each test with new ones for
		// this test's application (an earlier test's uploader is left waiting on its own context)
		field(AnalyticsTracker.class, "tracker").set(null, null);
		field(Class.forName("galmevel.out.EventUploader"), "instance").set(null, null);
		// With the default handler cleared, the tracker installs its own again, and the crash test
		// fetches it after sendAppStart.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@After
	public void tearDown() {
		// Closes the tracker created in this test before the next setUp discards its reference.
		AnalyticsTracker.close();
	}

	@Test
	public void startEventsTimedEventsAndExitReachTheStatisticsServer() throws Exception {
		AnalyticsTracker.sendAppStart(app);
		AnalyticsTracker.sendEvent(app, "fun_upload", Collections.singletonMap("videoid", "7"));
		AnalyticsTracker.onEventBegin(app, "offline_stop", null, "7");
		AnalyticsTracker.onEventEnd(app, "offline_stop", "7");
		AnalyticsTracker.sendAppExit(app);

		// Four calls produce five requests, because sendAppStart yields both the applicationstart
		// request and a pushengine_keepalive event, as events 0 and 1 show.
		List<String> events = waitForEvents(5);
		assertTrue(events.get(0).contains("action_type=applicationstart"));
		assertTrue(events.get(1).contains("eventid=pushengine_keepalive"));
		// Attributes are sent as a map in braces, so videoid 7 becomes attribute={videoid=7}.
		assertTrue(events.get(2).contains("eventid=fun_upload") && events.get(2).contains("attribute={videoid=7}"));
		// the timed event carries its length and the referer of the event before it
		assertTrue(events.get(3).contains("eventid=offline_stop") && events.get(3).contains("length="));
		assertTrue(events.get(3).contains("referer=fun_upload"));
		assertTrue(events.get(4).contains("action_type=exit"));
		// each taken event leaves the store
		waitFor(() -> storedEvents() == 0);
	}

	@Test
	public void aTimedEventWithNoFlagTakesItsAttributesAndIsReported() throws Exception {
		// With a null flag, the begin, append and end calls are matched by event id alone.
		AnalyticsTracker.onEventBegin(app, "offline_stop", Collections.singletonMap("videoid", "7"), null);
		AnalyticsTracker.appendAttributes(app, "offline_stop", Collections.singletonMap("name", "a"), null);
		AnalyticsTracker.onEventEnd(app, "offline_stop", null);
		String event = waitForEvents(1).get(0);
		// Attributes from begin and from append are merged in that order, so {videoid=7} followed
		// by name=a gives {videoid=7,name=a}.
		assertTrue(event.contains("eventid=offline_stop") && event.contains("attribute={videoid=7,name=a}"));
	}

	@Test
	public void eventsAreKeptWhileOfflineAndHandedOnWhenTheNetworkComesBack() throws Exception {
		AnalyticsTracker.sendAppStart(app);
		// Waits for the two start requests, then clears them so only what follows is counted.
		waitForEvents(2);
		AnalyticsEndpoints.events.clear();

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadow now reports no active network, and the broadcast tells the tracker so. Idling
		// the main looper delivers the broadcast before the next event is sent.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("noConnectivity", true));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AnalyticsTracker.sendEvent(app, "offline_view", null);
		// The event lands in the store but is not sent, and after a further 300 ms the server has
		// still received nothing.
		waitFor(() -> storedEvents() == 1);
		Thread.sleep(300);
		assertEquals(0, AnalyticsEndpoints.events.size());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("noConnectivity", false));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Once a connected Wi-Fi network is reported, the stored event is uploaded and then
		// removed from the store.
		assertTrue(waitForEvents(1).get(0).contains("eventid=offline_view"));
		waitFor(() -> storedEvents() == 0);
	}

	@Test
	public void anUncaughtExceptionIsReportedAsACrash() throws Exception {
		AnalyticsTracker.sendAppStart(app);
		// Calls the handler directly with a new, unstarted thread named player, so no real thread
		// throws.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("player"),
				new IllegalStateException("boom"));
		// the crash handler has already destroyed the tracker
		field(AnalyticsTracker.class, "tracker").set(null, null);
		// Four requests are expected: the two from the start, then the crash report naming the
		// exception class and the thread in braces, then an exit.
		List<String> events = waitForEvents(4);
		assertTrue(events.get(2).contains("action_type=crashInfo")
				&& events.get(2).contains("exceptionMessage=IllegalStateException at ") && events.get(2).contains("{player}"));
		assertTrue(events.get(3).contains("action_type=exit"));
	}

	private static java.lang.reflect.Field field(Class<?> c, String name) throws Exception {
		// Finds a declared field even if it is private and opens it to reflection; the static
		// fields reset here are set with a null target.
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private int storedEvents() {
		// Opens the tracker's database read-only on each call and counts the rows in analytics_v3,
		// which are the events not yet removed after upload.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("galmevel_analytics.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("select count(*) from analytics_v3", null)) {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			db.close();
		}
	}

	private static List<String> waitForEvents(int n) throws Exception {
		waitFor(() -> AnalyticsEndpoints.events.size() >= n);
		// Returns the live list, not a copy, so later assertions also see requests that arrive
		// after the wait.
		return AnalyticsEndpoints.events;
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls the condition every 20 ms and throws an AssertionError after about 10 seconds. An
		// exception thrown by the condition itself propagates unchanged.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
