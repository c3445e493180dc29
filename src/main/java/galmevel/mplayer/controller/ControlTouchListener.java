/*
 * Restarts the controls' auto-hide countdown on every touch of the video view when auto-hide is
 * on; returning false leaves the touch to the view's own handling.
 */
package galmevel.mplayer.controller;

import android.view.MotionEvent;
import android.view.View;

final class ControlTouchListener implements View.OnTouchListener {

	private VideoControlManager manager;

	ControlTouchListener(VideoControlManager controlManager) {
		this.manager = controlManager;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		if (VideoControlManager.autoHideEnabled) {
			manager.scheduleHide(4000);
		}
		return false;
	}

}
