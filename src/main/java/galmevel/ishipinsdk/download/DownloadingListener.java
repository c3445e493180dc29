/*
 * Download callbacks for the in-progress list. A completed or deleted download is removed from the
 * displayed list and the adapter is refreshed. An error pauses the download through
 * DownloadManager and marks the row ERROR. A start only sets the entry to DOWNLOADING.
 */
package galmevel.ishipinsdk.download;

import galmevel.download.utils.DownloadManager;
import galmevel.download.utils.FileDownloader;
import galmevel.download.utils.Info;

import java.util.ArrayList;

/**
 * 下载中任务列表的监听器。</br>
 * 
 */
class DownloadingListener extends AbstractDownloadListener { 

	public DownloadingListener(ArrayList list, ArrayList items,
			DownloadAdapter adapter) {
		super(list, items, adapter);
	}

	static final String TAG = DownloadingListener.class.getSimpleName();

	@Override
	public void onComplete(long id, String url, String storeDir, String name) {
		// The base class first sets progress to 100 and updates the row; the entry is then removed
		// because finished items leave this list.
		super.onComplete(id, url, storeDir, name);

		if (indexOfUrl(url) >= 0) {// 如果存在，则删除
			infos.remove(indexOfUrl(url));
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDelete(long id, String url, String name) {
		int index = indexOfUrl(url);
		if (index >= 0) {// 如果存在，则删除
			infos.remove(index);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onError(long id, FileDownloader.DownloadListener.Error error, String errorInfo, String url,
			String name) {

		// Pausing lets the start button resume the download later; when the manager is null, the
		// pause is skipped but the row is still marked ERROR.
		DownloadManager downloadManager = DownloadManager.getInstance();
		if (downloadManager != null) {
			downloadManager.pause(id);
		}

		int index = indexOfUrl(url);
		if (index >= 0) {// 如果存在，则修改状态为出错
			Info info = (Info) infos.get(index);
			info.setStatus(FileDownloader.DownloadStatus.ERROR);
			adapter.updateItem(index, info);
		}
	}

	@Override
	public void onStart(long id, String url, String storeDir, String name) {
		int index = indexOfUrl(url);
		if (index >= 0) {
			Info info = (Info) infos.get(index);
			// Only the status changes, with no updateItem, so the row shows it on the next
			// progress update or redraw.
			info.setStatus(FileDownloader.DownloadStatus.DOWNLOADING);
		}
	}
}
