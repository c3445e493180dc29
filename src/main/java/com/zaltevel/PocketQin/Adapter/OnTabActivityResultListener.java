package com.zaltevel.PocketQin.Adapter;

import android.content.Intent;

/**
 * Receives the activity result that the tab host gets for a request this tab's activity started.
 */
public interface OnTabActivityResultListener {
	
	void onTabActivityResult(int requestCode, int resultCode, Intent data);

}
