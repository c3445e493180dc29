/*
 * Tests the department screens under Robolectric against the StubServer. The department grid
 * records the chosen id in the "gov" preferences and opens the department's page, which loads its
 * title, introduction, picture, vote counts and news pages. A news row opens GovWebActivity, where
 * a comment can be posted. Votes are tied to the device id set in `@Before`. One vote is counted,
 * a second vote of either kind is refused on screen without a request, and reopening the page
 * shows the vote already made.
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
import org.robolectric.util.ReflectionHelpers;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.news.adapter.NewsListAdapter;
import com.zaltevel.PocketQin.utils.cst.CST;

import stubs.server.StubServer;
import testsupport.NewsPages;
import testsupport.ScreenIdle;

/** A6: the departments, a department's page with its picture, votes and news, a news row with comments. */
@RunWith(RobolectricTestRunner.class)
public class GovTest {
	private StubServer server;

	@Before
	public void device() {
		server = StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// The phone-state permission and a fixed device id let the screen read the identifier
		// under which votes are remembered.
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int drawable(ImageView view) {
		// `getCreatedFromResId` gives the resource the drawable was loaded from, so an icon can be
		// compared with an R.drawable id.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	static ListView newsPage(GovListDetailActivity a) {
		// Page 0 of the NewsPages pager holds the department's news list, and it is null until
		// that page exists.
		return NewsPages.list(a, 0);
	}

	@Test
	public void aChosenDepartmentShowsItsPageVotesOnceAndItsNewsOpenWithComments() {
		final GovListActivity tab = Robolectric.buildActivity(GovListActivity.class).setup().get();
		final GridView grid = (GridView) tab.findViewById(R.id.govgrid);
		ScreenIdle.until("the departments", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("交通警察支队", ((TextView) cell.findViewById(R.id.ItemText)).getText());
		// Clicking cell 1 stores "2" as "departmentid" before the detail screen starts. The detail
		// screen takes the department from the preference, not from the Intent.
		grid.performItemClick(cell, 1, 1);
		assertEquals("2", tab.getSharedPreferences("gov", Context.MODE_PRIVATE).getString("departmentid", null));
		Intent open = shadowOf(tab).getNextStartedActivity();
		assertEquals(GovListDetailActivity.class.getName(), open.getComponent().getClassName());

		final GovListDetailActivity page = Robolectric.buildActivity(GovListDetailActivity.class, open).setup().get();
		ScreenIdle.until("the department", () -> "交通警察支队".equals(text(page, R.id.title)));
		assertEquals("       交通警察支队负责全市道路交通管理、驾驶证和车辆业务。", text(page, R.id.introduce));
		// The server supplies the like count, so the test reads it and expects exactly one more
		// after liking.
		final int likes = Integer.parseInt(text(page, R.id.dianzanstr));
		final ImageView picture = (ImageView) page.findViewById(R.id.beijing);
		// The wait ends only when the decoded bitmap has a width of 48, proving that the image was
		// fetched and set, not merely that a placeholder drawable is shown.
		ScreenIdle.until("the picture", () -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 48);
		assertTrue(server.log.contains("GET images.example/img/dept2.png"));
		// the user votes once the page shows how this phone has voted (here: not yet)
		ScreenIdle.until("the vote state", () -> ReflectionHelpers.getField(page, "isgood") != null);

		// like: counted; dislike afterwards is refused by the screen
		page.findViewById(R.id.dianzan).performClick();
		ScreenIdle.until("the count", () -> text(page, R.id.dianzanstr).equals(String.valueOf(likes + 1)));
		// After a counted like, the like icon switches to its checked form.
		assertEquals(R.drawable.ic_vote_checked, drawable((ImageView) page.findViewById(R.id.dianzan)));
		// The log size is noted so that only requests made after the refused dislike are searched
		// for the vote route.
		int requests = server.log.size();
		page.findViewById(R.id.bishi).performClick();
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals("您已评论，无需再次操作！", shadowOf((android.app.AlertDialog) alert).getMessage().toString());
		assertEquals(R.drawable.ic_vote_down, drawable((ImageView) page.findViewById(R.id.bishi)));
		// no vote reaches the server (the department's news may still be loading)
		assertFalse(server.since(requests).contains("GET portal.example/department/good"));

		// the department's news, through the list pages; a row opens the article with its comment button
		ScreenIdle.until("the news", () -> newsPage(page) != null && newsPage(page).getAdapter() != null
				&& ((HeaderViewListAdapter) newsPage(page).getAdapter()).getWrappedAdapter().getCount() == 2);
		ListView news = newsPage(page);
		// The news list is also wrapped in a HeaderViewListAdapter. Row 1 of the NewsListAdapter
		// is the second article.
		NewsListAdapter rows = (NewsListAdapter) ((HeaderViewListAdapter) news.getAdapter()).getWrappedAdapter();
		View row = rows.getView(1, null, news);
		assertEquals("驾驶证业务网上办", ((TextView) row.findViewById(R.id.news_title)).getText());
		row.findViewById(R.id.news_item_mainLt).performClick();
		// Tapping the row's main area starts GovWebActivity with the article URL under
		// `CST.STR_URL`.
		Intent article = shadowOf(page).getNextStartedActivity();
		assertEquals(GovWebActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("http://content.example/news/content/id/4102/d/0/f/0/pic/0", article.getStringExtra(CST.STR_URL));

		final GovWebActivity web = Robolectric.buildActivity(GovWebActivity.class, article).setup().get();
		// Unlike WebActivity in the shop flow, this web screen shows the reply bar. Tapping it
		// opens a comment dialog, and publishing posts the comment and toasts the `waitforcheck`
		// string.
		assertEquals(View.VISIBLE, web.findViewById(R.id.llyt_reply_web).getVisibility());
		web.findViewById(R.id.llyt_reply_web).performClick();
		Dialog reply = ShadowDialog.getLatestDialog();
		((EditText) reply.findViewById(R.id.et_dialogReply)).setText("网上办很方便");
		reply.findViewById(R.id.btn_dialog_publish_ok).performClick();
		ScreenIdle.until("the comment's answer", () -> web.getString(R.string.waitforcheck)
				.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.log.contains("POST pocket.example/news/comment"));
	}

	@Test
	public void aVoteIsRememberedForTheDevice() {
		// Department 3 is set directly, and the screen is built without an Intent because it reads
		// the id from the preference.
		RuntimeEnvironment.getApplication().getSharedPreferences("gov", Context.MODE_PRIVATE).edit()
				.putString("departmentid", "3").commit();
		final GovListDetailActivity first = Robolectric.buildActivity(GovListDetailActivity.class).setup().get();
		ScreenIdle.until("the department", () -> "住房保障局".equals(text(first, R.id.title)));
		// The dislike count is read before voting so the wait can expect exactly one more.
		final int dislikes = Integer.parseInt(text(first, R.id.bishistr));
		first.findViewById(R.id.bishi).performClick();
		ScreenIdle.until("the count", () -> text(first, R.id.bishistr).equals(String.valueOf(dislikes + 1)));

		// opened again on this device: shown as disliked, and a like is refused
		final GovListDetailActivity again = Robolectric.buildActivity(GovListDetailActivity.class).setup().get();
		ScreenIdle.until("the vote", () -> drawable((ImageView) again.findViewById(R.id.bishi)) == R.drawable.ic_vote_down_checked);
		int requests = server.log.size();
		again.findViewById(R.id.dianzan).performClick();
		assertEquals("您已评论，无需再次操作！",
				shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// no vote reaches the server (the screen's picture may still be loading)
		for (String request : server.since(requests)) {
			assertFalse(request, request.contains("/department/good"));
		}
	}
}
