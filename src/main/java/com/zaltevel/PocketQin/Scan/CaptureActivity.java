/*
 * Decodes barcodes from camera preview frames. On the first hit it opens the result in WebActivity
 * and closes itself. The camera is opened in onResume and released in onPause, while the surface
 * callbacks only record whether a surface exists. Whichever of onResume and surfaceCreated runs
 * second attaches the preview display. Each frame goes through onPreviewFrame to the shared
 * MultiFormatReader. A hit goes to handleDecode, which stops further frames, plays the optional
 * beep and builds the URL.
 */
package com.zaltevel.PocketQin.Scan;

import java.util.EnumSet;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.WebActivity;
import com.zaltevel.PocketQin.utils.Log;
import com.zaltevel.PocketQin.utils.cst.CST;
import com.zaltevel.PocketQin.utils.cst.CST_SharePreferName;
import com.zaltevel.PocketQin.utils.cst.CST_url;

/**
 * 扫描二维码/条码：解码摄像头预览帧，扫描提示音 (设置 scanSound)，打开其网页；
 * 一维条码打开条码地址 CST_url.OneDFormats + 条码
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = "CaptureActivity";
	/**
	 * Linear formats. A result in this set is turned into a lookup URL instead of being opened as
	 * plain text.
	 */
	private static final EnumSet<BarcodeFormat> ONE_D_FORMATS = EnumSet.of(BarcodeFormat.UPC_A,
			BarcodeFormat.UPC_E, BarcodeFormat.EAN_8, BarcodeFormat.EAN_13, BarcodeFormat.CODE_39,
			BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR,
			BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED);

	Camera camera;
	private SurfaceHolder surfaceHolder;
	/**
	 * True between surfaceCreated and surfaceDestroyed. It lets onResume attach the display only
	 * when the surface already exists.
	 */
	private boolean hasSurface = false;
	private final MultiFormatReader multiFormatReader = new MultiFormatReader();
	SoundPool soundPool;
	private int beepId;
	private boolean playBeep;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The beep setting defaults to on. soundPool is created only when it is on and otherwise
		// stays null, so it must only be used behind playBeep.
		playBeep = getSharedPreferences(CST_SharePreferName.NAME_SETTING, MODE_PRIVATE).getBoolean(
				CST_SharePreferName.SCAN_SOUND, true);
		if (playBeep) {
			soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			beepId = soundPool.load(this, R.raw.beep, 1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Any exception while opening or starting the preview is only logged. The screen then
			// stays without a preview.
			camera = Camera.open();
			if (hasSurface) {
				camera.setPreviewDisplay(surfaceHolder);
			}
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "camera: " + e);
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared and camera set to null before the next resume. A frame
			// arriving late is then dropped by the null check in onPreviewFrame.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (soundPool != null) {
			soundPool.release();
		}
		super.onDestroy();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		try {
			if (camera != null) {
				camera.setPreviewDisplay(holder);
			}
		} catch (Exception e) {
			Log.e(TAG, "preview: " + e);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/** 预览帧 (NV21)：亮度平面交给 ZXing 解码 */
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Drops frames once onPause has released the camera.
		if (camera == null || data == null) {
			return;
		}
		Camera.Size size = cam.getParameters().getPreviewSize();
		Result result = null;
		try {
			// The whole frame is decoded, with no crop or mirroring. NV21 stores the width*height
			// luminance bytes first, and that plane is all this source reads.
			result = multiFormatReader.decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width,
							size.height, false))));
		} catch (ReaderException e) {
			// 本帧没有条码，等下一帧
		} finally {
			// Reset after every attempt, hit or miss, so state from one frame never carries into
			// the next.
			multiFormatReader.reset();
		}
		if (result != null) {
			handleDecode(result);
		}
	}

	void handleDecode(Result result) {
		// Clearing the callback first stops later frames from calling handleDecode again while the
		// next screen starts.
		camera.setPreviewCallback(null);
		if (playBeep) {
			soundPool.play(beepId, 1f, 1f, 0, 0, 1f);
		}
		String text = result.getText();
		// An EAN_13 result with text T gives CST_url.OneDFormats + T. A QR code's text is passed
		// through unchanged as the URL.
		String url = ONE_D_FORMATS.contains(result.getBarcodeFormat()) ? CST_url.OneDFormats + text : text;
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra(CST.STR_URL, url);
		intent.putExtra(CST.FROM_QR, true);
		startActivity(intent);
		finish();
	}
}
