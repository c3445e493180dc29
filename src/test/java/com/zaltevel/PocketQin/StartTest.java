/*
 * Runs the splash screen twice against a stub server to check the first start and a later one.
 * nextStarted waits until the splash has finished and started its next screen, because the splash
 * moves on only after work that finishes later. The first run must post one registration, store
 * apkVersion 1, clear the name_news preferences and open the guide, whose second page opens the
 * tab screen. The second run shares those preferences, goes straight to the tab screen, posts
 * again and counts two starts.
 */
package com.zaltevel.PocketQin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;

import stubs.server.StubServer;
import testsupport.ScreenIdle;

/** A1: the splash registers the device, the first run shows the guide, later runs go to the tab screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static Intent nextStarted(Activity from) {
		// A one-slot array lets the lambda keep the intent it finds; && checks isFinishing first,
		// so the started queue is read only once the splash is done.
		Intent[] next = new Intent[1];
		ScreenIdle.until("the screen after " + from.getClass().getSimpleName(),
				() -> from.isFinishing() && (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void firstRunShowsTheGuideAndLaterRunsGoStraightToTheTabs() throws Exception {
		StubServer s = StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// The permission and a device id are set before the splash is built, since it runs on
		// setup.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		// A stale entry that the first run must clear.
		app.getSharedPreferences("name_news", Context.MODE_PRIVATE).edit().putString("news_hot", "old").commit();
		// Counted beforehand so the asserts compare increments rather than totals in the shared
		// log.
		int posts = count(s, "POST app.example/complaint/chat_register");

		Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = nextStarted(splash);
		assertEquals(ShowPicActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertEquals(posts + 1, count(s, "POST app.example/complaint/chat_register"));
		SharedPreferences setting = app.getSharedPreferences("setting", Context.MODE_PRIVATE);
		assertEquals(1, setting.getInt(app.getString(R.string.apkVersion), 0));
		assertTrue(app.getSharedPreferences("name_news", Context.MODE_PRIVATE).getAll().isEmpty());

		Activity guide = Robolectric.buildActivity(ShowPicActivity.class, next).setup().get();
		((ViewPager) guide.findViewById(R.id.guidePages)).setCurrentItem(1);
		// Moving the guide to its second page is enough to start the tab screen.
		next = shadowOf(guide).getNextStartedActivity();
		assertEquals(TabControlActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(guide.isFinishing());

		splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		next = nextStarted(splash);
		assertEquals(TabControlActivity.class.getName(), next.getComponent().getClassName());
		// getFlags equal to SINGLE_TOP alone means no other flag is set on the intent.
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags());
		assertTrue(splash.isFinishing());
		assertEquals(posts + 2, count(s, "POST app.example/complaint/chat_register"));
		assertEquals(2, setting.getInt("startTimes", 0));
	}

	/**
	 * Counts log lines that match exactly, so a line with extra text is not counted.
	 */
	private static int count(StubServer s, String line) {
		int n = 0;
		for (String l : s.log) {
			if (l.equals(line)) {
				n++;
			}
		}
		return n;
	}
}
