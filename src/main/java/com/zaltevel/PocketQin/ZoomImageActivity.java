/*
 * Shows one picture stretched to the screen width with its aspect ratio kept, and closes on the
 * first touch. onCreate reads the address from the "image" extra and fetches it on a background
 * thread. The picture is then set and the view sized on the UI thread. onWindowFocusChanged sizes
 * the view again from its laid-out dimensions.
 */
package com.zaltevel.PocketQin;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltevel.PocketQin.utils.Log;
import com.zaltevel.PocketQin.utils.StyleSelector;

import java.io.IOException;

/**
 * 
 * @category 放大图片，直接请求URL，然后放大。
 * 
 */
public class ZoomImageActivity extends Activity {
	private static final String TAG = "ZoomImageActivity";
	private ImageView webImg;
	private String imgUrl;
	/**
	 * Source size for setImage, which overwrites imgHeight with the scaled height.
	 */
	private float imgWidth;
	private int imgHeight;
	private float scale;
	private float zoomHeight;
	private int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StyleSelector.setStyle(this, R.layout.dialog_zoom_image);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		imgUrl = getIntent().getStringExtra("image");
		webImg = (ImageView) findViewById(R.id.web_zoom_image);

		// The picture is read off the main thread, which may not touch the network; once it is in,
		// it is sized to the screen width as on focus.
		new Thread() {
			public void run() {
				try {
					final Drawable drawable = WebActivity.loadImageFromUrl(imgUrl);
					runOnUiThread(new Runnable() {
						public void run() {
							webImg.setImageDrawable(drawable);
							if (drawable != null) {
								imgWidth = drawable.getIntrinsicWidth();
								imgHeight = drawable.getIntrinsicHeight();
								setImage();
							}
						}
					});
				} catch (IOException e) {
				}
			}
		}.start();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Once setImage has already sized the view to the screen width, the scale here is 1 and
		// the height stays the same.
		imgWidth = webImg.getWidth();
		imgHeight = webImg.getHeight();
		setImage();
	}

	/**
	 * If action event is down,finish this activity.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Finishes on the first finger-down that reaches the activity.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			this.finish();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * @category 按屏幕宽度，等比例拉伸图片高度
	 */
	private void setImage() {
		Log.e(TAG, "imgWidth:" + imgWidth + "         imgHeight:" + imgHeight);
		// For example, a 540x300 picture on a 1080-pixel screen gives a scale of 2 and a centred
		// 1080x600 view. The division is in floating point because imgWidth is a float.
		scale = screenWidth / imgWidth;
		zoomHeight = imgHeight * scale;
		imgHeight = (int) zoomHeight;
		Log.e(TAG, "screenWidth:" + screenWidth + "         imgHeight:"
				+ imgHeight);
		
		//根据图片宽高比例组件显示和位置
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, imgHeight);
		params.gravity=Gravity.CENTER;
		webImg.setLayoutParams(params);
			
		

	}
}
