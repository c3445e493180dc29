package galmevel.mplayer.controller;

/**
 * Seeks to seekPosition, the raw seek bar progress stored by SeekBarListener.
 */
final class ControllerHideRunnable implements Runnable{
	private VideoPlayerFragment fragment ;
	
	ControllerHideRunnable(VideoPlayerFragment fragment){
		this.fragment = fragment ;
	}
	@Override
	public final void run() {
		if(fragment.controlManager != null){
			fragment.controlManager.startAt(fragment.seekPosition) ;
		}
	}
}
