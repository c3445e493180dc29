/*
 * Shows one already loaded complaint picture from the shared Bimp.bmp list and lets the user
 * remove it. Removing drops the same index from bmp and drr and lowers Bimp.max, so the three stay
 * aligned.
 */
package com.zaltevel.PocketQin.multipicsend;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zaltevel.PocketQin.R;

/**
 * 查看一张已选的投诉图片 (extra "ID" 为其位置)，可删除
 */
public class PhotoActivity extends Activity {
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		// A missing extra gives index 0. The index must be valid for Bimp.bmp, or get() throws.
		position = getIntent().getIntExtra("ID", 0);
		((ImageView) findViewById(R.id.photo_image)).setImageBitmap(Bimp.bmp.get(position));
		findViewById(R.id.btn_photo_del).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bimp.bmp.remove(position);
				Bimp.drr.remove(position);
				Bimp.max--;
				finish();
			}
		});
		findViewById(R.id.btn_photo_done).setOnClickListener(new View.OnClickListener() {
			// Done closes the screen and leaves Bimp unchanged.
			public void onClick(View v) {
				finish();
			}
		});
	}
}
