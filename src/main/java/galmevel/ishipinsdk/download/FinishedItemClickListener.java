/*
 * Opens a completed download for playback when its row is tapped. It builds a Channel on the
 * owning fragment from the row's entry, using a local URL built from getOppositePath, and starts
 * VodActivity for a result. It then records an offline_view event and the start of a timed
 * offline_stop event, whose id is kept on the fragment.
 */
package galmevel.ishipinsdk.download;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import galmevel.analytics.v3.AnalyticsTracker;
import galmevel.base.Channel;
import galmevel.ishipinsdk.VodActivity;

import java.io.File;
import java.util.HashMap;

/**
 * 已完成下载列表的项点击事件监听器。</br>
 * 
 */
final class FinishedItemClickListener implements OnItemClickListener {

	private DownloadFinishedFragment fragment;

	FinishedItemClickListener(DownloadFinishedFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		ViewHolder holder = (ViewHolder) view.getTag();
		// Rows without a holder, an entry or a store name are ignored.
		if (holder != null && holder.info != null
				&& holder.info.getStoreName() != null) {
			Intent intent = new Intent(fragment.getActivity(),
					VodActivity.class);
			fragment.channel = new Channel();
			fragment.channel.name = holder.info.getName();
			// The long id is narrowed to int, so values outside int range wrap.
			fragment.channel.id = (int) holder.info.getId();
			fragment.channel.type = Channel.TYPE_VOD_VIDEO;
			// File.separator is '/' on Android, joining the port and the path.
			fragment.channel.channelUrl.url = "http://localhost:13452"
					+ File.separator + holder.info.getOppositePath();

			intent.putExtra("channel", fragment.channel);
			fragment.startActivityForResult(intent, 0);

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("videoname", fragment.channel.name);
			map.put("videoid", fragment.channel.id + "");
			AnalyticsTracker.sendEvent(fragment.getActivity(), "offline_view",
					map);
			// The event id is kept on the fragment so later code holding the fragment can refer to
			// the same timed event.
			fragment.analyticsId = DownloadFinishedFragment
					.generateEventId(fragment);
			AnalyticsTracker.onEventBegin(fragment.getActivity(),
					"offline_stop", map, fragment.analyticsId);
		}
	}
}
