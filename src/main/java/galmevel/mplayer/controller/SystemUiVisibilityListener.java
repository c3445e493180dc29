/*
 * Keeps the control bars in step with the system bars: once the fullscreen flag clears, as when
 * the user reveals the status bar, it shows the controls and marks them visible (API 16 and up).
 */
package galmevel.mplayer.controller;

import android.os.Build;
import android.view.View;

final class SystemUiVisibilityListener implements
		View.OnSystemUiVisibilityChangeListener {

	private VideoControlManager manager;

	SystemUiVisibilityListener(VideoControlManager videoControlManager) {
		this.manager = videoControlManager;
	}

	@Override
	public final void onSystemUiVisibilityChange(int visibility) {
		if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
			if (Build.VERSION.SDK_INT > 15) {
				manager.updateControlsVisibility(true);
				manager.controlsVisible = true;
			}
		}
	}

}
