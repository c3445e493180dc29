/*
 * Posted when the player reports PREPARING, to show the loading indicator if the layout contains
 * one.
 */
package galmevel.mplayer.controller;

import android.view.View;

final class ShowLoadingTask implements Runnable {

	private VideoControlManager manager;

	ShowLoadingTask(VideoControlManager controlManager) {
		this.manager = controlManager;
	}

	@Override
	public final void run() {
		if (manager.loadingView != null) {
			manager.loadingView.setVisibility(View.VISIBLE);
		}
	}

}
