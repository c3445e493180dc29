/*
 * Acts as a connectivity broadcast receiver that forwards only the lost-connection case to the
 * handler given at construction. A regained connection or any other change sends nothing.
 */
package galmevel.mplayer.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;

/**
 * Tells the player's handler when the connection is lost: message 6 marks playback as stopped.
 */
public final class NetStatusBroadcastReceiver extends BroadcastReceiver {
	private Handler handler;

	public NetStatusBroadcastReceiver(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra reads as false, so broadcasts that lack it are ignored.
		if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
			handler.sendEmptyMessage(6);
		}
	}
}
