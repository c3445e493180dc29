/*
 * Tests the feedback screen ReportNewsActivity in suggestion mode: posting text to StubServer,
 * refusing blank input, and adding pictures from the gallery picker or the camera with a crop.
 * ReportNewsActivity.datas is a static list of chosen picture paths, so it is cleared before each
 * test. DevicePictures.install prepares the pictures the picker lists. Results from picker, camera
 * and crop are handed back through the shadow's receiveResult in the order the activity asks for
 * them. Posted suggestions are read from ComplaintEndpoints.SUGGESTIONS by polling, since they
 * reach the server after the dialog shows.
 */
package com.zaltevel.PocketQin.conveniency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.multiphotoselect.MultiPhotoSelectActivity;

import stubs.server.ComplaintEndpoints;
import stubs.server.StubServer;
import testsupport.DevicePictures;

/** A14: feedback from settings (ReportNewsActivity, suggestion mode), with its photo picking. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	@Before
	public void setUp() {
		StubServer.start();
		// datas is static, so pictures left from another test would otherwise change the counts
		// below.
		ReportNewsActivity.datas.clear();
		DevicePictures.install();
	}

	/** Started the way SettingMainActivity starts it: alone, no extras. */
	private static ReportNewsActivity start() {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ReportNewsActivity.class);
		// CLEAR_TOP with no extras is the standalone start; the tests expect suggestion mode from
		// it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return Robolectric.buildActivity(ReportNewsActivity.class, intent).setup().get();
	}

	private static void idle() {
		// Runs every task pending on the main looper, so clicks and the dialogs they post have
		// taken effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void suggestionIsPostedAsTyped() throws Exception {
		ReportNewsActivity a = start();
		// In suggestion mode the phone field is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.et_report_tel).getVisibility());
		EditText content = (EditText) a.findViewById(R.id.et_report_content);
		// nanoTime makes the text unique, so waitForSuggestion cannot match an entry left by an
		// earlier test.
		String text = "希望增加夜班公交线路 " + System.nanoTime();
		content.setText(text);
		a.findViewById(R.id.btn_report_send).performClick();
		idle();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.sendSuccess),
				((TextView) dialog.findViewById(R.id.tv_content_dialogModel)).getText().toString());
		// After success the content box is emptied.
		assertEquals("", content.getText().toString());
		Map<String, String> posted = waitForSuggestion(text);
		assertNotNull("the typed text reached suggest/post", posted);
	}

	@Test
	public void emptySuggestionIsRefusedOnTheScreen() throws Exception {
		ReportNewsActivity a = start();
		int before = ComplaintEndpoints.SUGGESTIONS.size();
		((EditText) a.findViewById(R.id.et_report_content)).setText("   ");
		a.findViewById(R.id.btn_report_send).performClick();
		idle();
		assertEquals(a.getString(R.string.emptyHint), ShadowToast.getTextOfLatestToast());
		// The pause lets a stray post reach the server before the count is compared.
		Thread.sleep(300);
		assertEquals(before, ComplaintEndpoints.SUGGESTIONS.size());
	}

	private static Map<String, String> waitForSuggestion(String text) throws InterruptedException {
		// Polls every 20 ms for up to 10 s and returns the first stored entry whose content
		// matches exactly, or null on timeout.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (Map<String, String> m : ComplaintEndpoints.SUGGESTIONS) {
				if (text.equals(m.get("content"))) {
					return m;
				}
			}
			Thread.sleep(20);
		}
		return null;
	}

	private static AlertDialog openPicDialog(ReportNewsActivity a) {
		a.findViewById(R.id.btn_add_upload_pic).performClick();
		idle();
		// The add button opens an AlertDialog; in these tests the negative button picks the
		// gallery and the positive one the camera.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void galleryPicturesComeBackToTheScreenStartedAlone() throws Exception {
		// Three device pictures of 800 by 600.
		List<String> pictures = DevicePictures.put(3, 800, 600);
		ReportNewsActivity a = start();
		openPicDialog(a).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();

		// The gallery choice starts MultiPhotoSelectActivity for a result, and the picker is built
		// from that same intent.
		ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MultiPhotoSelectActivity.class.getName(), request.intent.getComponent().getClassName());
		MultiPhotoSelectActivity picker = Robolectric.buildActivity(MultiPhotoSelectActivity.class,
				request.intent).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.grid_pic_select);
		assertEquals(3, grid.getAdapter().getCount());
		// Picks positions 0 and 2; done then finishes the picker with RESULT_OK.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 2, 2);
		picker.findViewById(R.id.btn_pic_done).performClick();
		assertTrue(picker.isFinishing());
		ShadowActivity picked = shadowOf(picker);
		assertEquals(Activity.RESULT_OK, picked.getResultCode());

		// datas keeps the order of choice: picture 0 first, then picture 2.
		shadowOf(a).receiveResult(request.intent, picked.getResultCode(), picked.getResultIntent());
		assertEquals(2, ReportNewsActivity.datas.size());
		assertEquals(pictures.get(0), ReportNewsActivity.datas.get(0));
		assertEquals(pictures.get(2), ReportNewsActivity.datas.get(1));
		GridView chosen = (GridView) a.findViewById(R.id.gridImagePicker);
		assertEquals(2, chosen.getAdapter().getCount());

		// a long press takes one away
		chosen.getOnItemLongClickListener().onItemLongClick(chosen, null, 0, 0);
		assertEquals(1, ReportNewsActivity.datas.size());
		assertEquals(pictures.get(2), ReportNewsActivity.datas.get(0));
	}

	@Test
	public void cameraPictureIsCroppedAndAdded() throws Exception {
		ReportNewsActivity a = start();
		openPicDialog(a).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera result carries no data, because the picture was written to a file.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);

		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// the crop gets the file the camera wrote
		assertEquals("file", crop.intent.getData().getScheme());
		assertTrue(crop.intent.getData().getPath().endsWith(".jpg"));
		// The crop returns a 640 by 640 bitmap in the "data" extra. The activity saves it to a
		// .jpg file and adds its path.
		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888));
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, cropped);

		assertEquals(1, ReportNewsActivity.datas.size());
		File saved = new File(ReportNewsActivity.datas.get(0));
		assertTrue(saved.getPath(), saved.isFile() && saved.getName().endsWith(".jpg"));
		assertEquals(1, ((GridView) a.findViewById(R.id.gridImagePicker)).getAdapter().getCount());

		// a cancelled crop returns no data and adds nothing
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
		assertEquals(1, ReportNewsActivity.datas.size());
	}
}
