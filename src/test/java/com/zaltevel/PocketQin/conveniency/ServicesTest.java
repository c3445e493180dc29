/*
 * Drives the services tab screens under Robolectric against the StubServer: categories, a second
 * level, an entry list with paging, the call dialog, search, cached categories, and load failures.
 * The helpers chain screens. `next` builds each screen from the Intent that the previous tap
 * queued. `loaded` waits until a list's adapter holds an expected number of data rows, and `row`
 * and `text` read what a row shows. Failure is simulated by setting the process-wide HTTP proxy
 * properties, so every test that sets them clears them in a finally block. Requests are checked by
 * noting the server log's size before an action and reading only what `since` returns after it.
 */
package com.zaltevel.PocketQin.conveniency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.utils.SharePreferenceUtil;
import com.zaltevel.PocketQin.utils.cst.CST;
import com.zaltevel.PocketQin.utils.cst.CST_SharePreferName;
import com.zaltevel.PocketQin.utils.pullrefresh.PullDownView;

import stubs.server.StubServer;
import testsupport.PullDown;
import testsupport.ScreenIdle;

/** A9: the services tab, its categories, second level, entry lists with paging, and the call dialog. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	/** The services tab as the tab screen starts it. */
	static ServicePeopleMain servicesTab() {
		// `setup()` takes the activity through create, start and resume, so its views exist and
		// its first load has begun before it is returned.
		return Robolectric.buildActivity(ServicePeopleMain.class,
				new Intent(RuntimeEnvironment.getApplication(), ServicePeopleMain.class)).setup().get();
	}

	/** The screen the last tap started, started. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		// `getNextStartedActivity` removes the queued Intent, so successive calls see successive
		// starts. If the tap started nothing, it returns null and `getComponent` throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Building the target from that same Intent hands it the extras that the source screen put
		// in.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The list's row at position, as the screen lays it out. */
	static View row(ListView list, int position) {
		// Advancing the main looper by 50 ms of virtual time runs pending layout and adapter posts
		// so the child views exist. `getChildAt` counts from the first visible row, so a row
		// scrolled out of view yields null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * The view under `id` may be a PullDownView, which is unwrapped to its inner ListView. The
	 * wait counts data rows only: `getCount` includes footer views such as the "more" row, so 30
	 * entries plus one footer gives 31 - 1 = 30.
	 */
	static ListView loaded(Activity screen, int id, int rows) {
		View view = screen.findViewById(id);
		ListView list = view instanceof PullDownView ? ((PullDownView) view).getListView() : (ListView) view;
		// The lambda reads the adapter afresh on each poll, because a screen may install a new
		// adapter when a load completes.
		ScreenIdle.until(rows + " rows", () -> list.getAdapter() != null
				&& list.getAdapter().getCount() - ((ListView) list).getFooterViewsCount() == rows);
		return list;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The network fails while down: requests go to a proxy that no one answers. */
	static void networkDown(boolean down) {
		// Port 1 on the stub host has no listener, so every connection made through the proxy
		// fails. System properties outlive the test, so they must be cleared afterwards.
		if (down) {
			System.setProperty("http.proxyHost", StubServer.host());
			System.setProperty("http.proxyPort", "1");
		} else {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/** Waits, without running it, for what a worker hands to the main looper. */
	static void untilPosted() throws InterruptedException {
		// The limit is 30 seconds of wall-clock time, because the worker runs on a real thread.
		// The loop ends as soon as anything is queued on the main looper and leaves it unrun, so
		// the caller can inspect state before the worker's result is applied.
		long end = System.currentTimeMillis() + 30000;
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			assertTrue("nothing posted", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	@Test
	public void aServiceCategoryLeadsThroughItsSecondLevelToItsEntriesAndACall() {
		// The server's log records each request as "METHOD host/path", which the assertions below
		// match exactly.
		StubServer s = StubServer.start();
		ServicePeopleMain tab = servicesTab();
		// Four categories load, and row 1 is the one that leads to a second level rather than
		// straight to entries.
		ListView categories = loaded(tab, R.id.list_yp_main, 4);
		assertEquals("个人服务", text(row(categories, 1), R.id.item_tv_ypMaintitle));
		row(categories, 1).performClick();

		YellowPageSecond second = next(tab, YellowPageSecond.class);
		ListView kinds = loaded(second, R.id.listYpSecond, 2);
		assertEquals("家政服务", text(row(kinds, 0), R.id.item_tv_yp_id));
		// The second level is chosen through the ListView's item-click listener, not through a
		// click on the row view.
		shadowOf(kinds).performItemClick(0);

		// The log size is noted before the entry screen starts, so `since(asked)` shows that a
		// service kind fetches the service index and never the shop index.
		int asked = s.log.size();
		YellowPageActivity entries = next(second, YellowPageActivity.class);
		ListView list = loaded(entries, R.id.list_yellow_page, 2);
		List<String> seen = s.since(asked);
		assertTrue(seen.contains("GET pocket.app.example/service/index"));
		assertFalse(seen.contains("GET pocket.app.example/shop/index"));
		View first = row(list, 0);
		assertEquals("阳光家政", text(first, R.id.item_yp_company_name));
		assertEquals("地址：海港区迎宾路12号", text(first, R.id.item_yp_adr));
		// The call button opens a dialog titled with the company's name that lists its numbers.
		// Choosing the first number queues an ACTION_CALL Intent with a tel: URI on the entry
		// screen.
		first.findViewById(R.id.item_button_yp_call).performClick();
		assertEquals("阳光家政", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogModel_title))
				.getText());
		ListView numbers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_dialogModel);
		shadowOf(numbers).performItemClick(0);
		Intent call = shadowOf(entries).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0335-3101010", call.getDataString());
	}

	@Test
	public void aSearchOnTheServicesTabListsServices() {
		StubServer.start();
		ServicePeopleMain tab = servicesTab();
		((EditText) tab.findViewById(R.id.editText_yp_search)).setText("服务中心");
		// The search button starts the entry list directly with the typed words, and exactly one
		// entry matches.
		tab.findViewById(R.id.btn_yp_search).performClick();
		ListView list = loaded(next(tab, YellowPageActivity.class), R.id.list_yellow_page, 1);
		assertEquals("市民服务中心", text(row(list, 0), R.id.item_yp_company_name));
	}

	@Test
	public void anEntryListPagesOnWithMore() {
		StubServer.start();
		ServicePeopleMain tab = servicesTab();
		ListView categories = loaded(tab, R.id.list_yp_main, 4);
		// Category row 3 skips the second level and starts the entry list directly.
		row(categories, 3).performClick();
		YellowPageActivity entries = next(tab, YellowPageActivity.class);
		// A full page is 30 rows, so position 30 is the "more" footer. Building it with `getView`
		// and clicking it requests the next page, and the wait expects 30 + 2 = 32 data rows.
		ListView list = loaded(entries, R.id.list_yellow_page, 30);
		list.getAdapter().getView(30, null, list).performClick();
		ScreenIdle.until("the next page", () -> list.getAdapter().getCount() - 1 == 32);
		// After paging, position 30 holds the first entry of the second page instead of the
		// footer.
		assertEquals("北戴河新区社区卫生服务站(31)", ((TextView) list.getAdapter().getView(30, null, list)
				.findViewById(R.id.item_yp_company_name)).getText());
		// a pull reloads page 0 in place of the pages shown
		PullDown.refresh(list);
		// After the pull, only page 0's 30 rows remain; the appended page is gone.
		assertEquals(30, list.getAdapter().getCount() - 1);
	}

	@Test
	public void categoriesShowFromTheirCacheAndTheCacheIsRenewed() {
		StubServer.start();
		// The cached value is the same XML the screen parses, stored under the table and key the
		// screen reads at start. Here it holds a single category.
		String cached = "<data><item><id>10</id><name>缓存的分类</name><logo></logo><type>1</type></item></data>";
		new SharePreferenceUtil(RuntimeEnvironment.getApplication()).setPreferences(CST_SharePreferName.Yp_TABLE,
				CST_SharePreferName.Yp_VALUE, cached);
		ServicePeopleMain tab = servicesTab();
		// The one cached row shows before any network answer, because the count is already 1 while
		// the request is still outstanding.
		ListView categories = loaded(tab, R.id.list_yp_main, 1);
		assertEquals("缓存的分类", text(row(categories, 0), R.id.item_tv_ypMaintitle));
		// The screen then fetches the categories and writes the server's list over the cache. The
		// wait ends once the stored XML contains a category that only the server sends.
		ScreenIdle.until("the cache renewed", () -> new SharePreferenceUtil(tab)
				.getPreferences(CST_SharePreferName.Yp_TABLE).getString(CST_SharePreferName.Yp_VALUE, "")
				.contains("医疗卫生"));
	}

	@Test
	public void aFailedLoadClosesTheProgressAndTheListOutlivesAFailedRefresh() throws Exception {
		StubServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YellowPageSecond.class);
		intent.putExtra(CST.YEP_SECOND_ID, "11");
		// Here ISLIFE is an int extra. The id selects which second level the screen loads.
		intent.putExtra(CST.ISLIFE, 1);
		// With the network down for the whole of setup, the first load fails. The progress dialog
		// that setup showed must then close instead of staying up.
		networkDown(true);
		try {
			Robolectric.buildActivity(YellowPageSecond.class, intent).setup();
			assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			ScreenIdle.until("the progress closed", () -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			networkDown(false);
		}

		// The same Intent is reused for the entry list: its class is changed and its id replaced,
		// while the ISLIFE extra is kept.
		intent.setClass(RuntimeEnvironment.getApplication(), YellowPageActivity.class);
		intent.putExtra(CST.YEP_SECOND_ID, "112");
		YellowPageActivity entries = Robolectric.buildActivity(YellowPageActivity.class, intent).setup().get();
		ListView list = loaded(entries, R.id.list_yellow_page, 3);
		// the row of an entry without an address, reused for one with an address, shows it
		View noAddress = list.getAdapter().getView(2, null, list);
		// Passing the hidden-address row back as the convertView for position 0 checks that a
		// recycled row has its address made visible again, not left GONE.
		assertEquals(View.GONE, noAddress.findViewById(R.id.item_yp_adr).getVisibility());
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, noAddress, list).findViewById(R.id.item_yp_adr)
				.getVisibility());
		// The entries screen is passed as the pull listener, so the helper can trigger a refresh
		// without a gesture.
		pullWhileDownThenMoreThenRefresh(entries, list, 3);
	}

	/**
	 * A pull while the network is down empties the list; "more" then shows what comes (the stand-in's one
	 * page holds nothing more); a refresh changes what the list reads only on the main thread, with its notify.
	 */
	static void pullWhileDownThenMoreThenRefresh(PullDownView.OnPullDownListener screen, ListView list, int rows)
			throws InterruptedException {
		// The pull runs while the network is down, so the failed reload leaves no data rows and
		// only the footer remains (count - 1 == 0).
		networkDown(true);
		try {
			PullDown.refresh(list);
		} finally {
			networkDown(false);
		}
		assertEquals(0, list.getAdapter().getCount() - 1);
		// With no data, the footer sits at position 0. Clicking "more" and draining the looper
		// must add nothing.
		list.getAdapter().getView(0, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount() - 1);
		// `onRefresh` is called directly. `untilPosted` then waits for the worker's post without
		// running it, so the adapter must still read 0 rows until the main looper applies the
		// result.
		screen.onRefresh();
		untilPosted();
		assertEquals(0, list.getAdapter().getCount() - 1);
		// Only when `ScreenIdle` runs the looper do the rows reappear, matching the count that was
		// loaded earlier.
		ScreenIdle.until("the refreshed list", () -> list.getAdapter().getCount() - 1 == rows);
	}
}
