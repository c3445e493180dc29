/*
 * Runs the bus screens under Robolectric against StubServer. Each test starts the server and
 * points the app's two bus host properties at it, then drives real activities with clicks. It
 * waits through ScreenIdle until the expected text or visibility shows, since answers arrive
 * asynchronously. The first test goes from the services tab into the bus lines, searches, and
 * opens one line to check its stops, bus markers, arrival lines, refresh and reverse direction.
 * The second covers the route list, its search and a service's detail. The third reuses
 * ServicesTest's network-down paging routine; ServicesTest's helpers are shared so navigation
 * matches that suite.
 */
package com.zaltevel.PocketQin.conveniency;

import static com.zaltevel.PocketQin.conveniency.ServicesTest.loaded;
import static com.zaltevel.PocketQin.conveniency.ServicesTest.next;
import static com.zaltevel.PocketQin.conveniency.ServicesTest.pullWhileDownThenMoreThenRefresh;
import static com.zaltevel.PocketQin.conveniency.ServicesTest.row;
import static com.zaltevel.PocketQin.conveniency.ServicesTest.servicesTab;
import static com.zaltevel.PocketQin.conveniency.ServicesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.conveniency.bus.BusRouteActivity;
import com.zaltevel.PocketQin.utils.cst.CST;

import stubs.server.StubServer;
import testsupport.PullDown;
import testsupport.ScreenIdle;

/** A11: bus lines, a line's stops and buses both ways, the buses coming to a stop; the route list and a service's detail. */
@RunWith(RobolectricTestRunner.class)
public class BusTest {
	/**
	 * The running server; its log holds request strings of the form "METHOD host/path", which the
	 * tests count to prove that a request was or was not sent.
	 */
	private StubServer s;

	/**
	 * Runs before every test, so each test has a started server and both bus host properties set
	 * before its body builds any activity; both hosts get the same host with port 80.
	 */
	@Before
	public void busServerOnTheStandIn() {
		s = StubServer.start();
		System.setProperty("pocketqin.bus.host", StubServer.host() + ":80");
		System.setProperty("pocketqin.busstop.host", StubServer.host() + ":80");
	}

	/**
	 * Re-finds the TextView inside row on every check and compares its whole text exactly; the
	 * expected text also serves as the label handed to ScreenIdle.until.
	 */
	private static void waitForText(View row, int id, String text) {
		ScreenIdle.until(text, () -> text.equals(((TextView) row.findViewById(id)).getText().toString()));
	}

	/**
	 * Position is zero-based but the label counts from one, so position 3 reads "the bus at stop
	 * 4". The row is fetched again on each check, so a rebuilt row is still seen.
	 */
	private static void waitForBus(ListView stops, int position, boolean shown) {
		ScreenIdle.until("the bus at stop " + (position + 1), () -> (row(stops, position)
				.findViewById(R.id.busimage).getVisibility() == View.VISIBLE) == shown);
	}

	@Test
	public void aLineShowsItsStopsAndBusesBothWaysAndTheBusesComingToAStop() {
		ServicePeopleMain tab = servicesTab();
		// The services tab must show its four categories before a click; the third row is the one
		// that leads to the bus lines.
		ListView categories = loaded(tab, R.id.list_yp_main, 4);
		row(categories, 2).performClick();
		YellowPageActivity lines = next(tab, YellowPageActivity.class);
		ListView list = loaded(lines, R.id.list_yellow_page, 3);
		View first = row(list, 0);
		// Bus lines reuse the yellow-page row: the address field holds the two end stations, and
		// the call button is hidden.
		assertEquals("起止站：火车站-新澳海底世界", text(first, R.id.item_yp_adr));
		assertEquals(View.GONE, first.findViewById(R.id.item_button_yp_call).getVisibility());
		((EditText) lines.findViewById(R.id.editText_yp_search)).setText("1路");
		lines.findViewById(R.id.btn_yp_search).performClick();
		// The search must narrow the three lines to exactly one row before its title is clicked.
		list = loaded(lines, R.id.list_yellow_page, 1);
		row(list, 0).findViewById(R.id.item_yp_yplt).performClick();

		BusRouteActivity line = next(lines, BusRouteActivity.class);
		assertEquals("秦皇岛1路", ((TextView) line.findViewById(R.id.routename)).getText());
		assertEquals("5:30-21:00", ((TextView) line.findViewById(R.id.txtxjtime)).getText());
		// All eight stops must be loaded before the direction text is checked.
		ListView stops = loaded(line, R.id.bussitelist, 8);
		assertEquals("火车站-新澳海底世界", ((TextView) line.findViewById(R.id.txtDirectionInfo)).getText());
		// Each marker is awaited on its own, because the bus positions arrive after the stop list.
		// Buses are expected at the first three stops and none at the fourth.
		waitForBus(stops, 2, true);
		waitForBus(stops, 0, true);
		waitForBus(stops, 1, true);
		waitForBus(stops, 3, false);
		// the chosen stop (the fourth) lists the three nearest of the four buses coming to it
		View chosen = row(stops, 3);
		assertEquals("海港区政府", text(chosen, R.id.textView1));
		// Only the first arrival line is awaited; once it is set, the test expects the second and
		// third lines to be present as well.
		waitForText(chosen, R.id.txtzuijin1, "1路即将进站");
		assertEquals("1路在途中", text(chosen, R.id.txtzuijin2));
		assertEquals("1路在站点", text(chosen, R.id.txtzuijin3));

		// choosing the second stop by its number; refreshing asks for the buses again
		row(stops, 1).findViewById(R.id.imgView1).performClick();
		waitForText(row(stops, 1), R.id.txtzuijin1, "1路在途中");
		assertEquals("1路在站点", text(row(stops, 1), R.id.txtzuijin2));
		String buses = "POST " + StubServer.host() + "/webproject/bus/busAction_getAllBusOfTheRoad.do";
		// Counts the bus requests already in the log, so the check holds however many polls
		// happened before. The refresh must add exactly one.
		int asked = Collections.frequency(s.log, buses);
		line.findViewById(R.id.refreshbutton).performClick();
		ScreenIdle.until("the buses again", () -> Collections.frequency(s.log, buses) == asked + 1);

		// the other way: stops backwards, the same stop stays chosen
		line.findViewById(R.id.changeButton).performClick();
		// Waits until the direction text is reversed before reading rows, since the same ListView
		// is refilled.
		ScreenIdle.until("the way back", () -> "新澳海底世界-火车站"
				.equals(((TextView) line.findViewById(R.id.txtDirectionInfo)).getText().toString()));
		// The chosen stop survives the switch. Forward it was position 1 of 8; backwards it sits
		// at 8 - 1 - 1 = 6.
		View back = row(stops, 6);
		assertEquals("人民广场", text(back, R.id.textView1));
		waitForText(back, R.id.txtzuijin1, "1路进站");
		assertEquals("1路在站点", text(back, R.id.txtzuijin2));
		assertEquals("还未发车", text(back, R.id.txtzuijin3));
	}

