/*
 * Reacts to connectivity broadcasts for a DownloadingFragment. It stores the current connectivity
 * manager and network info on the fragment. When the network is gone it posts a disconnected task
 * to the fragment's handler, and when it is mobile it posts a connected task; both reload the
 * downloads. Other connected network types post nothing.
 */
package galmevel.ishipinsdk.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * 监听网络状态的变化。</br>
 * 
 */
final class NetworkReceiver extends BroadcastReceiver {
	DownloadingFragment fragment;

	NetworkReceiver(DownloadingFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Broadcasts with any other action are ignored.
		if (intent.getAction().equals(
				ConnectivityManager.CONNECTIVITY_ACTION)) {
			fragment.connectivityManager = (ConnectivityManager) fragment.getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			fragment.networkInfo = fragment.connectivityManager.getActiveNetworkInfo();

			// 检查网络状态
			if (fragment.networkInfo == null || !fragment.networkInfo.isAvailable()) {
				// 网络不可用
				fragment.handler.post(new NetworkDisconnectedTask(this));
			} else {
				// 网络可用
				if (fragment.networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					fragment.handler.post(new NetworkConnectedTask(this));
				}
			}
		}
	}
}
