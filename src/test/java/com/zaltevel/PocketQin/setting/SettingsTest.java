/*
 * Covers the settings area. The settings menu leads to system settings, login and the version
 * check, while the more menu leads to the about, help and settings screens and a share chooser.
 * Every toggle is checked by its value in the "setting" or "Login" SharedPreferences file, not
 * only by its view. Static fields on Methods and SettingMainActivity point at the open tab and
 * menu screens. The tests set them to control which screens night style recreates and whether the
 * version check has already run.
 */
package com.zaltevel.PocketQin.setting;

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

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.ysusoft.expand.LoginActivity;
import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.TabControlActivity;
import com.zaltevel.PocketQin.utils.Methods;

import stubs.server.StubServer;
import testsupport.ScreenIdle;

/** A15: the settings menu, system settings, about, help, more menu, login and logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void systemSettingsAreStoredAndNightStyleRecreatesTheOpenScreens() {
		// Marks the version as already checked, so the tab screen shows no update dialog to get in
		// the way.
		Methods.isAlreadyCheckVersion = true;
		// Building the tab screen makes Methods.tabControlActivity point at an open screen for
		// night style to recreate.
		TabControlActivity tabs = Robolectric.buildActivity(TabControlActivity.class).setup().get();
		SettingMainActivity menu = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
		menu.findViewById(R.id.lt_settingmain_sysset).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
		SharedPreferences sp = setting.getSharedPreferences("setting", Context.MODE_PRIVATE);

		// One row click sets both the stored flag and the check box.
		setting.findViewById(R.id.layout_nigbht_setting).performClick();
		assertTrue(sp.getBoolean("nightStyle", false));
		assertTrue(((CheckBox) setting.findViewById(R.id.chk_night_setting)).isChecked());
		// Idling the main looper runs the posted recreation of the open screens.
		shadowOf(Looper.getMainLooper()).idle();
		// the tab screen came back in night style
		TabControlActivity night = (TabControlActivity) Methods.tabControlActivity;
		// A different instance means the tab screen was recreated, not just refreshed.
		assertTrue(night != tabs);
		// The recreated tab screen uses the night drawable for its news icon.
		assertEquals(R.drawable.night_news_pressed, shadowOf(
				((ImageView) night.findViewById(R.id.iv_newsBottom_tab)).getDrawable()).getCreatedFromResId());

		// Sound defaults to on, so one click stores false; no-picture defaults to off, so one
		// click stores true.
		setting.findViewById(R.id.layout_sound_setting).performClick();
		assertFalse(sp.getBoolean("scanSound", true));
		setting.findViewById(R.id.layout_nopic_setting).performClick();
		assertTrue(sp.getBoolean("noPic", false));
		setting.findViewById(R.id.btn_front_setting).performClick();
		// The dialog's btn_l_dialogFront button stores "1" and relabels the font button with the
		// textBig string.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_l_dialogFront).performClick();
		assertEquals("1", sp.getString("frontSize", "0"));
		assertEquals(setting.getString(R.string.textBig), ((Button) setting.findViewById(R.id.btn_front_setting)).getText());
	}

	@Test
	public void nightStyleWithNoOtherScreenOpen() {
		// With both statics cleared, night style has no other screen to recreate, and it must
		// still store the flag without failing.
		Methods.tabControlActivity = null;
		SettingMainActivity.settingMainActivity = null;
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((CheckBox) setting.findViewById(R.id.chk_night_setting)).performClick();
		assertTrue(setting.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("nightStyle", false));
	}

	@Test
	public void loginWritesTheAccountAndLogoutClearsIt() {
		SettingMainActivity menu = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
		menu.findViewById(R.id.lt_settingmain_login).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		// The name and login button are reached directly through the screen's fields.
		login.etName.setText("张三");
		login.btnLogin.performClick();
		assertTrue(login.isFinishing());

		SharedPreferences sp = menu.getSharedPreferences("Login", Context.MODE_PRIVATE);
		// Logging in writes the flag to the "Login" file, which the menu reads on its next click.
		assertTrue(sp.getBoolean("isLogin", false));
		menu.findViewById(R.id.lt_settingmain_login).performClick();
		// Clicking the login row while logged in shows a dialog instead of starting the login
		// screen.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		String msg = shadowOf(dialog).getMessage().toString();
		// The message begins with the name and the "unique" value from the same file; msg is
		// passed so a failure prints it.
		assertTrue(msg, msg.startsWith("张三 您已经登录，您的投票验证码是 " + sp.getString("unique", "?")));
		// The positive button logs out; idling runs the posted work that clears the flag and shows
		// the toast.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(sp.getBoolean("isLogin", true));
		assertEquals("您已处于未登录状态", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void versionRowOffersTheUpdateOrSaysItIsTheLatest() {
		// With the package's default versionCode, the stub server's release counts as newer, so an
		// offer follows.
		StubServer.start();
		SettingMainActivity menu = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
		menu.findViewById(R.id.lt_settingmain_vesion).performClick();
		// Waits for the model dialog specifically, found by its title view, rather than any
		// dialog.
		ScreenIdle.until("the update offer", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.tv_dialogModel_title) != null;
		});
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals(menu.getString(R.string.newVersionTitle),
				((android.widget.TextView) offer.findViewById(R.id.tv_dialogModel_title)).getText().toString());
		offer.dismiss();

		PackageInfo info = shadowOf(menu.getPackageManager()).getInternalMutablePackageInfo(menu.getPackageName());
		// Raising the installed versionCode to 2 makes the same check answer with the
		// latest-version toast instead of an offer.
		info.versionCode = 2;
		menu.findViewById(R.id.lt_settingmain_vesion).performClick();
		ScreenIdle.until("the latest-version toast", () -> ShadowToast.getLatestToast() != null);
		assertEquals(menu.getString(R.string.isLatestVersion), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreMenuAboutAndHelpOpenTheirScreens() {
		MoreMenu more = Robolectric.buildActivity(MoreMenu.class).setup().get();
		// These are parallel arrays: clicking rows[i] must start screens[i].
		int[] rows = { R.id.aboutus_menu, R.id.help_menu, R.id.setting_menu };
		Class<?>[] screens = { AboutUsActivity.class, HelperActivity.class, SettingActivity.class };
		for (int i = 0; i < rows.length; i++) {
			more.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		}
		View share = more.findViewById(R.id.share_menu);
		// ACTION_DOWN paints the row with the highlight color, checked next.
		share.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(more.getResources().getColor(R.color.color_bg_index),
				((android.graphics.drawable.ColorDrawable) share.getBackground()).getColor());
		// ACTION_UP after idling starts a share chooser whose wrapped intent carries the download
		// link in its text.
		share.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
				.contains("http://www.sharedapp.example/down"));

		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		// The head's left image finishes the about screen.
		about.findViewById(R.id.mhead_left1_img).performClick();
		assertTrue(about.isFinishing());

		HelperActivity help = Robolectric.buildActivity(HelperActivity.class).setup().get();
		ListView list = (ListView) help.findViewById(R.id.list_view_helper);
		assertEquals(8, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// The same row view is passed on both clicks, so the first click expands its content and
		// the second collapses it.
		list.performItemClick(row, 0, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.layoutContent).getVisibility());
		list.performItemClick(row, 0, 0);
		assertEquals(View.GONE, row.findViewById(R.id.layoutContent).getVisibility());
		// back, by key or by the head's arrow, leaves the help screen
		help.onBackPressed();
		assertTrue(help.isFinishing());
		// A new help screen is built because the first is already finishing.
		help = Robolectric.buildActivity(HelperActivity.class).setup().get();
		help.findViewById(R.id.mhead_left1_img).performClick();
		assertTrue(help.isFinishing());
	}
}
