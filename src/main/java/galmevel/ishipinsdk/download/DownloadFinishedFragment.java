/*
 * List page of downloads whose progress is exactly 100. onViewCreated builds a FinishedAdapter
 * over the list view and one FinishedDownloadListener, which gets both the full download list and
 * the finished subset. It registers that listener with the DownloadManager for every download,
 * unfinished ones included. onDestroyView removes those registrations, so it relies on
 * onViewCreated having run. Item clicks go to FinishedItemClickListener, and returning from a
 * started activity ends the offline_stop analytics event under analyticsId.
 */
package galmevel.ishipinsdk.download;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import galmevel.analytics.v3.AnalyticsTracker;
import galmevel.analytics.v3.Utils;
import galmevel.base.Channel;
import galmevel.download.utils.DownloadManager;
import galmevel.download.utils.Info;

import java.util.ArrayList;
import java.util.Iterator;

public class DownloadFinishedFragment extends ListFragment {
	private FinishedDownloadListener downloadListener;
	Channel channel;
	String analyticsId;

	public static DownloadFinishedFragment newInstance() {
		return new DownloadFinishedFragment();
	}

	// Id made of the current time followed by a random suffix
	static String generateEventId(DownloadFinishedFragment fragment) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(Utils.getCurrentTime()).append(Utils.getRandom());
		return buffer.toString();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AnalyticsTracker.onEventEnd(getActivity(), "offline_stop", analyticsId);
	}

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	public View onCreateView(LayoutInflater layoutinflater,
			ViewGroup viewgroup, Bundle bundle) {
		// Reuses the in-progress layout, resolved by name at runtime.
		return layoutinflater.inflate(getActivity().getResources().getIdentifier("galmevel_fragment_downloading", "layout", getActivity().getPackageName()), viewgroup, false);
	}

	public void onDestroyView() {
		DownloadManager downloadmanager = DownloadManager
				.getInstance(getActivity());
		// The loop body is empty: each step removes the listener for the next id, taken from the
		// listener's own list, in the update clause.
		for (Iterator iterator = downloadListener.getList().iterator(); iterator
				.hasNext(); downloadmanager.removeListener(
				((Info) iterator.next()).getId(), downloadListener))
			;
		super.onDestroyView();
	}

	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		DownloadManager downloadmanager = DownloadManager
				.getInstance(getActivity());
		ArrayList downloadinfo = downloadmanager.getAllDownloads();
		ArrayList finished = new ArrayList();
		FinishedAdapter adapter = new FinishedAdapter(getActivity(), getListView());
		downloadListener = new FinishedDownloadListener(downloadinfo, finished, adapter);
		for (Iterator iterator = downloadinfo.iterator(); iterator.hasNext();) {
			Info info = (Info) iterator.next();
			// Compared with == on a float, so 99.9 stays out of this list and shows on the
			// in-progress page instead.
			if (info.getProgress() == 100F)
				finished.add(info);
			downloadmanager.addListener(info.getId(), downloadListener);
		}

		setListAdapter(adapter);
		getListView().setOnItemClickListener(
				new FinishedItemClickListener(this));
	}
}
