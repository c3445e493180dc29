/*
 * Keeps download callbacks in step with two lists: a full list of download entries and a displayed
 * subset passed to the adapter. Progress and completion events find the matching entry by URL,
 * change its progress or status, and push it to the adapter so that row is redrawn. Subclasses
 * supply the start, error and delete callbacks.
 */
package galmevel.ishipinsdk.download;

import galmevel.download.utils.FileDownloader;
import galmevel.download.utils.Info;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public abstract class AbstractDownloadListener implements FileDownloader.DownloadListener {

	protected DownloadInfoAdapter adapter;

	protected ArrayList infos;

	/** 所有的下载项列表 */
	private ArrayList list;

	public AbstractDownloadListener(ArrayList list, ArrayList items,
			DownloadInfoAdapter adapter) {
		this.list = list;
		this.infos = items;
		adapter.setItems(infos);
		this.adapter = adapter;
	}

	/**
	 * 查找url在列表中的索引位置
	 * 
	 * @param url
	 * @return 列表中的索引位置
	 */
	public final int indexOfUrl(String url) {
		// Linear search that compares URLs with equals and returns the first match, or -1 when the
		// list is empty or no entry has that URL.
		int i = 0;
		for (; i < infos.size(); i++) {
			if (((Info) infos.get(i)).getUrl().equals(url)) {
				return i;
			}
		}
		return -1;
	}

	public final ArrayList getList() {
		return list;
	}

	@Override
	public void onComplete(long id, String url, String storeDir, String name) {
		int i = 0;
		// Searches the full list rather than infos, then maps the match to its position in infos;
		// an entry that is not displayed gives index -1, and that index is still passed to
		// updateItem.
		for (; i < list.size(); i++) {
			Info info = (Info) list.get(i);
			if (info.getUrl().equals(url)) {
				// 设置进度
				info.setProgress(100);
				int index = infos.indexOf(info);
				adapter.updateItem(index, info);
				break;
			}
		}
	}

	@Override
	public void onProgressUpdate(long id, String url, float progress) {
		// Progress for a URL that is not in the displayed list is ignored.
		int index = indexOfUrl(url);
		if (index >= 0) {
			Info info = (Info) infos.get(index);
			info.setProgress(progress);
			info.setStatus(FileDownloader.DownloadStatus.DOWNLOADING);
			adapter.updateItem(index, info);
		}
	}
}
