/*
 * Exercises the two tab screens: tab intents and the screens behind them, bottom-bar backgrounds
 * and images, restored state, the home-key receiver, the live tab's portal fragment and exit
 * dialog, and the second screen's scan button. The TabScreens helpers read a tab's intent or the
 * activity the tab host started for it. Every test sets Methods.isAlreadyCheckVersion before
 * building a screen. The first test also uses Bimp's static photo lists and resets them, so later
 * tests start from empty lists.
 */
package com.zaltevel.PocketQin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltevel.PocketQin.Scan.CaptureActivity;
import com.zaltevel.PocketQin.conveniency.CouncilActivity;
import com.zaltevel.PocketQin.conveniency.ServicePeopleMain;
import com.zaltevel.PocketQin.conveniency.YellowPageMain;
import com.zaltevel.PocketQin.gov.GovListActivity;
import com.zaltevel.PocketQin.multipicsend.Bimp;
import com.zaltevel.PocketQin.news.NewsMainTabActivity;
import com.zaltevel.PocketQin.utils.Methods;

import galmevel.ishipinsdk.fragments.IShiPinFragment;
import stubs.server.StubServer;
import testsupport.DevicePictures;
import testsupport.TabScreens;

/** A2: the tab screens, their tabs, the bottom bar in day and night style, the restored tab; the live tab. */
@RunWith(RobolectricTestRunner.class)
public class TabScreenTest {

