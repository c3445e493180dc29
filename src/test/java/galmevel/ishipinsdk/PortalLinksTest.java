/*
 * Opens MainActivity on Wi-Fi, waits for its WebView to load the portal page, then fetches that
 * page's HTML directly and collects every href, with &amp; turned back into &. Tests hand chosen
 * links to the WebView's client the way a click would. shouldOverrideUrlLoading returns true when
 * the app handles the link itself, by starting an activity with a Channel extra or by asking about
 * a download. It returns false to leave the link to the WebView. A last test checks that a Channel
 * with a drawable serializes, and that Channel.copy replaces the name list.
 */
package galmevel.ishipinsdk;

import static galmevel.ishipinsdk.SdkTestSupport.network;
import static galmevel.ishipinsdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltevel.PocketQin.R;

import galmevel.base.Channel;
import galmevel.download.utils.DownloadManager;
import galmevel.download.utils.FileDownloader.DownloadStatus;
import galmevel.ishipinsdk.download.DownloadActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** S2: the portal page's links, followed the way the WebView hands them to PlayerWebViewClient. */
@RunWith(RobolectricTestRunner.class)
public class PortalLinksTest {
	MainActivity activity;
	WebView web;
	WebViewClient client;
	/**
	 * Every href of the portal page in document order; link() returns the first one that matches.
	 */
	List<String> links = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		SdkTestSupport.restartDownloads();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		web = activity.findViewById(R.id.galmevel_web);
		// The page loads only once a network is reported, so the wait for a loaded URL follows
		// this call.
		network(activity, ConnectivityManager.TYPE_WIFI);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		client = shadowOf(web).getWebViewClient();
		String html;
		// The page is fetched again over a plain URL connection, since the shadow WebView only
		// records the URL it was asked to load.
		try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
		while (m.find()) {
			// Attribute values are HTML-escaped, so &amp; becomes & to give the URL the client
			// would receive.
			links.add(m.group(1).replace("&amp;", "&"));
		}
	}

	/**
	 * Returns the first link that starts with start and contains has; an empty has matches any
	 * link with that start.
	 */
	private String link(String start, String has) {
		for (String l : links) {
			if (l.startsWith(start) && l.contains(has)) {
				return l;
			}
		}
		throw new AssertionError("no link " + start + " with " + has + " in " + links);
	}

	private Channel open(String link, Class<?> screen) {
		// A handled link returns true and starts one activity, read back from the shadow. The
		// channel extra may be absent, which gives null.
		assertTrue(client.shouldOverrideUrlLoading(web, link));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return (Channel) started.getSerializableExtra("channel");
	}

	@Test
	public void playLinksOpenTheVodAndLivePlayersAndTheDownloadsLinkItsScreen() {
		// The channel is built from the link's query: type=vod maps to type 0 here and
		// type=channel to 1 below, with the id, name and image URL carried over.
		Channel vod = open(link("protocol://goplayonline", "type=vod"), VodActivity.class);
		assertEquals("http://video-app.example/html/vod/news.mp4", vod.channelUrl.url);
		assertEquals(0, vod.type);
		assertEquals(101, vod.id);
		assertEquals("城市新闻", vod.name);
		assertEquals("http://video-app.example/html/img/news.png", vod.imageURL);

		Channel live = open(link("protocol://goplayonline", "type=channel"), LiveActivity.class);
		assertEquals("http://video-app.example/html/hls/sea.m3u8", live.channelUrl.url);
		assertEquals(1, live.type);
		assertEquals(201, live.id);

		// The downloads link starts DownloadActivity with no channel.
		assertNull(open(link("protocol://godownload", ""), DownloadActivity.class));
	}

	@Test
	public void downloadLinkAsksFirstThenDownloadsOnce() throws Exception {
		String mp4 = link("aishipin:", "news.mp4");
		// An aishipin download link shows a dialog titled with the video name and starts nothing
		// until confirmed, so cancelling leaves id 101 absent.
		assertTrue(client.shouldOverrideUrlLoading(web, mp4));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("城市新闻", ((android.widget.TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
		dialog.findViewById(R.id.btn_negative).performClick();
		assertFalse(dialog.isShowing());
		DownloadManager manager = DownloadManager.getInstance();
		assertFalse(manager.contains(101));

		assertTrue(client.shouldOverrideUrlLoading(web, mp4));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		assertEquals("正在下载视频：\n城市新闻", ShadowToast.getTextOfLatestToast());
		// Confirming downloads the video to completion, stored with the full URL built from the
		// link.
		waitFor(() -> manager.getDownloadInfo(101).getStatus() == DownloadStatus.COMPLETE);
		assertEquals("http://video-app.example/html/vod/news.mp4", manager.getDownloadInfo(101).getUrl());

		// A second confirmed request for the same id only toasts that the video is already
		// downloading.
		assertTrue(client.shouldOverrideUrlLoading(web, mp4));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		assertEquals("城市新闻\n 已在下载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void linksMissingTheirKeysAreLeftToTheWebView() {
		// Each of these links is declined with false and starts nothing: a download link with a
		// non-numeric id, a play link with no location or id, and a gosideview link.
		assertFalse(client.shouldOverrideUrlLoading(web, "aishipin://download?host=http%3A%2F%2Fvideo-app.example&location=vod%2Fnews.mp4&id=x"));
		assertFalse(client.shouldOverrideUrlLoading(web, "protocol://goplayonline?host=http%3A%2F%2Fvideo-app.example&type=vod"));
		assertFalse(client.shouldOverrideUrlLoading(web, "protocol://gosideview?page=1"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void otherWebPagesAreNotLoadedAndABareLocationStillPlays() {
		// A page on another host is taken over (true) and not loaded, while a page on the portal's
		// own host stays with the WebView (false).
		assertTrue(client.shouldOverrideUrlLoading(web, "http://news.example/"));
		assertFalse(client.shouldOverrideUrlLoading(web, "http://video-app.example/html/home.html"));
		// A location with no folder before the file name still plays.
		open("protocol://goplayonline?host=http%3A%2F%2Fvideo-app.example&location=news.mp4&type=vod&id=101", VodActivity.class);
	}

	@Test
	public void aChannelWithItsPictureIsPassedOnAndACopyTakesOnlyTheSourcesLanguages() throws Exception {
		Channel channel = new Channel(), old = new Channel();
		channel.image = new ColorDrawable();
		channel.nameStringArray.add("城市新闻");
		// Serializing must not fail even though image holds a drawable.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(channel);
		old.nameStringArray.add("海边风光");
		// copy takes the source's name list in place of its own, so the old name is dropped rather
		// than kept alongside.
		old.copy(channel);
		assertEquals(List.of("城市新闻"), old.nameStringArray);
	}
}
