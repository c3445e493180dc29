/*
 * Runnable that the manager's handler posts after a delay to hide the control bars through
 * hideControls.
 */
package galmevel.mplayer.controller;

final class HideControlsTask implements Runnable {

	private VideoControlManager manager;

	HideControlsTask(VideoControlManager controlManager) {
		this.manager = controlManager;
	}

	@Override
	public final void run() {
		manager.hideControls();
	}

}
