/*
 * Drives the complaint screen's photo flow under Robolectric. The "+" cell opens a popup, and its
 * album button starts the picker. Clicks in the picker fill the static lists in Bimp, and resuming
 * the complaint screen loads those paths into bitmaps. Bimp.drr holds the chosen paths, Bimp.bmp
 * the loaded bitmaps, and Bimp.max how many paths have been loaded so far. Because of that, every
 * test resets all three before building the screen. Sending is checked by polling the stub
 * server's stored complaints from the test thread.
 */
package com.zaltevel.PocketQin.multipicsend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.conveniency.CouncilActivity;

import stubs.server.ComplaintEndpoints;
import stubs.server.StubServer;
import testsupport.DevicePictures;
import testsupport.ScreenIdle;

/** A13: photos for a complaint, chosen from the device's pictures, seen, removed and sent. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickingTest {
	/**
	 * Kept so the same complaint screen can be paused and resumed after the picker or viewer
	 * screens finish.
	 */
	private ActivityController<CouncilActivity> controller;
	private CouncilActivity council;
	private GridView grid;

	@Before
	public void setUp() {
		// The stub server must be running before the screen is built, since sending later posts to
		// it.
		StubServer.start();
		DevicePictures.install();
		// Bimp's lists and counter are static and outlive a test, so without this a previous
		// test's paths would be loaded again and every count would be off.
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.max = 0;
		Context app = RuntimeEnvironment.getApplication();
		// The device id is set on the shadow telephony service before setup(), so it is in place
		// whenever the screen asks for it.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000013");
		controller = Robolectric.buildActivity(CouncilActivity.class, new Intent(app, CouncilActivity.class)).setup();
		council = controller.get();
		grid = (GridView) council.findViewById(R.id.noScrollgridview);
	}

	/** Back on the complaint screen: it loads the chosen pictures that are not loaded yet. */
	private void backToCouncil() {
		// Pausing and resuming runs the screen's resume path, which loads pending pictures; the
		// wait ends once max catches up with the number of chosen paths.
		controller.pause().resume();
		ScreenIdle.until("the pictures", () -> Bimp.max == Bimp.drr.size());
	}

	/** The "+" cell, then the album button of the popup: the picker that was started. */
	private TestPicActivity openAlbum() {
		// Position Bimp.bmp.size() is the cell after the loaded pictures, the "+" cell; with no
		// pictures loaded it is position 0.
		grid.performItemClick(null, Bimp.bmp.size(), 0);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		assertTrue(!popup.isShowing());
		// Robolectric only records the start, so the recorded intent is turned into a real picker
		// activity by hand.
		Intent started = shadowOf(council).getNextStartedActivity();
		assertEquals(TestPicActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(TestPicActivity.class, started).setup().get();
	}

	@Test
	public void chosenPhotosAreShownRemovedAndSent() throws Exception {
		List<String> pictures = DevicePictures.put(3, 2400, 1600);
		TestPicActivity picker = openAlbum();
		GridView all = (GridView) picker.findViewById(R.id.grid_pic_select);
		assertEquals(3, all.getAdapter().getCount());
		all.performItemClick(null, 0, 0);
		all.performItemClick(null, 1, 1);
		// Clicking index 1 a second time unchooses it, so paths 0 and 2 remain and drr holds 2.
		all.performItemClick(null, 1, 1); // chosen, then not
		all.performItemClick(null, 2, 2);
		picker.findViewById(R.id.btn_pic_done).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(2, Bimp.drr.size());

		backToCouncil();
		// Both chosen paths are loaded as bitmaps; 2400 by 1600 scaled to 1000 on the long side,
		// then by the loader's sampling, gives the 600 wide asserted below.
		assertEquals(2, Bimp.bmp.size());
		assertEquals(3, grid.getAdapter().getCount()); // two pictures and "+"
		// loaded at most 1000 pixels on the long side
		assertEquals(600, Bimp.bmp.get(0).getWidth());

		// the first one is seen and removed
		grid.performItemClick(null, 0, 0);
		// Tapping a picture cell opens the viewer with its index as the "ID" extra, here 0.
		Intent photo = shadowOf(council).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(0, photo.getIntExtra("ID", -1));
		PhotoActivity seen = Robolectric.buildActivity(PhotoActivity.class, photo).setup().get();
		seen.findViewById(R.id.btn_photo_del).performClick();
		assertTrue(seen.isFinishing());
		backToCouncil();
		assertEquals(1, Bimp.drr.size());
		// Index 1 was unchosen and index 0 was deleted, so the only path left is the third
		// picture.
		assertEquals(pictures.get(2), Bimp.drr.get(0));
		// One picture plus the "+" cell.
		assertEquals(2, grid.getAdapter().getCount());

		((EditText) council.findViewById(R.id.et_council_title)).setText("井盖松动");
		((EditText) council.findViewById(R.id.et_council_content)).setText("见照片。");
		// Sending completes off the main thread, so the stub's complaint list is polled every 20
		// ms for up to 10 s, matched by title.
		council.findViewById(R.id.btn_send).performClick();
		ComplaintEndpoints.Complaint stored = null;
		long end = System.currentTimeMillis() + 10000;
		while (stored == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			for (ComplaintEndpoints.Complaint c : ComplaintEndpoints.COMPLAINTS) {
				if ("井盖松动".equals(c.get("title"))) {
					stored = c;
				}
			}
		}
		assertNotNull(stored);
		assertEquals(1, stored.files.size());
		Map.Entry<String, Integer> file = stored.files.entrySet().iterator().next();
		// The uploaded part keeps the picture's file name and carries a positive count.
		assertEquals(new File(pictures.get(2)).getName(), file.getKey());
		assertTrue(file.getValue() > 0);
		// the screen's answer clears the chosen pictures
		ScreenIdle.until("the answer", () -> Bimp.drr.isEmpty());
	}

	@Test
	public void atMostFivePhotosAndAnUnreadableOneIsDropped() throws Exception {
		// Six small pictures, one more than the picker allows.
		DevicePictures.put(6, 300, 300);
		// A path to a file that was never written, to check that an unreadable choice is dropped
		// on resume.
		Bimp.drr.add(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg").getPath());
		backToCouncil();
		// Resuming drops the missing path instead of loading it, so nothing is left.
		assertEquals(0, Bimp.drr.size());

		TestPicActivity picker = openAlbum();
		GridView all = (GridView) picker.findViewById(R.id.grid_pic_select);
		// The sixth click is refused and raises the limit toast checked below.
		for (int i = 0; i < 6; i++) {
			all.performItemClick(null, i, i);
		}
		assertEquals("最多选择5张图片", ShadowToast.getTextOfLatestToast());
		picker.findViewById(R.id.btn_pic_done).performClick();
		assertEquals(5, Bimp.drr.size());
		backToCouncil();
		assertEquals(5, Bimp.bmp.size());
		// Five pictures plus a sixth cell in the position where "+" would go.
		assertEquals(6, grid.getAdapter().getCount());
		// five: no "+"; cleared, the cell that hid it shows "+" again
		View plus = grid.getAdapter().getView(5, null, grid);
		// With five pictures the last cell hides its image, so no "+" is shown.
		assertEquals(View.GONE, plus.findViewById(R.id.item_grida_image).getVisibility());
		council.findViewById(R.id.btn_clear).performClick();
		assertEquals(1, grid.getAdapter().getCount());
		// The hidden cell's view is passed back as convertView after clearing, so this checks that
		// a recycled view is made visible again.
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, plus, grid).findViewById(R.id.item_grida_image)
				.getVisibility());
	}
}