	@Test
	public void bottomBarSwitchesTheFiveTabsAndTheTabIsRestored() throws Exception {
		StubServer.start();
		Methods.isAlreadyCheckVersion = true;
		ActivityController<TabControlActivity> c = Robolectric.buildActivity(TabControlActivity.class).setup();
		TabControlActivity tabs = c.get();
		// The screen puts itself in a static field when it is created.
		assertEquals(tabs, Methods.tabControlActivity);
		// The three arrays line up by index: tab tag, the screen class behind it, and its
		// bottom-bar button, so button i selects tab i.
		String[] tags = { "news", "yellow", "zhengwu", "traffic", "broke" };
		Class<?>[] screens = { NewsMainTabActivity.class, LiveActivity.class, GovListActivity.class,
				ServicePeopleMain.class, CouncilActivity.class };
		int[] buttons = { R.id.iv_newsBottom_tab, R.id.iv_yellowBottom_tab, R.id.iv_zhengwuBottom_tab,
				R.id.iv_busBottom_tab, R.id.iv_brokeBottom_tab };
		for (int i = 0; i < tags.length; i++) {
			assertEquals(screens[i].getName(), TabScreens.intentOf(tabs, tags[i]).getComponent().getClassName());
		}
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		tabs.findViewById(R.id.iv_busBottom_tab).performClick();
		assertEquals("traffic", tabs.getTabHost().getCurrentTabTag());
		// The selected button gets the pressed background while the others keep their selector
		// backgrounds.
		assertEquals(R.drawable.bg_main_tab_pressed,
				shadowOf(tabs.findViewById(R.id.iv_busBottom_tab).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.selector_bg_news,
				shadowOf(tabs.findViewById(R.id.iv_newsBottom_tab).getBackground()).getCreatedFromResId());

		// each tab's screen comes up inside the tab screen
		for (int i = 0; i < tags.length; i++) {
			tabs.findViewById(buttons[i]).performClick();
			assertEquals(i, tabs.getTabHost().getCurrentTab());
			// Gets the activity the tab host started for the tag so its class can be compared.
			Activity screen = TabScreens.open(tabs, tags[i]);
			assertEquals(screens[i], screen.getClass());
		}
		// a photo taken for the complaints tab comes back to the tab screen and reaches the tab
		ReflectionHelpers.setField(tabs.getLocalActivityManager().getActivity("broke"), "path",
				DevicePictures.put(1, 40, 30).get(0)); // the file the camera wrote
		// The complaints screen's path field points at a picture file; onActivityResult on the tab
		// screen passes the result on, adding one entry to Bimp.drr.
		int photos = Bimp.drr.size();
		tabs.onActivityResult(0, Activity.RESULT_OK, null);
		assertEquals(photos + 1, Bimp.drr.size());
		// Bimp's lists and max are static, so they are reset here to keep other tests from seeing
		// this photo.
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.max = 0;

		// the selected tab survives a recreate; in night style the bar swaps the images
		tabs.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("nightStyle", true).commit();
		// nightStyle is written before the recreate so the new screen reads it; the saved Bundle
		// carries the selected tab, which the last loop step left on broke.
		Bundle state = new Bundle();
		c.saveInstanceState(state).pause().stop().destroy();
		c = Robolectric.buildActivity(TabControlActivity.class).setup(state);
		tabs = c.get();
		assertEquals("broke", tabs.getTabHost().getCurrentTabTag());
		assertEquals(R.drawable.night_broke_pressed,
				shadowOf(((ImageView) tabs.findViewById(R.id.iv_brokeBottom_tab)).getDrawable()).getCreatedFromResId());
		// Selecting news gives broke its night selector image again and news its night pressed
		// image.
		tabs.findViewById(R.id.iv_newsBottom_tab).performClick();
		assertEquals(R.drawable.night_selector_bg_broke,
				shadowOf(((ImageView) tabs.findViewById(R.id.iv_brokeBottom_tab)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.night_news_pressed,
				shadowOf(((ImageView) tabs.findViewById(R.id.iv_newsBottom_tab)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void homeKeyReceiverLivesWithTheTabScreen() {
		Methods.isAlreadyCheckVersion = true;
		ActivityController<TabControlActivity> c = Robolectric.buildActivity(TabControlActivity.class).setup();
		// The receiver is found by its ACTION_CLOSE_SYSTEM_DIALOGS action: one is registered on
		// setup and none remains after destroy.
		assertEquals(1, homeKeyReceivers());
		c.pause().stop().destroy();
		assertEquals(0, homeKeyReceivers());
	}

	private static int homeKeyReceivers() {
		int n = 0;
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.getIntentFilter().hasAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void liveTabHostsThePortalAndBackAsksBeforeLeaving() {
		StubServer.start();
		Methods.isAlreadyCheckVersion = true;
		TabControlActivity tabs = Robolectric.buildActivity(TabControlActivity.class).setup().get();
		tabs.findViewById(R.id.iv_yellowBottom_tab).performClick();
		LiveActivity live = (LiveActivity) TabScreens.open(tabs, "yellow");
		IShiPinFragment portal = (IShiPinFragment) live.getSupportFragmentManager()
				.findFragmentById(R.id.galmevel_main_fragment_container);
		assertNotNull(portal);
		// The portal fragment sits in the container with its BUNDLE_KEY argument set to live.
		assertEquals("live", portal.getArguments().getString(IShiPinFragment.BUNDLE_KEY));
		// recreated (e.g. on rotation), the screen keeps its one restored portal
		ActivityController<LiveActivity> again = Robolectric.buildActivity(LiveActivity.class).setup().recreate();
		// After recreate the container holds one child, so the restored fragment is not added a
		// second time.
		assertEquals(1, ((ViewGroup) again.get().findViewById(R.id.galmevel_main_fragment_container)).getChildCount());

		// Back goes straight to onKeyDown; it opens a dialog showing exitTip instead of leaving at
		// once.
		live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals(tabs.getString(R.string.exitTip),
				((TextView) exit.findViewById(R.id.tv_content_dialogModel)).getText().toString());
		exit.findViewById(R.id.btn_ok_dialogModel).performClick();
		// OK may finish either the live screen or the tab screen around it, so both are accepted.
		assertTrue(live.isFinishing() || tabs.isFinishing());
	}

	@Test
	public void secondTabScreenRestoresItsTabAndScans() {
		StubServer.start();
		Methods.isAlreadyCheckVersion = true;
		Bundle state = new Bundle();
		// The saved INDEX counts bottom-bar buttons, not tabs.
		state.putInt("INDEX", 3);
		SmTabControlActivity sm = Robolectric.buildActivity(SmTabControlActivity.class).setup(state).get();
		// button 3 (services) is tab 2: the scan button sits between and has no tab
		assertEquals("traffic", sm.getTabHost().getCurrentTabTag());
		Intent yellow = TabScreens.intentOf(sm, "yellow");
		assertEquals(YellowPageMain.class.getName(), yellow.getComponent().getClassName());
		assertTrue(yellow.getBooleanExtra("isLife", false));

		// The scan button starts CaptureActivity as its own screen, so the current tab stays
		// traffic.
		sm.findViewById(R.id.iv_scanBottom_tab).performClick();
		assertEquals(CaptureActivity.class.getName(),
				shadowOf((Activity) sm).getNextStartedActivity().getComponent().getClassName());
		assertEquals("traffic", sm.getTabHost().getCurrentTabTag());
	}
}
