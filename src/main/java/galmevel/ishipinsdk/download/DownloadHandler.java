/*
 * Handler that carries out the download deletions posted to it. It holds its activity only through
 * a weak reference, so queued messages do not keep a finished activity in memory.
 */
package galmevel.ishipinsdk.download;

import android.os.Handler;
import android.os.Message;

import galmevel.download.utils.DownloadManager;

import java.lang.ref.WeakReference;

final class DownloadHandler extends Handler {
	private WeakReference activityRef;

	public DownloadHandler(DownloadActivity activity) {
		this.activityRef = new WeakReference(activity);
	}

	public final void handleMessage(Message msg) {
		DownloadActivity activity = (DownloadActivity) this.activityRef.get();
		// Once the activity has been collected, pending messages are dropped.
		if (activity == null)
			return;

		switch (msg.what) {
		default:
			break;
		// Deletes the download whose id is carried in obj
		case 2:
			if (msg.obj != null) {
				DownloadManager mDownloadManager = DownloadManager.getInstance(activity);
				mDownloadManager.delete((Long) msg.obj);
			}
		}
	}
}
