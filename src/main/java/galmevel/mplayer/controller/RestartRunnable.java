/*
 * Posted work that restarts playback at the fragment's stored seek position; the fields are read
 * when it runs, not when it is created.
 */
package galmevel.mplayer.controller;

/**
 * Starts the player again at seekPosition, the raw seek bar progress stored by SeekBarListener.
 */
final class RestartRunnable implements Runnable{
	private VideoPlayerFragment fragment ;
	
	RestartRunnable(VideoPlayerFragment fragment){
		this.fragment = fragment ;
	}
	@Override
	public final void run() {
		if(fragment.controlManager != null){
			fragment.controlManager.startAt(fragment.seekPosition) ;
		}
	}
}
