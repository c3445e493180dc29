/*
 * Reloads the in-progress downloads through DownloadingFragment; NetworkReceiver posts this task
 * when a mobile network connects.
 */
package galmevel.ishipinsdk.download;

/**
 * 连接到移动数据网络时执行的任务
 * 
 */
final class NetworkConnectedTask implements Runnable  {
	private NetworkReceiver receiver;

	NetworkConnectedTask(NetworkReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		DownloadingFragment.reloadDownloads(receiver.fragment);
	}
}
