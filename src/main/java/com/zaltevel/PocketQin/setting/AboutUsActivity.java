/*
 * Shows the About Us screen with the shared style and bottom menu, and closes the activity when
 * the back key is pressed or the header's left image is clicked.
 */
package com.zaltevel.PocketQin.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.utils.ButtomMenu;
import com.zaltevel.PocketQin.utils.StyleSelector;

public class AboutUsActivity extends Activity implements android.view.View.OnClickListener {
	private View backView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StyleSelector.setStyle(this, R.layout.activity_about_us);
		
		// The menu helper gets this activity and the value 1, and the object itself is not kept
		// after onCreate.
		ButtomMenu btmMenu = new ButtomMenu();
		btmMenu.findViewButtomMenu(this, 1);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mhead_left1_img:
			backActivity();
			break;

		default:
			break;
		}
	}
	
	void backActivity(){
		finish();
	}
	
	@Override
	public void onBackPressed() {
		backActivity();
	}

}
