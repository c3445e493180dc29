/*
 * Tests the leader screens under Robolectric against the StubServer. The leader grid opens a
 * leader's news, whose rows open GovWebActivity, and whose reply bar opens the leader's message
 * board. The board pages 10 messages with a "more" footer and reloads whenever it resumes. A
 * message written to a leader heads the board, and reading a message shows its replies. An empty
 * reply is refused on screen, a reply of spaces is refused by the server, and a valid reply is
 * listed. The helpers return null while a list or adapter is missing so that polling lambdas can
 * call them early.
 */
package com.zaltevel.PocketQin.lddt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.gov.GovWebActivity;
import com.zaltevel.PocketQin.gov.util.Common;
import com.zaltevel.PocketQin.news.bean.NewsItem;
import com.zaltevel.PocketQin.utils.cst.CST;
import com.zaltevel.PocketQin.utils.pullrefresh.PullDownView;

import stubs.server.StubServer;
import testsupport.NewsPages;
import testsupport.ScreenIdle;

/** A8: the leaders, a leader's news, the leader's messages: list, write, read with the replies, reply. */
@RunWith(RobolectricTestRunner.class)
public class LeadersTest {

	/**
	 * The list and its adapter are checked before unwrapping, because waits call this before the
	 * first load completes.
	 */
	static ListAdapter rows(ListView list) {
		return list == null || list.getAdapter() == null ? null
				: ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Returns null while the board's PullDownView is not in the layout yet.
	 */
	static ListView messages(Activity a) {
		PullDownView view = (PullDownView) a.findViewById(R.id.list_ly);
		return view == null ? null : view.getListView();
	}

	static AlertDialog alert() {
		Dialog d = ShadowDialog.getLatestDialog();
		// ProgressDialog is excluded because it subclasses AlertDialog. A dismissed alert gives
		// null.
		return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() ? (AlertDialog) d : null;
	}

	static String message(AlertDialog alert) {
		return shadowOf(alert).getMessage().toString();
	}

	@Test
	public void aLeadersNewsOpenWithCommentsAndTheMessageButtonShowsTheLeadersMessages() throws Exception {
		final StubServer server = StubServer.start();
		final LddtMainActivity leaders = Robolectric.buildActivity(LddtMainActivity.class).setup().get();
		final GridView grid = (GridView) leaders.findViewById(R.id.lddtgrid);
		ScreenIdle.until("the leaders", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("王市长", ((TextView) cell.findViewById(R.id.ItemText)).getText());
		// Cell 0 is the first leader, whose id is passed to the news screen as the "leaderid"
		// string extra.
		grid.performItemClick(cell, 0, 0);
		Intent open = shadowOf(leaders).getNextStartedActivity();
		assertEquals(LddtNewsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("leaderid"));

		final LddtNewsActivity news = Robolectric.buildActivity(LddtNewsActivity.class, open).setup().get();
		// The leader's news comes through page 0 of the pager, and three articles are expected.
		ScreenIdle.until("the leader's news", () -> rows(newsPage(news)) != null && rows(newsPage(news)).getCount() == 3);
		ListView list = newsPage(news);
		View row = rows(list).getView(0, null, list);
		assertEquals("市长调研港口建设", ((TextView) row.findViewById(R.id.news_title)).getText());
		row.findViewById(R.id.news_item_mainLt).performClick();
		Intent article = shadowOf(news).getNextStartedActivity();
		assertEquals(GovWebActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("http://portal.example/leader/news_show/id/5001", article.getStringExtra(CST.STR_URL));
		GovWebActivity web = Robolectric.buildActivity(GovWebActivity.class, article).setup().get();
		assertEquals(View.VISIBLE, web.findViewById(R.id.llyt_reply_web).getVisibility());
		// a device lets the page's pictures call only the bridge's annotated methods
		Object bridge = shadowOf((WebView) web.findViewById(R.id.wView)).getJavascriptInterface("imagelistner");
		// The JavaScript bridge registered as "imagelistner" must have `openImage(String)`
		// annotated with `@JavascriptInterface`. Without the annotation, WebView on current
		// Android versions does not expose the method to page script.
		assertNotNull(bridge.getClass().getMethod("openImage", String.class).getAnnotation(JavascriptInterface.class));

		// Message-list requests are counted before the board opens, so the wait below can tell the
		// load during setup from the reload on resume.
		final int loads = Collections.frequency(server.log, "GET api.example/leader/message");
		news.findViewById(R.id.llyt_reply_web).performClick();
		Intent board = shadowOf(news).getNextStartedActivity();
		assertEquals(LddtLyListActivity.class.getName(), board.getComponent().getClassName());
		final LddtLyListActivity list2 = Robolectric.buildActivity(LddtLyListActivity.class, board).setup().get();
		ScreenIdle.until("the messages", () -> rows(messages(list2)) != null && rows(messages(list2)).getCount() == 10);
		assertEquals("海滨路修路", ((NewsItem) rows(messages(list2)).getItem(0)).title);
		// "more" appends the second page, once the reload that the screen makes on resume is shown
		// (the reload's answer and "more" share the screen's isMore)
		final ListAdapter firstLoad = rows(messages(list2));
		// Setup's resume makes a second request, and its answer installs a new adapter. The wait
		// requires both, so "more" is not clicked while that reload could still overwrite the
		// shared isMore state.
		ScreenIdle.until("the reload", () -> Collections.frequency(server.log, "GET api.example/leader/message") == loads + 2
				&& rows(messages(list2)) != firstLoad);
		ListView shown = messages(list2);
		// The footer is a TextView whose text changes while loading. The wait also requires that
		// it reads `loadMore` again, so the page has fully arrived.
		final TextView more = (TextView) shown.getAdapter().getView(shown.getAdapter().getCount() - 1, null, shown);
		more.performClick();
		ScreenIdle.until("the second page", () -> rows(messages(list2)).getCount() == 11
				&& more.getText().toString().equals(list2.getString(R.string.loadMore)));
		// Position 10 is the single item of the second page.
		assertEquals("菜市场搬迁", ((NewsItem) rows(messages(list2)).getItem(10)).title);
	}

	static ListView newsPage(LddtNewsActivity a) {
		return NewsPages.list(a, 0);
	}

	@Test
	public void aMessageIsWrittenToTheLeaderAndOneIsReadAndAnswered() {
		StubServer server = StubServer.start();
		// Only the leader id is given; the board passes it on to the compose screen.
		Intent board = new Intent().putExtra("leaderid", "2");
		ActivityController<LddtLyListActivity> screen = Robolectric.buildActivity(LddtLyListActivity.class, board).setup();
		final LddtLyListActivity list = screen.get();
		ScreenIdle.until("the messages", () -> rows(messages(list)) != null && rows(messages(list)).getCount() == 1);

		// write: to the leader whose messages these are
		list.findViewById(R.id.llyt_reply_web).performClick();
		Intent compose = shadowOf(list).getNextStartedActivity();
		assertEquals("2", compose.getStringExtra("leaderid"));
		LddtLyActivity write = Robolectric.buildActivity(LddtLyActivity.class, compose).setup().get();
		((TextView) write.findViewById(R.id.title)).setText("菜价");
		((TextView) write.findViewById(R.id.content)).setText("希望平抑冬季菜价。");
		// The board is paused while the compose screen is in front, so the resume below acts like
		// returning to it and triggers its reload.
		screen.pause();
		write.findViewById(R.id.fasong).performClick();
		ScreenIdle.until("the answer", () -> alert() != null);
		assertEquals(Common.Result.lysuccess, message(alert()));
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ScreenIdle.until("the compose screen to close", write::isFinishing);
		// back on the list, which loads again on resume
		screen.resume();
		ScreenIdle.until("the new message", () -> rows(messages(list)).getCount() == 2
				&& "菜价".equals(((NewsItem) rows(messages(list)).getItem(0)).title));

		// read one: the message with its replies
		ListView view = messages(list);
		// Row 1 is the earlier message, and its lt_council area starts the detail screen with the
		// message's link.
		rows(view).getView(1, null, view).findViewById(R.id.lt_council).performClick();
		Intent read = shadowOf(list).getNextStartedActivity();
		assertEquals("http://api.example/leader/message_show?id=711", read.getStringExtra("link"));
		final LddtLyDetailActivity detail = Robolectric.buildActivity(LddtLyDetailActivity.class, read).setup().get();
		ScreenIdle.until("the message", () -> "农贸市场卫生".equals(text(detail, R.id.title)));
		assertEquals("希望加强市场卫生检查。", text(detail, R.id.content));
		final ListView replies = (ListView) detail.findViewById(R.id.hfnrlist);
		// The message starts with no replies.
		assertEquals(0, replies.getAdapter().getCount());

		// reply: an empty one is refused by the screen, a real one is sent and listed by the server
		detail.findViewById(R.id.hf).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.huifulayout).getVisibility());
		int before = server.log.size();
		detail.findViewById(R.id.send).performClick();
		assertEquals("请填写回复内容！", message(alert()));
		assertFalse(server.since(before).contains("POST api.example/leader/message_add"));
		// The alert is dismissed so that `alert()` returns null until the server's answer shows a
		// new one.
		alert().dismiss();
		((EditText) detail.findViewById(R.id.hfnr)).setText("已安排检查。");
		detail.findViewById(R.id.send).performClick();
		ScreenIdle.until("the reply's answer", () -> alert() != null);
		assertEquals(Common.Result.lyhfsuccessmessage, message(alert()));
		// A successful reply hides the reply layout again.
		assertEquals(View.GONE, detail.findViewById(R.id.huifulayout).getVisibility());
		// a reply of spaces only, which the server refuses, is reported as refused
		alert().dismiss();
		detail.findViewById(R.id.hf).performClick();
		((EditText) detail.findViewById(R.id.hfnr)).setText("   ");
		detail.findViewById(R.id.send).performClick();
		ScreenIdle.until("the refusal", () -> alert() != null);
		assertEquals(Common.Result.lyhffailmessage, message(alert()));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.huifulayout).getVisibility());

		// A fresh detail screen built from the same Intent reloads the replies. Only the accepted
		// reply is listed, with a non-empty date.
		final LddtLyDetailActivity again = Robolectric.buildActivity(LddtLyDetailActivity.class, read).setup().get();
		final ListView shown = (ListView) again.findViewById(R.id.hfnrlist);
		ScreenIdle.until("the reply", () -> shown.getAdapter() != null && shown.getAdapter().getCount() == 1);
		View reply = shown.getAdapter().getView(0, null, shown);
		assertEquals("已安排检查。", ((TextView) reply.findViewById(R.id.reply_content)).getText());
		assertTrue(((TextView) reply.findViewById(R.id.reply_date)).getText().length() > 0);
	}

	@Test
	public void offlineTheMessagesSayItAndLeaveNoProgressDialog() {
		StubServer.start();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the board must toast instead of loading and must not leave its
		// progress dialog showing.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(LddtLyListActivity.class, new Intent().putExtra("leaderid", "2")).setup();
		assertEquals("No networking!", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
