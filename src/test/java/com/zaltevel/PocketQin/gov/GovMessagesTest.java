/*
 * Tests a department's message board. The list pages 10 messages at a time with a "more" footer,
 * and a message opens with the department's reply. A written message is posted and heads the list,
 * empty fields are refused before any request, and the board behaves correctly offline. Every test
 * starts the StubServer and stores "departmentid" in the "gov" preferences, which the screens read
 * instead of an Intent extra. The helpers unwrap the HeaderViewListAdapter around LiuyanAdapter
 * and find the showing alert while skipping progress dialogs.
 */
package com.zaltevel.PocketQin.gov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.gov.adapter.LiuyanAdapter;
import com.zaltevel.PocketQin.gov.util.Common;
import com.zaltevel.PocketQin.news.bean.NewsItem;
import com.zaltevel.PocketQin.utils.pullrefresh.PullDownView;

import stubs.server.StubServer;
import testsupport.ScreenIdle;

/** A7: a department's messages, paged; writing one; reading one with the department's reply. */
@RunWith(RobolectricTestRunner.class)
public class GovMessagesTest {
	private StubServer server;

	@Before
	public void chooseDepartment() {
		server = StubServer.start();
		// what the department list leaves for the department's screens
		RuntimeEnvironment.getApplication().getSharedPreferences("gov", Context.MODE_PRIVATE).edit()
				.putString("departmentid", "1").commit();
	}

	static LiuyanAdapter adapter(ListView list) {
		// The PullDownView's list has header and footer views, so `getAdapter` returns a
		// HeaderViewListAdapter. The wrapped adapter's count is data rows only.
		return (LiuyanAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static ListView list(android.app.Activity a) {
		return ((PullDownView) a.findViewById(R.id.list_ly)).getListView();
	}

	/** The newest dialog that is not a progress dialog, or null. */
	static AlertDialog alert() {
		Dialog d = ShadowDialog.getLatestDialog();
		// ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly. A dismissed
		// alert also yields null, which lets a wait poll until a new answer shows.
		return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() ? (AlertDialog) d : null;
	}

	@Test
	public void messagesArePagedAndOneOpensWithItsReply() {
		final GovLyListActivity listScreen = Robolectric.buildActivity(GovLyListActivity.class).setup().get();
		// The conditions are checked in order, because the list view and its adapter may not exist
		// until the first load finishes.
		ScreenIdle.until("the first page", () -> listScreen.findViewById(R.id.list_ly) != null
				&& list(listScreen).getAdapter() != null && adapter(list(listScreen)).getCount() == 10);
		final ListView list = list(listScreen);
		assertEquals("社保卡丢失怎么办", ((NewsItem) adapter(list).getItem(0)).title);

		// "more" appends the second page (2 of 12)
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		ScreenIdle.until("the second page", () -> adapter(list).getCount() == 12);
		assertTrue(server.log.contains("GET portal.example/department/message"));

		View row = adapter(list).getView(0, null, list);
		// The row's lt_council area starts GovLyDetailActivity with a "link" extra that carries
		// the message's id.
		row.findViewById(R.id.lt_council).performClick();
		Intent open = shadowOf(listScreen).getNextStartedActivity();
		assertEquals(GovLyDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://portal.example/department/message_show?id=601", open.getStringExtra("link"));

		final GovLyDetailActivity detail = Robolectric.buildActivity(GovLyDetailActivity.class, open).setup().get();
		ScreenIdle.until("the message", () -> "社保卡丢失怎么办".equals(text(detail, R.id.title)));
		assertEquals("社保卡丢了，去哪里补办？", text(detail, R.id.content));
		assertEquals("2026-12-14 09:00", text(detail, R.id.date));
		assertEquals("请携带身份证到一楼社保窗口补办，当场可取。", text(detail, R.id.reply));
		assertEquals("2026-12-14 11:00", text(detail, R.id.reply_time));
	}

	@Test
	public void aWrittenMessageIsPostedAndHeadsTheList() {
		// Department 2 replaces the id set in `@Before`, so the message goes to that department.
		RuntimeEnvironment.getApplication().getSharedPreferences("gov", Context.MODE_PRIVATE).edit()
				.putString("departmentid", "2").commit();
		GovLyActivity write = Robolectric.buildActivity(GovLyActivity.class).setup().get();
		((TextView) write.findViewById(R.id.title)).setText("路灯不亮");
		((TextView) write.findViewById(R.id.content)).setText("中心门前路灯不亮。");
		// Sending posts the title and text, and the server's answer is shown as an alert whose
		// message is `Common.Result.lysuccess`.
		write.findViewById(R.id.fasong).performClick();
		ScreenIdle.until("the answer", () -> alert() != null);
		assertEquals(Common.Result.lysuccess, shadowOf(alert()).getMessage().toString());

		// Confirming the alert finishes the compose screen and starts the list with
		// FLAG_ACTIVITY_CLEAR_TOP, so the list is reached again instead of a new copy being
		// stacked.
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ScreenIdle.until("the list", () -> write.isFinishing());
		Intent back = shadowOf(write).getNextStartedActivity();
		assertEquals(GovLyListActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// The list is built from that Intent, and its first item must be the message just written.
		final GovLyListActivity listScreen = Robolectric.buildActivity(GovLyListActivity.class, back).setup().get();
		ScreenIdle.until("the list", () -> listScreen.findViewById(R.id.list_ly) != null
				&& list(listScreen).getAdapter() != null && adapter(list(listScreen)).getCount() > 0);
		NewsItem first = (NewsItem) adapter(list(listScreen)).getItem(0);
		assertEquals("路灯不亮", first.title);
	}

	@Test
	public void emptyTitleOrTextIsRefusedBeforeSending() {
		GovLyActivity write = Robolectric.buildActivity(GovLyActivity.class).setup().get();
		int before = server.log.size();
		// With both fields empty, the title is checked first: its alert shows and focus moves to
		// the title. With only a title, the content check fails and focus moves to the content.
		// Neither attempt reaches the server.
		write.findViewById(R.id.fasong).performClick();
		assertEquals(Common.Result.lytitle, shadowOf(alert()).getMessage().toString());
		assertTrue(write.findViewById(R.id.title).isFocused());

		((TextView) write.findViewById(R.id.title)).setText("标题");
		write.findViewById(R.id.fasong).performClick();
		assertEquals(Common.Result.lycontent, shadowOf(alert()).getMessage().toString());
		assertTrue(write.findViewById(R.id.content).isFocused());
		assertFalse(server.since(before).contains("POST portal.example/department/message_add"));

		// rewrite clears both fields
		write.findViewById(R.id.chongxie).performClick();
		// Only the title is read back after rewriting; it must be empty.
		assertEquals("", text(write, R.id.title));
	}

	@Test
	public void offlineTheListSaysSoAndLeavesNoProgressDialog() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the screen sees "offline". It must toast instead of
		// loading, and the latest dialog must not be left showing.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(GovLyListActivity.class).setup();
		assertEquals("No networking!", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
