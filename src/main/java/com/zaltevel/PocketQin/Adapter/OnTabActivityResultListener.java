package com.zaltevel.PocketQin.Adapter;

import android.content.Intent;

/**
 * Forwards an activity result together with the id of the tab it belongs to.
 */
public interface OnTabActivityResultListener {
	
	void onTabActivityResult(int tabId, int requestCode, Intent data);

}
