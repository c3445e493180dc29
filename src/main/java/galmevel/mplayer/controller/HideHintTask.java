/*
 * Runnable posted by HintOverlay that hides its hint layout once the delay passes, if a layout was
 * bound.
 */
package galmevel.mplayer.controller;

import android.view.View;

final class HideHintTask implements Runnable {

	private HintOverlay overlay;

	HideHintTask(HintOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public final void run() {
		if (overlay.hintLayout != null) {
			overlay.hintLayout.setVisibility(View.GONE);
		}
	}

}
