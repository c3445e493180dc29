/*
 * Feeds made-up camera preview frames to the scanning screen and checks what it does with them.
 * frame() draws a ZXing-encoded code into an NV21 buffer sized to the camera's preview size, and
 * the camera shadow delivers it through the preview callback as a camera would. A blank frame must
 * start nothing, while a frame holding a product barcode or a QR address must start WebActivity
 * with the address and finish the scanner. Whether the beep plays depends on the scanSound
 * setting.
 */
package com.zaltevel.PocketQin.Scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.WebActivity;
import com.zaltevel.PocketQin.utils.NetworkManager;

import stubs.server.StubServer;

/** A16: a code in the camera's preview frames is decoded, beeps, and opens its page. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	/** An NV21 preview frame of the camera's preview size showing the code in its middle. */
	static byte[] frame(Camera camera, String text, BarcodeFormat format, int w, int h) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix code = new MultiFormatWriter().encode(text, format, w, h);
		// NV21 holds a full-size luma plane followed by interleaved chroma at a quarter of the
		// pixels, so a 640x480 preview needs 307200 luma bytes plus 153600 chroma bytes.
		byte[] data = new byte[size.width * size.height * 3 / 2];
		// Luma 255 makes the whole frame white; chroma 128 is the neutral value, so the frame has
		// no colour.
		Arrays.fill(data, (byte) 255);
		Arrays.fill(data, size.width * size.height, data.length, (byte) 128);
		// Centres the code; the matrix must fit the preview, since a wider one gives a negative
		// offset and writes into the wrong row.
		int x0 = (size.width - code.getWidth()) / 2, y0 = (size.height - code.getHeight()) / 2;
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					// Only the luma plane is written: a set module turns black at row offset
					// (y0+y)*width plus column x0+x.
					data[(y0 + y) * size.width + x0 + x] = 0;
				}
			}
		}
		return data;
	}

	@Test
	public void productBarcodeOpensItsPageWithABeep() throws Exception {
		CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		Camera camera = scan.camera;
		assertTrue(shadowOf(camera).isPreviewing());
		byte[] blank = new byte[camera.getParameters().getPreviewSize().width
				* camera.getParameters().getPreviewSize().height * 3 / 2];
		// A uniform grey frame holds no code, so nothing is started.
		Arrays.fill(blank, (byte) 200);
		shadowOf(camera).invokePreviewCallback(blank);
		assertNull(shadowOf(scan).getNextStartedActivity());

		// Thirteen digits as EAN-13 in a 200x80 matrix; the scanner builds a barcode-server
		// address from the digits.
		shadowOf(camera).invokePreviewCallback(frame(camera, "6901234567892", BarcodeFormat.EAN_13, 200, 80));
		Intent page = shadowOf(scan).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://barcode-server.example/barcode/content/id/6901234567892", page.getStringExtra("URL"));
		assertTrue(page.getBooleanExtra("isFromQR", false));
		assertTrue(scan.isFinishing());
		assertTrue(shadowOf(scan.soundPool).wasResourcePlayed(R.raw.beep));
		// the barcode server's page for the code is the product's
		StubServer.start();
		// The stub server is started only after the scan, for this check, which reads the page
		// behind the address and expects the product's name in it.
		assertTrue(NetworkManager.getXML(page.getStringExtra("URL"), null).contains("山泉矿泉水"));
	}

	@Test
	public void qrCodeOpensItsAddressSilentlyWhenTheSoundIsOff() throws Exception {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		// Turning scanSound off before the screen is created leaves its soundPool null.
		app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("scanSound", false).commit();
		CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		shadowOf(scan.camera).invokePreviewCallback(
				frame(scan.camera, "http://news.example/news/content/id/123/d/0", BarcodeFormat.QR_CODE, 120, 120));
		Intent page = shadowOf(scan).getNextStartedActivity();
		assertEquals("http://news.example/news/content/id/123/d/0", page.getStringExtra("URL"));
		assertNull(scan.soundPool);
	}
}
