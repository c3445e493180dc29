/*
 * Runs when the delete-all dialog is confirmed. It picks the downloads shown on the pager's
 * current page, queues one delete request per download on the activity's DownloadHandler, then
 * closes the dialog.
 */
package galmevel.ishipinsdk.download;

import android.content.DialogInterface;
import android.os.Message;

import galmevel.download.utils.DownloadManager;
import galmevel.download.utils.Info;

import java.util.ArrayList;
import java.util.Iterator;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
	private DownloadActivity activity;

	DeleteConfirmListener(DownloadActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		ArrayList items = DownloadManager.getInstance(this.activity).getAllDownloads();
		Message msg;
		switch (this.activity.viewPager.getCurrentItem()) {
		case 0:
			// Each message carries what 2 and the download id, which DownloadHandler casts to
			// Long. The deletions happen later, when the handler works through its queue, not
			// inside this loop.
			for (Iterator iterator = items.iterator(); iterator.hasNext();) {
				Info info = (Info) iterator.next();
				if (info.getProgress() < 100F) {
					msg = new Message();
					msg.what = 2;
					msg.obj = info.getId();
					this.activity.messageHandler.sendMessage(msg);
				}
			}
			break;
		case 1:
			for (Iterator iterator1 = items.iterator(); iterator1.hasNext();) {
				Info info1 = (Info) iterator1.next();
				if (info1.getProgress() == 100F) {
					msg = new Message();
					msg.what = 2;
					msg.obj = info1.getId();
					this.activity.messageHandler.sendMessage(msg);
				}
			}
			break;
		}

		dialog.dismiss();
	}
}
