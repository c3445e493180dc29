/*
 * Reloads the in-progress downloads through DownloadingFragment; NetworkReceiver posts this task
 * when the network is lost or unavailable.
 */
package galmevel.ishipinsdk.download;

/**
 * 网络断开执行的任务
 * 
 */
final class NetworkDisconnectedTask implements Runnable  {
	private NetworkReceiver receiver;

	NetworkDisconnectedTask(NetworkReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		DownloadingFragment.reloadDownloads(receiver.fragment);
	}
}
