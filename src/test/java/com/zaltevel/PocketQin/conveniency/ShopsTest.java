/*
 * Drives the shop directory screens under Robolectric against the StubServer, reusing the
 * ServicesTest helpers to start and read each screen. One test goes from the hotel tile through
 * its kinds to a shop list, then to a shop's web page. The other searches from the home screen,
 * then again from the result list, where an empty result shows a hint. Each request check notes
 * the server log's size first, so only requests made after that point are compared.
 */
package com.zaltevel.PocketQin.conveniency;

import static com.zaltevel.PocketQin.conveniency.ServicesTest.loaded;
import static com.zaltevel.PocketQin.conveniency.ServicesTest.next;
import static com.zaltevel.PocketQin.conveniency.ServicesTest.row;
import static com.zaltevel.PocketQin.conveniency.ServicesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.WebActivity;
import com.zaltevel.PocketQin.utils.cst.CST;

import stubs.server.StubServer;
import testsupport.PullDown;
import testsupport.ScreenIdle;

/** A10: the shop directory home, a tile's second level, a shop list, a shop's page, and search. */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest {

	/** The shop directory as the second tab screen starts it. */
	private static YellowPageMain shopsTab() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YellowPageMain.class);
		// ISLIFE is put as a boolean true here, so the screen starts as the shop directory.
		intent.putExtra(CST.ISLIFE, true);
		return Robolectric.buildActivity(YellowPageMain.class, intent).setup().get();
	}

	@Test
	public void aTileLeadsThroughItsKindsToShopsAndAShopsPage() {
		StubServer s = StubServer.start();
		int asked = s.log.size();
		YellowPageMain tab = shopsTab();
		// Six categories load, and the hotel tile is a separate view with its own id, clicked
		// directly rather than through the list.
		ListView categories = loaded(tab, R.id.list_yp_main, 6);
		assertEquals("酒店", text(row(categories, 2), R.id.item_tv_ypMaintitle));
		tab.findViewById(R.id.lt_yp_hotel).performClick();

		YellowPageSecond second = next(tab, YellowPageSecond.class);
		ListView kinds = loaded(second, R.id.listYpSecond, 2);
		shadowOf(kinds).performItemClick(0);
		// Choosing a kind must request the shop category route before the shop list starts.
		assertTrue(s.since(asked).contains("GET api.example/shop/cat"));

		YellowPageActivity shops = next(second, YellowPageActivity.class);
		ListView list = loaded(shops, R.id.list_yellow_page, 2);
		assertTrue(s.since(asked).contains("GET pocket.app.example/shop/index"));
		// Index requests are counted before the pull, so the check below proves that a pull makes
		// exactly one more request and no others of that kind.
		int lists = Collections.frequency(s.log, "GET pocket.app.example/shop/index");
		PullDown.refresh(list);
		assertEquals(lists + 1, Collections.frequency(s.log, "GET pocket.app.example/shop/index"));
		View first = row(list, 0);
		assertEquals("海景国际大酒店", text(first, R.id.item_yp_company_name));
		// Tapping the row's body starts WebActivity on the shop's content page. That page hides
		// the reply bar and shows the close bar, and close finishes it.
		first.findViewById(R.id.item_yp_yplt).performClick();

		WebActivity page = next(shops, WebActivity.class);
		WebView web = (WebView) page.findViewById(R.id.wView);
		assertEquals("http://pocket.app.example/shop/content/id/3101", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, page.findViewById(R.id.llyt_reply_web).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.llyt_close_web).getVisibility());
		page.findViewById(R.id.llyt_close_web).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void aSearchListsTheShopsWhoseNameHoldsTheWords() {
		StubServer s = StubServer.start();
		int asked = s.log.size();
		YellowPageMain tab = shopsTab();
		loaded(tab, R.id.list_yp_main, 6);
		((EditText) tab.findViewById(R.id.editText_yp_search)).setText(" 酒店 ");
		tab.findViewById(R.id.btn_yp_search).performClick();
		YellowPageActivity found = next(tab, YellowPageActivity.class);
		ListView list = loaded(found, R.id.list_yellow_page, 3);
		assertTrue(s.since(asked).contains("GET pocket.app.example/shop/search"));
		assertEquals("如家快捷酒店(火车站店)", text(row(list, 2), R.id.item_yp_company_name));

		// searching again on the list itself; nothing found shows the hint
		((EditText) found.findViewById(R.id.editText_yp_search)).setText("潜水艇");
		found.findViewById(R.id.btn_yp_search).performClick();
		// `loaded` with 0 waits until the new search leaves no data rows. The hint's visibility is
		// then polled separately, since it may be set after the adapter changes.
		loaded(found, R.id.list_yellow_page, 0);
		ScreenIdle.until("the hint", () -> found.findViewById(R.id.tv_yp_error_hint).getVisibility() == View.VISIBLE);
	}
}
