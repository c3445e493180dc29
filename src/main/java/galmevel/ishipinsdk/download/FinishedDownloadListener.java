/*
 * Download callbacks for the completed list, where only deletions matter: the entry is removed by
 * URL and the adapter refreshed. Start and error events are ignored, and progress and completion
 * fall to the base class.
 */
package galmevel.ishipinsdk.download;

import galmevel.download.utils.FileDownloader;

import java.util.ArrayList;

/**
 * 已完成下载列表的监听器。</br>
 * 
 */
final class FinishedDownloadListener extends AbstractDownloadListener {

	public FinishedDownloadListener(ArrayList list, ArrayList items,
			DownloadAdapter adapter) {
		super(list, items, adapter);
	}

	@Override
	public final void onError(long id, FileDownloader.DownloadListener.Error error, String errorInfo, String url,
			String name) {

	}

	@Override
	public final void onStart(long id, String url, String storeDir, String name) {

	}

	@Override
	public final void onDelete(long id, String url, String name) {
		// Does nothing when no displayed entry has this URL.
		int index = indexOfUrl(url);
		if (index >= 0) {
			infos.remove(index);
			adapter.notifyDataSetChanged();
		}
	}
}
