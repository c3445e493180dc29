/*
 * Global download listener that tells the user about failed downloads with a short toast naming
 * the file; start, progress, completion and delete events are ignored. The fragment adds it to the
 * shared DownloadManager in onCreate and removes it in onDestroy.
 */
package galmevel.ishipinsdk.fragments;

import android.widget.Toast;

import galmevel.download.utils.FileDownloader;

final class DownloadToastListener implements FileDownloader.DownloadListener {

  private IShiPinFragment fragment;

  DownloadToastListener(IShiPinFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onComplete(long videoId, String url, String storeDir, String name) {}

  @Override
  public void onError(long videoId, final Error error, String errorInfo, String url, final String name) {
    // 错误提示
    Toast.makeText(fragment.getActivity(), name + "\n由于网络问题未能成功下载，稍后请重试", Toast.LENGTH_SHORT)
        .show();
  }

  @Override
  public void onDelete(long videoId, String url, String name) {}

  @Override
  public void onStart(long videoId, String url, String storeDir, String name) {}

  @Override
  public void onProgressUpdate(long videoId, String url, float percentage) {}
}
