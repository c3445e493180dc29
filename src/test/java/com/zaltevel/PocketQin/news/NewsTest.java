/*
 * Exercises the news tab against the stub server. Each channel page is a list whose adapter is
 * wrapped in a HeaderViewListAdapter because it has a footer, so the helpers unwrap it to count
 * feed rows. The first feed items make up a banner shown as row 0, holding a ViewPager of slides.
 * The other rows show titles, comment counts and images fetched from the image server. Request-log
 * counts show which pages were asked for. The last test feeds raw RSS text straight to RssReader.
 */
package com.zaltevel.PocketQin.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.WebActivity;
import com.zaltevel.PocketQin.news.adapter.NewsListAdapter;
import com.zaltevel.PocketQin.news.bean.NewsItem;
import com.zaltevel.PocketQin.news.db.NewsDatabase;
import com.zaltevel.PocketQin.news.util.RssReader;
import com.zaltevel.PocketQin.utils.cst.CST;

import stubs.server.StubServer;
import testsupport.NewsPages;
import testsupport.PullDown;
import testsupport.ScreenIdle;

/** A4: the news tab's channel pages: banner, rows with images, more, refresh, a row opens the article. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/**
	 * Lookup is delegated to NewsPages; the result can be null before the channel's page exists.
	 */
	static ListView page(NewsMainTabActivity tab, int index) {
		return NewsPages.list(tab, index);
	}

	/**
	 * getAdapter() returns the header/footer wrapper, and the feed rows live in the adapter it
	 * wraps.
	 */
	static NewsListAdapter adapter(ListView list) {
		return (NewsListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Returns -1 rather than throwing while the page is not there yet, so ScreenIdle waits keep
	 * polling.
	 */
	static int count(NewsMainTabActivity tab, int index) {
		ListView list = page(tab, index);
		return list == null ? -1 : adapter(list).getCount();
	}

	/**
	 * getChildAt counts visible children, so this finds the banner only while position 0 is on
	 * screen; the caller sets selection 0 first.
	 */
	static ViewGroup slides(ListView list) {
		return (ViewGroup) list.getChildAt(0).findViewById(R.id.viewPager_top_item0);
	}

	/**
	 * Counts exact log lines, so a repeated request for the same page shows up as a higher number.
	 */
	static int requests(StubServer s, String what) {
		return Collections.frequency(s.log, what);
	}

	@Test
	public void channelPagesShowTheFeedWithBannerAndImagesAndARowOpensTheArticle() {
		StubServer s = StubServer.start();
		Intent start = new Intent(RuntimeEnvironment.getApplication(), NewsMainTabActivity.class);
		final NewsMainTabActivity tab = Robolectric.buildActivity(NewsMainTabActivity.class, start).setup().get();
		// the first page of the headline channel: 10 items, the first 3 make the banner, which is row 0
		ScreenIdle.until("the headlines", () -> count(tab, 0) == 8);
		// 10 feed items less the 3 in the banner, plus the banner row itself, gives the 8 rows
		// waited for above.
		final ListView list = page(tab, 0);
		NewsListAdapter news = adapter(list);
		assertEquals("冬季供暖全面开始", ((NewsItem) news.getItem(0)).title);
		// The parsed feed was also stored in the database, under the same id that the first slide
		// opens.
		assertNotNull(NewsDatabase.getInstance().selectByArgs(1, "1001"));
		// Row 0 is built with the banner layout shown and the plain row layout hidden.
		View banner = news.getView(0, null, list);
		assertEquals(View.VISIBLE, banner.findViewById(R.id.rlyt_pulldown_item0).getVisibility());
		assertEquals(View.GONE, banner.findViewById(R.id.news_item_mainLt).getVisibility());
		assertEquals("港城新年灯会开幕", ((TextView) banner.findViewById(R.id.tvTitle_pulldown_item0)).getText());
		// One circle indicator per banner slide, 3 in all.
		assertEquals(3, ((ViewGroup) banner.findViewById(R.id.layout_circle_images)).getChildCount());
		// the banner's row, reused for another row, shows that row
		assertEquals(View.VISIBLE, news.getView(1, banner, list).findViewById(R.id.news_item_mainLt).getVisibility());
		// a slide on the screen opens its headline as a row does, here one that stands only in the banner
		list.setSelection(0);
		// Slides are added only once the banner row is laid out at the top, so both conditions are
		// awaited before clicking.
		ScreenIdle.until("the slides", () -> list.getFirstVisiblePosition() == 0 && slides(list).getChildCount() > 0);
		slides(list).getChildAt(0).performClick();
		// The slide opens the article address built from the id stored above.
		assertEquals("http://news.example/news/content/id/1001/d/0/f/0/pic/0",
				shadowOf(tab).getNextStartedActivity().getStringExtra(CST.STR_URL));
		// the second channel's page is there too
		ScreenIdle.until("the local news", () -> count(tab, 1) == 3);

		// Built with no convertView, so the row is bound from scratch.
		final View row = news.getView(1, null, list);
		assertEquals("海港区新增公交线路", ((TextView) row.findViewById(R.id.news_title)).getText());
		// The comment count is shown as plain text.
		assertEquals("3", ((TextView) row.findViewById(R.id.news_comment)).getText());
		// a row without a picture gets the placeholder image from the image server
		ScreenIdle.until("the row image", () -> ((ImageView) row.findViewById(R.id.news_img)).getDrawable() != null);
		// The request log proves the image came from the image server and not from a cache or
		// resource.
		assertTrue(s.log.contains("GET images.example/img/13/0927/222123dddd052.jpg"));

		// The click goes to the row's main layout, which opens the article itself rather than
		// through a list item click.
		row.findViewById(R.id.news_item_mainLt).performClick();
		Intent article = shadowOf(tab).getNextStartedActivity();
		assertEquals("com.zaltevel.PocketQin.WebActivity", article.getComponent().getClassName());
		assertEquals("http://news.example/news/content/id/1004/d/0/f/0/pic/0", article.getStringExtra(CST.STR_URL));
		// The title is passed along with the address so the article screen can show it.
		assertEquals("海港区新增公交线路", article.getStringExtra(CST.STR_TITLE));
		// an address the article page takes comments on
		WebActivity web = Robolectric.buildActivity(WebActivity.class, article).setup().get();
		// For this address the article screen shows its reply bar.
		assertEquals(View.VISIBLE, web.findViewById(R.id.llyt_reply_web).getVisibility());
		// other headlines come: the banner shows them; a swipe then stays where it went
		ArrayList<NewsItem> fresh = new ArrayList<NewsItem>();
		for (String title : new String[] { "新的头条一", "新的头条二", "新的头条三" }) {
			NewsItem item = new NewsItem();
			item.title = title;
			fresh.add(item);
		}
		// Replaces the adapter's items with three bare items that have only titles.
		news.setDate(fresh);
		news.notifyDataSetChanged();
		// Taken from the banner view on screen, which must rebind to the new items rather than
		// keep the old slides.
		TextView slideTitle = (TextView) list.getChildAt(0).findViewById(R.id.tvTitle_pulldown_item0);
		ScreenIdle.until("the new banner", () -> "新的头条一".equals(slideTitle.getText().toString()));
		((ViewPager) slides(list)).setCurrentItem(1, false);
		// Notifying again after a manual swipe must not reset the pager; the next lines check that
		// it stays on item 1.
		news.notifyDataSetChanged();
		// Runs posted work so any rebind triggered by the notify has happened before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewPager) slides(list)).getCurrentItem());
		assertEquals("新的头条二", slideTitle.getText().toString());
	}

	@Test
	public void moreAppendsTheNextPageUntilThereIsNoneAndRefreshAddsNoCopies() {
		StubServer s = StubServer.start();
		// Started without an intent, unlike the first test; the headline page still loads.
		final NewsMainTabActivity tab = Robolectric.buildActivity(NewsMainTabActivity.class).setup().get();
		ScreenIdle.until("the headlines", () -> count(tab, 0) == 8);
		ListView list = page(tab, 0);
		// The last position of the wrapper is the footer "more" view; it is kept and clicked
		// repeatedly.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);

		footer.performClick();
		// The next page adds 4 items, so the count goes from 8 to 12.
		ScreenIdle.until("the second page", () -> count(tab, 0) == 12);
		assertEquals("城市书房再添三家", ((NewsItem) adapter(list).getItem(11)).title);
		// page 2 is empty: nothing added, and the next "more" asks for page 2 again
		int before = requests(s, "GET app-server.example/news/index/cid/1/p/2");
		footer.performClick();
		ScreenIdle.until("the empty page", () -> requests(s, "GET app-server.example/news/index/cid/1/p/2") == before + 1);
		// Once the empty page is handled, the footer returns to its load-more label, so another
		// click is accepted.
		ScreenIdle.until("more to end", () -> ((TextView) footer).getText().toString().equals(tab.getString(R.string.loadMore)));
		footer.performClick();
		// An empty page does not advance the page number, so "more" asks for page 2 again and adds
		// nothing.
		ScreenIdle.until("page 2 again", () -> requests(s, "GET app-server.example/news/index/cid/1/p/2") == before + 2);
		assertEquals(12, count(tab, 0));

		// pull down: page 0 again, whose items are all shown already
		int refreshes = requests(s, "GET app-server.example/news/index/cid/1/p/0");
		// A pull-down asks for page 0 once more; the count stays 12 and the first item is
		// unchanged, so refreshed items already shown are not added again.
		PullDown.refresh(list);
		assertEquals(refreshes + 1, requests(s, "GET app-server.example/news/index/cid/1/p/0"));
		assertEquals(12, count(tab, 0));
		assertEquals("冬季供暖全面开始", ((NewsItem) adapter(list).getItem(0)).title);
	}

	@Test
	public void feedItemsWithADateThatIsNoRfcTextAreKept() {
		// The database singleton is created with the application context first, since no screen
		// runs in this test to do it.
		NewsDatabase.getInstance(RuntimeEnvironment.getApplication());
		// One item's date is not RFC text and the other's is, and both items must survive parsing.
		String feed = "<rss><channel><item><title>甲</title><id>9001</id><pubDate>2026-12-14 09:10</pubDate></item>"
				+ "<item><title>乙</title><id>9002</id><pubDate>Mon, 14 Dec 2026 08:00:00 GMT</pubDate></item></channel></rss>";
		assertEquals(2, RssReader.pullParseXML(null, feed, 1).size());
		// The second parser reads a pub_time tag, so the same feed is reused with the tag renamed.
		ArrayList<NewsItem> leader = RssReader.lddtpullParseXML(new ArrayList<NewsItem>(), feed.replace("pubDate", "pub_time"), 1);
		assertEquals(2, leader.size());
		// The non-RFC date is read as local minutes; the Date constructor takes the year minus
		// 1900 and a zero-based month, so 11 is the twelfth month.
		assertEquals(new Date(2026 - 1900, 11, 14, 9, 10).getTime(), leader.get(0).pubDateTime);
	}
}
