/*
 * Walks the upgrade path end to end. The tab screen's version check shows an offer dialog, and
 * accepting it starts UpdateAppActivity. The download runs in UpgradeService, which Robolectric
 * only records, so the test starts it by hand from the recorded intent. Progress and the
 * downloaded file are shared through the static fields Methods.downloadCount and
 * Methods.apkDownFile, which the screen watches and the test reads back.
 */
package com.zaltevel.PocketQin.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.TabControlActivity;
import com.zaltevel.PocketQin.utils.Methods;
import com.zaltevel.PocketQin.utils.service.UpgradeService;

import stubs.server.StubServer;
import testsupport.ScreenIdle;

/** A3: a newer release is offered, downloaded with progress, cancelled, continued and installed. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * Takes the next recorded service start, checks it is UpgradeService, then creates it and
	 * delivers one start command with flags 0 and start id 1. A start must have been recorded
	 * first.
	 */
	static void runUpgradeService(Application app) {
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(UpgradeService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(UpgradeService.class, started).create().startCommand(0, 1);
	}

	@Test
	public void newerVersionIsDownloadedCancelledContinuedAndInstalled() throws Exception {
		StubServer.start();
		// the tab screen checks the version once a run
		Methods.isAlreadyCheckVersion = false;
		Activity host = Robolectric.buildActivity(TabControlActivity.class).setup().get();
		// The check runs in the background, so the wait lasts until its dialog appears.
		ScreenIdle.until("the update offer", () -> ShadowDialog.getLatestDialog() != null);
		Dialog offer = ShadowDialog.getLatestDialog();
		// The offer shows both lines of release notes joined by a newline.
		assertEquals("1.新闻频道改版\n2.修复已知问题",
				((TextView) offer.findViewById(R.id.tv_content_dialogModel)).getText().toString());
		offer.findViewById(R.id.btn_ok_dialogModel).performClick();
		Application app = (Application) host.getApplicationContext();

		Intent shown = shadowOf(host).getNextStartedActivity();
		assertEquals(UpdateAppActivity.class.getName(), shown.getComponent().getClassName());
		// a screen closed before the download ends stops its progress thread
		ActivityController<UpdateAppActivity> closed = Robolectric.buildActivity(UpdateAppActivity.class, shown).setup();
		// The private progress thread is read by reflection; destroying the screen must end it
		// within 10 s.
		Thread progressThread = ReflectionHelpers.getField(closed.get(), "mThread");
		closed.pause().stop().destroy();
		progressThread.join(10000);
		assertFalse(progressThread.isAlive());
		// A second screen is built from the same intent for the rest of the flow.
		ActivityController<UpdateAppActivity> c = Robolectric.buildActivity(UpdateAppActivity.class, shown).setup();
		UpdateAppActivity update = c.get();
		assertEquals("1.新闻频道改版", ((TextView) update.findViewById(R.id.tv_content_appUpdate)).getText().toString());
		assertEquals("2.修复已知问题", ((TextView) update.findViewById(R.id.tv_content1_appUpdate)).getText().toString());
		View cancel = update.findViewById(R.id.btn_appCancel);
		View cont = update.findViewById(R.id.btn_appContinue);
		View install = update.findViewById(R.id.btn_appUpdate);
		assertEquals(View.VISIBLE, cancel.getVisibility());

		// cancelled before the service got going: nothing is downloaded, continue is offered
		TextView progress = (TextView) update.findViewById(R.id.tv_appUpdate);
		ScreenIdle.until("the progress line", () -> progress.getText().toString().contains("下载进度"));
		// Clears the service starts recorded so far, so the later runUpgradeService sees only the
		// one made by continue; no service has run, so nothing is downloaded yet.
		shadowOf(app).clearStartedServices();
		cancel.performClick();
		// Cancel swaps its own button for continue.
		ScreenIdle.until("continue", () -> cont.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, cancel.getVisibility());

		// Continue shows cancel again and records a new service start.
		cont.performClick();
		assertEquals(View.VISIBLE, cancel.getVisibility());
		runUpgradeService(app);
		ScreenIdle.until("install", () -> install.getVisibility() == View.VISIBLE);
		// The count reaches 100 when the download completes.
		assertEquals(100, Methods.downloadCount);
		assertTrue(((TextView) update.findViewById(R.id.tv_appUpdate)).getText().toString().startsWith("PocketQin-2.apk"));
		// The saved file must equal the stub's apk byte for byte.
		assertArrayEquals(StubServer.data("app/PocketQin-2.apk"), Files.readAllBytes(Methods.apkDownFile.toPath()));

		install.performClick();
		// Install opens the downloaded file as an Android package and finishes the update screen.
		Intent open = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/vnd.android.package-archive", open.getType());
		assertEquals(Methods.apkDownFile.getPath(), open.getData().getPath());
		assertTrue(update.isFinishing());
		// Installing also sets show_3pic in the "setting" file.
		assertTrue(app.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("show_3pic", false));
	}
}