	@Test
	public void theRouteListSearchesAndAServiceShowsItsDetail() throws Exception {
		// RouteActivity is built on its own here, not reached through the services tab.
		RouteActivity routes = Robolectric.buildActivity(RouteActivity.class).setup().get();
		ListView list = loaded(routes, R.id.list_route, 3);
		View first = row(list, 0);
		assertEquals("秦皇岛1路", text(first, R.id.item_tv_route_subject));
		// The brief joins two seasonal timetables. The info field puts one direction per line, so
		// the second direction follows a newline.
		assertEquals("冬季 6:00-19:00 夏季 5:30-21:00", text(first, R.id.item_tv_route_brief));
		assertTrue(text(first, R.id.item_tv_route_info).startsWith("火车站-人民广场"));
		assertTrue(text(first, R.id.item_tv_route_info).contains("\n新澳海底世界-东山浴场"));
		// The request count is compared right after PullDown.refresh, with no wait, so the refresh
		// must have logged its request by the time it returns.
		int lists = Collections.frequency(s.log, "GET api.example/bus/index");
		PullDown.refresh(list);
		assertEquals(lists + 1, Collections.frequency(s.log, "GET api.example/bus/index"));

		((EditText) routes.findViewById(R.id.editText_Search_route)).setText("老虎石");
		routes.findViewById(R.id.btn_search_route).performClick();
		// Searching from the list opens a new RouteActivity holding the results, and this screen
		// shows its bottom menu.
		RouteActivity found = next(routes, RouteActivity.class);
		assertEquals("秦皇岛25路", text(row(loaded(found, R.id.list_route, 1), 0), R.id.item_tv_route_subject));
		assertEquals(View.VISIBLE, found.findViewById(R.id.lt_buttom_menu).getVisibility());
		((EditText) found.findViewById(R.id.editText_Search_route)).setText("人民广场");
		found.findViewById(R.id.btn_search_route).performClick();
		// A second search is made from the results screen itself and must give two rows.
		loaded(found, R.id.list_route, 2);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteInfo.class);
		// CST.STR_URL carries an entry id here, not an address.
		intent.putExtra(CST.STR_URL, "1001");
		RouteInfo detail = Robolectric.buildActivity(RouteInfo.class, intent).setup().get();
		ScreenIdle.until("the detail", () -> "市民服务中心".equals(
				((TextView) detail.findViewById(R.id.route_name)).getText().toString()));
		assertEquals("海港区河北大街西段128号", ((TextView) detail.findViewById(R.id.tv_route_address)).getText());
		assertEquals("办理户籍、社保、公积金等业务。",
				((TextView) detail.findViewById(R.id.tv_route_content)).getText().toString().trim());

		// an entry the server does not have: the screen stays as it was
		intent.putExtra(CST.STR_URL, "9999");
		RouteInfo none = Robolectric.buildActivity(RouteInfo.class, intent).setup().get();
		CharSequence name = ((TextView) none.findViewById(R.id.route_name)).getText();
		// Joining every live RouteInfoThread waits for the fetch to finish. Idling the main looper
		// then runs anything it posted, so the equal name proves the screen was left unchanged.
		for (Thread fetch : Thread.getAllStackTraces().keySet()) {
			if (fetch instanceof RouteInfo.RouteInfoThread) {
				fetch.join();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(name, ((TextView) none.findViewById(R.id.route_name)).getText());
	}

	@Test
	public void moreAfterAPullWhileTheNetworkWasDown() throws Exception {
		RouteActivity routes = Robolectric.buildActivity(RouteActivity.class).setup().get();
		ListView list = loaded(routes, R.id.list_route, 3);
		// Passes the same three rows just loaded to the shared ServicesTest routine.
		pullWhileDownThenMoreThenRefresh(routes, list, 3);
	}
}
