/*
 * List page of downloads whose progress is below 100. Its view setup mirrors the finished page:
 * one DownloadingListener gets the full list and the in-progress subset, is registered with the
 * DownloadManager for every download, and is removed again in onDestroyView. A NetworkReceiver
 * listens for connectivity changes from attach until the view is destroyed. reloadDownloads
 * rebuilds the adapter, listener and list from scratch and stores them in the package-private
 * fields.
 */
package galmevel.ishipinsdk.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import galmevel.download.utils.DownloadManager;
import galmevel.download.utils.Info;

import java.util.ArrayList;
import java.util.Iterator;

public class DownloadingFragment extends ListFragment {
	DownloadingListener listener;
	ConnectivityManager connectivityManager;
	NetworkInfo networkInfo;
	private BroadcastReceiver networkReceiver;
	ArrayList allDownloads;
	DownloadManager downloadManager;
	DownloadingAdapter adapter;
	/**
	 * Bound to the looper of the thread that constructs the fragment.
	 */
	Handler handler = new Handler();

	public static DownloadingFragment newInstance() {
		return new DownloadingFragment();
	}

	// Rebuilds the list of unfinished downloads and registers the listener for each download
	static void reloadDownloads(DownloadingFragment fragment) {
		// Unlike onViewCreated, it keeps the manager, full list and adapter in fields and replaces
		// the listener field. The list view must already exist, since the new adapter is built
		// over getListView.
		fragment.downloadManager = DownloadManager.getInstance(fragment.getActivity());
		fragment.allDownloads = fragment.downloadManager.getAllDownloads();
		ArrayList downloading = new ArrayList();
		fragment.adapter = new DownloadingAdapter(fragment.getActivity(), fragment.getListView());
		fragment.listener = new DownloadingListener(fragment.allDownloads, downloading, fragment.adapter);
		for (Iterator iterator = fragment.allDownloads.iterator(); iterator.hasNext();) {
			Info info = (Info) iterator.next();
			if (info.getProgress() < 100F)
				downloading.add(info);
			fragment.downloadManager.addListener(info.getId(), fragment.listener);
		}

		fragment.setListAdapter(fragment.adapter);
	}

	public void onAttach(Activity activity) {
		// The receiver is registered on the activity before the base attach runs, and it is
		// removed in onDestroyView.
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		networkReceiver = new NetworkReceiver(this);
		activity.registerReceiver(networkReceiver, intentfilter);
		super.onAttach(activity);
	}

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	public View onCreateView(LayoutInflater layoutinflater,
			ViewGroup viewgroup, Bundle bundle) {
		Resources resources = getActivity().getResources();
		String packageName = getActivity().getPackageName();
		View view = layoutinflater.inflate(resources.getIdentifier("galmevel_fragment_downloading", "layout", packageName), viewgroup, false);
		// The second text view is hidden, and the first gets the empty-list string as its hint.
		view.findViewById(resources.getIdentifier("galmevel_textView2", "id", packageName)).setVisibility(View.GONE);
		((TextView) view.findViewById(resources.getIdentifier("galmevel_textView1", "id", packageName))).setHint(getString(resources.getIdentifier("galmevel_downloading_none", "string", packageName)));
		return view;
	}

	public void onDestroyView() {
		DownloadManager downloadmanager = DownloadManager
				.getInstance(getActivity());
		ArrayList downloadinfo = listener.getList();
		for (Iterator iterator = downloadinfo.iterator(); iterator.hasNext(); downloadmanager
				.removeListener(((Info) iterator.next()).getId(), listener)) ;
		// The field is cleared after unregistering, so a later call does not unregister the same
		// receiver twice.
		if (networkReceiver != null) {
			getActivity().unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
		super.onDestroyView();
	}

	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		DownloadManager downloadmanager = DownloadManager
				.getInstance(getActivity());
		ArrayList downloadinfo = downloadmanager.getAllDownloads();
		ArrayList downloading = new ArrayList();
		DownloadingAdapter adapter = new DownloadingAdapter(getActivity(), getListView());
		listener = new DownloadingListener(downloadinfo, downloading, adapter);
		for (Iterator iterator = downloadinfo.iterator(); iterator.hasNext();) {
			Info info = (Info) iterator.next();
			// Progress below 100 counts as in progress; exactly 100 belongs to the finished page.
			if (info.getProgress() < 100F)
				downloading.add(info);
			downloadmanager.addListener(info.getId(), listener);
		}

		setListAdapter(adapter);
	}
}
