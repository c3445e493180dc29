/*
 * Drives the SDK portal activity under Robolectric against a local StubServer, checking how
 * connectivity broadcasts, init replies and downloads change what its WebView shows. Each test
 * builds a fresh MainActivity, feeds a network change through SdkTestSupport.network and then
 * polls with waitFor. Polling is needed because the init requests and downloads run on real
 * background threads while the main looper is stepped by hand. setUp starts the server and resets
 * the DownloadManager singleton before every test, so each test's downloads are read back from the
 * database rather than kept in memory. Tests that set the stub.sdk.init system property always
 * clear it in finally, so later tests see the default.
 */
package galmevel.ishipinsdk;

import static galmevel.ishipinsdk.SdkTestSupport.network;
import static galmevel.ishipinsdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.zaltevel.PocketQin.R;

import java.io.File;
import java.util.List;

import galmevel.download.utils.DownloadManager;
import galmevel.download.utils.FileDownloader.DownloadStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** S1: the SDK's portal, hosted by its MainActivity, loads the page both init servers point to. */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {
	/**
	 * The page the portal should load once its init replies arrive; every success path asserts
	 * this exact URL.
	 */
	static final String LIVE_PAGE = "http://video-app.example/html/live.html";
	StubServer server;

	@Before
	public void setUp() throws Exception {
		// Started for each test; tests take server.log.size() before acting and read only the
		// later requests through since.
		server = StubServer.start();
		// Drops the DownloadManager singleton, so each test begins as it would after a process
		// start.
		SdkTestSupport.restartDownloads();
	}

	@Test
	public void connectivityBroadcastLoadsTheLiveLink() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView web = activity.findViewById(R.id.galmevel_web);
		// Before any connectivity broadcast, the WebView stays hidden.
		assertEquals(View.GONE, web.getVisibility());

		// Marks where this test's requests begin in the server's log.
		int before = server.log.size();
		network(activity, ConnectivityManager.TYPE_WIFI);
		// The page loads on a worker's reply, so it is polled for rather than asserted right after
		// the broadcast.
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);

		assertEquals(LIVE_PAGE, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.getVisibility());
		// The hint layout hides once the page shows.
		assertEquals(View.GONE, activity.findViewById(R.id.galmevel_ll_hint).getVisibility());
		// both init servers asked, the fixed-IP one through its setting
		waitFor(() -> server.since(before).containsAll(List.of(
				"GET " + StubServer.host() + "/ishipin-app/init.json", "GET video-app.example/qhd-init.json")));
	}

	@Test
	public void lostNetworkShowsReloadAndReloadLoadsThePage() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView web = activity.findViewById(R.id.galmevel_web);
		View reload = activity.findViewById(R.id.galmevel_reload_img);

		// -1 clears the active network, so the broadcast reports no connection.
		network(activity, -1);
		assertEquals(View.VISIBLE, reload.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.galmevel_ll_hint).getVisibility());
		// Without a network, nothing has been loaded.
		assertEquals(null, shadowOf(web).getLastLoadedUrl());

		// The click starts loading again, and the page arrives asynchronously.
		reload.performClick();
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals(LIVE_PAGE, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.getVisibility());
	}

	@Test
	public void mobileNetworkPausesEveryDownloadAndSaysSo() throws Exception {
		// The same folder the downloads write to; the trailing slash lets a file name be appended
		// directly.
		String dir = Environment.getExternalStorageDirectory() + "/" + DownloadManager.getStoredSubPath() + "/";
		// a download left by an earlier run, read back from the database when the portal starts
		DownloadManager.getInstance(RuntimeEnvironment.getApplication())
				.download("http://video-app.example/html/vod/news.mp4", 101, dir, "城市新闻", null);
		// A second reset, so the portal's DownloadManager reads the earlier download back from the
		// database instead of reusing this instance.
		SdkTestSupport.restartDownloads();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		DownloadManager manager = DownloadManager.getInstance();
		// Started after the portal is up, so the test covers both a download read from storage and
		// one held in memory.
		manager.download("http://video-app.example/html/hls/sea.m3u8", 102, dir, "海边风光", null);

		// A mobile network must put every download on hold, which the toast and both statuses
		// confirm.
		network(activity, ConnectivityManager.TYPE_MOBILE);

		assertEquals(activity.getString(R.string.galmevel_stop_alldownloading), ShadowToast.getTextOfLatestToast());
		assertEquals(DownloadStatus.ONHOLD, manager.getDownloadInfo(101).getStatus());
		assertEquals(DownloadStatus.ONHOLD, manager.getDownloadInfo(102).getStatus());
		// The live page still loads on a mobile network; only the downloads pause.
		WebView web = activity.findViewById(R.id.galmevel_web);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals(LIVE_PAGE, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aDownloadThatFailsIsToldOnThePortal() throws Exception {
		String dir = Environment.getExternalStorageDirectory() + "/" + DownloadManager.getStoredSubPath() + "/";
		new File(dir).mkdirs(); // as left by earlier downloads
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		DownloadManager manager = DownloadManager.getInstance();
		// The server has no such file, so the download fails; its title is passed with an .mp4
		// extension.
		manager.download("http://video-app.example/html/vod/gone.mp4", 109, dir, "旧闻.mp4", null);

		// The failure toast starts with the title without its extension, followed by a newline and
		// the message.
		waitFor(() -> "旧闻\n由于网络问题未能成功下载，稍后请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(DownloadStatus.ERROR, manager.getDownloadInfo(109).getStatus());
		// nothing stored that a later run would take for the finished video
		assertFalse(new File(dir, "旧闻.mp4").exists());
	}

	@Test
	public void initRepliesThatFailOrNameAnotherSiteShowTheReloadButton() throws Exception {
		// The first reply is missing and the second names another site; both must leave the portal
		// showing its reload button.
		for (String init : new String[] {"sdk/missing.json", "sdk/init-elsewhere.json"}) {
			System.setProperty("stub.sdk.init", init);
			try {
				ActivityController<MainActivity> portal = Robolectric.buildActivity(MainActivity.class).setup();
				network(portal.get(), ConnectivityManager.TYPE_WIFI);
				waitFor(() -> portal.get().findViewById(R.id.galmevel_reload_img).getVisibility() == View.VISIBLE);
				assertEquals(null, shadowOf((WebView) portal.get().findViewById(R.id.galmevel_web)).getLastLoadedUrl());
				// Each portal is closed before the loop builds the next one.
				portal.pause().stop().destroy();
			} finally {
				System.clearProperty("stub.sdk.init");
			}
		}
	}

	@Test
	public void aFailedInitArrivingAfterThePortalIsClosedIsDropped() throws Exception {
		// The init requests will fail, and the portal is closed before their errors come back.
		System.setProperty("stub.sdk.init", "sdk/missing.json");
		try {
			ActivityController<MainActivity> portal = Robolectric.buildActivity(MainActivity.class).setup();
			int before = server.log.size();
			network(portal.get(), ConnectivityManager.TYPE_WIFI);
			// Destroyed before the replies can arrive.
			portal.pause().stop().destroy();
			// Both workers have asked once two requests ending in init.json appear after the mark.
			waitFor(() -> server.since(before).stream().filter(r -> r.endsWith("init.json")).count() == 2);
			Thread.sleep(300); // the threads post their error
			// Runs the error messages the workers posted against the destroyed activity; the test
			// passes as long as nothing throws.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			System.clearProperty("stub.sdk.init");
		}
	}
}
