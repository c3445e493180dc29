/*
 * Posted on STOPPED, or on an error that no custom listener handles, to show the cover image when
 * the layout has one.
 */
package galmevel.mplayer.controller;

import android.view.View;

final class ShowCoverTask implements Runnable {

	private VideoControlManager manager;

	ShowCoverTask(VideoControlManager controlManager) {
		this.manager = controlManager;
	}

	@Override
	public final void run() {
		if (manager.coverView != null) {
			manager.coverView.setVisibility(View.VISIBLE);
		}

	}

}
