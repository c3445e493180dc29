package galmevel.ishipinsdk.download;

/**
 * 网络断开执行的任务
 * 
 */
final class NetworkDisconnectedTask implements Runnable  {
	private NetworkReceiver l;

	NetworkDisconnectedTask(NetworkReceiver l) {
		this.l = l;
	}

	@Override
	public final void run() {
		// Runs on the fragment handler's thread after NetworkReceiver has stored the new
		// networkInfo.
		DownloadingFragment.reloadDownloads(l.fragment);
	}
}
