/*
 * Posted when playback reaches PLAYING: starts the controls' auto-hide countdown, then hides the
 * loading indicator and cover image, skipping any the layout lacks.
 */
package galmevel.mplayer.controller;

import android.view.View;

final class HideLoadingAndCoverTask implements Runnable {

	private VideoControlManager manager;

	HideLoadingAndCoverTask(VideoControlManager controlManager) {
		this.manager = controlManager;
	}

	@Override
	public final void run() {
		manager.scheduleHide(4000);
		if (manager.loadingView != null) {
			manager.loadingView.setVisibility(View.GONE);
		}
		if (manager.coverView != null) {
			manager.coverView.setVisibility(View.GONE);
		}
	}

}
