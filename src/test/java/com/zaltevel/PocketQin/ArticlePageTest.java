/*
 * Drives an article screen end to end under Robolectric. The page is opened the way the app's
 * lists open it, its WebViewClient is called by hand to act out loads and link taps, and dialogs,
 * toasts and started intents are read back from the shadows. A stub server records each request in
 * its log, so reading the log past an earlier size shows which posts a step caused. The first test
 * walks one article through comment, share, call, video, download and picture zoom in order, each
 * step reading the newest started intent or dialog. The second checks the comment page's reload
 * and that pages of another site get no comment button.
 */
package com.zaltevel.PocketQin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.zaltevel.PocketQin.utils.NetworkManager;

import stubs.server.StubServer;
import testsupport.PictureContentHandlers;
import testsupport.ScreenIdle;

/** A5: an article page, its comment, share, call, video, APK and zoomed picture. */
@RunWith(RobolectricTestRunner.class)
public class ArticlePageTest {
	/**
	 * The article address the first test opens; the same string is passed to onPageFinished so the
	 * page counts as finished at this address.
	 */
	private static final String ARTICLE = "http://news.example/news/content/id/123/d/0";

	/** Opens url in WebActivity as the lists of the app do. */
	private static WebActivity open(String url) {
		// openWebView starts the screen from an Activity; the intent it records on that Activity's
		// shadow is then used to build WebActivity, so the screen gets the same extras the app
		// would give it.
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		NetworkManager.openWebView(list, url, "秦皇岛新闻", false);
		Intent intent = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
	}

	/**
	 * Each call takes one intent off the activity's started queue, so the steps below must read
	 * their intents in the order they were started.
	 */
	private static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void anArticleTakesACommentAndOffersShareCallVideoApkAndZoom() {
		StubServer s = StubServer.start();
		// Remembered so that since(asked) is given the point in the log where this screen's
		// requests begin.
		int asked = s.log.size();
		WebActivity web = open(ARTICLE);
		WebView page = (WebView) web.findViewById(R.id.wView);
		assertEquals(ARTICLE, shadowOf(page).getLastLoadedUrl());
		WebViewClient client = shadowOf(page).getWebViewClient();
		// The WebView fires no load callbacks itself here, so the test calls onPageFinished; the
		// asserts show a finished article hides the background image and shows the share bar.
		client.onPageFinished(page, ARTICLE);
		assertEquals(View.GONE, web.findViewById(R.id.img_webView_bg).getVisibility());
		assertEquals(View.VISIBLE, web.findViewById(R.id.llyt_share_web).getVisibility());

		// the comment: too short is refused by the page itself, a real one reaches news/comment
		web.findViewById(R.id.llyt_reply_web).performClick();
		// The dialog the reply button just opened; the same dialog is used for both attempts
		// below.
		Dialog reply = ShadowDialog.getLatestDialog();
		((EditText) reply.findViewById(R.id.et_dialogReply)).setText(" 好 ");
		reply.findViewById(R.id.btn_dialog_publish_ok).performClick();
		// The spaced one-character text is refused with the publishnull toast, and the log shows
		// no comment post was sent.
		assertEquals(web.getString(R.string.publishnull), ShadowToast.getTextOfLatestToast());
		assertFalse(s.since(asked).contains("POST news.example/news/comment"));
		((EditText) reply.findViewById(R.id.et_dialogReply)).setText("这条新闻写得真好");
		reply.findViewById(R.id.btn_dialog_publish_ok).performClick();
		// An accepted text closes the dialog at once, but the server's answer comes later, so the
		// test waits for the waitforcheck toast before checking the log.
		assertTrue(shadowOf(reply).hasBeenDismissed());
		ScreenIdle.until("the comment's answer", () -> web.getString(R.string.waitforcheck)
				.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(s.since(asked).contains("POST news.example/news/comment"));

		web.findViewById(R.id.llyt_share_web).performClick();
		Intent share = started(web);
		// Sharing goes through a chooser; the text intent wrapped inside it carries the download
		// address.
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("http://download.example/download/"));

		// a tel: link with two numbers: the call dialog lists both, a tap calls one
		assertTrue(client.shouldOverrideUrlLoading(page, "tel:0335-3011234,0335-3015678"));
		ListView numbers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_dialogModel);
		assertEquals(2, numbers.getAdapter().getCount());
		shadowOf(numbers).performItemClick(1);
		Intent call = started(web);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0335-3015678", call.getDataString());

		// A link to an .mp4 file is handed to a player as a view intent with a video type.
		client.shouldOverrideUrlLoading(page, "http://video-app.example/news/clip.mp4");
		Intent video = started(web);
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/*", video.getType());

		String apk = "http://app-server.example/download/PocketQin-2.apk";
		// A load finishing at an .apk address opens a dialog first; its OK button then starts a
		// view intent for that same address.
		client.onPageFinished(page, apk);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialogModel).performClick();
		Intent download = started(web);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(apk, download.getDataString());

		// a picture tapped in the page opens full screen: the page's pictures are handed the bridge when it has loaded
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("window.imagelistner.openImage(this.src)"));
		PictureContentHandlers.install();
		String picture = "http://images.example/yp/shop.png";
		((WebActivity.JavascriptInterface) shadowOf(page).getJavascriptInterface("imagelistner")).openImage(picture);
		// Calling the bridge as the page script would starts the zoom screen with the picture
		// address in its image extra.
		Intent zoom = started(web);
		assertEquals(picture, zoom.getStringExtra("image"));
		ZoomImageActivity full = Robolectric.buildActivity(ZoomImageActivity.class, zoom).setup().get();
		// The picture loads asynchronously, so the test waits until the ImageView has a drawable
		// before touching the screen.
		ScreenIdle.until("the picture", () -> ((ImageView) full.findViewById(R.id.web_zoom_image)).getDrawable() != null);
		// A single touch down is enough to finish the zoom screen.
		full.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(full.isFinishing());
	}

	/**
	 * A thread page keeps the share bar hidden, and posting a comment on it reloads the page once.
	 */
	@Test
	public void theCommentPageReloadsAfterACommentAndPagesWithoutAnArticleTakeNone() {
		StubServer.start();
		String thread = "http://news.example/news/thread/id/456/d/0";
		WebActivity web = open(thread);
		WebView page = (WebView) web.findViewById(R.id.wView);
		shadowOf(page).getWebViewClient().onPageFinished(page, thread);
		assertEquals(View.GONE, web.findViewById(R.id.llyt_share_web).getVisibility());
		web.findViewById(R.id.llyt_reply_web).performClick();
		Dialog reply = ShadowDialog.getLatestDialog();
		((EditText) reply.findViewById(R.id.et_dialogReply)).setText("同意楼上的看法");
		reply.findViewById(R.id.btn_dialog_publish_ok).performClick();
		ScreenIdle.until("the comment page to reload", () -> shadowOf(page).getReloadInvocations() == 1);

		// a page of another site has no comment button
		shadowOf(page).getWebViewClient().onPageFinished(page, "http://pocket.app.example/shop/content/id/3101");
		// The same screen hides the reply button when a page of another site finishes loading.
		assertEquals(View.GONE, web.findViewById(R.id.llyt_reply_web).getVisibility());
	}
}
