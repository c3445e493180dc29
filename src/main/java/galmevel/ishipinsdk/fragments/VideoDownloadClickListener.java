/*
 * Handles the two buttons of a download prompt for one channel. Confirming logs an analytics event
 * and then either warns that the channel is already queued or starts a download into the external
 * storage subfolder. Cancelling just closes the dialog.
 */
package galmevel.ishipinsdk.fragments;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

import galmevel.analytics.v3.AnalyticsTracker;
import galmevel.base.Channel;
import galmevel.download.utils.DownloadManager;

import java.io.File;
import java.util.HashMap;

final class VideoDownloadClickListener implements android.content.DialogInterface.OnClickListener {
	private IShiPinFragment fragment;
	private Channel channel;

	public VideoDownloadClickListener(IShiPinFragment fragment, Channel channel) {
		this.fragment = fragment;
		this.channel = channel;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Any other button value, such as neutral, matches no case and leaves the dialog open.
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			HashMap<String, String> evlist = new HashMap<String, String>();
			evlist.put("videoname", channel.name);
			// Concatenating with an empty string turns the id into a String for the event map.
			evlist.put("videoid", channel.id + "");
			AnalyticsTracker.sendEvent(fragment.getActivity(), "fun_upload",
					evlist);
			DownloadManager dm = DownloadManager
					.getInstance(fragment.getActivity());

			// The download manager is keyed by channel id, so a second confirm for the same id
			// only shows the toast and starts nothing.
			if (dm.contains(channel.id)) {
				Toast.makeText(
						fragment.getActivity(),
						channel.name
								+ "\n 已在下载".toString(),
						Toast.LENGTH_SHORT).show();
			} else {
				// The path ends with a separator, for example storage root, then subpath, then a
				// slash, so the manager receives a folder rather than a file name.
				String path = Environment.getExternalStorageDirectory()
						.toString() + File.separator + DownloadManager.getStoredSubPath() + File.separator;
				dm.download(channel.channelUrl.url, Long.valueOf(channel.id), path,
						channel.name, channel.imageURL);
				Toast.makeText(fragment.getActivity(),
						"正在下载视频：\n" + channel.name, Toast.LENGTH_SHORT)
						.show();
			}
			dialog.dismiss();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			dialog.dismiss();
			break;
		}
	}
}
