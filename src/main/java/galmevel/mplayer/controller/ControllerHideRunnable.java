package galmevel.mplayer.controller;

/**
 * Seeks to fragmentId, the raw seek bar progress stored by SeekBarListener.
 */
final class ControllerHideRunnable implements Runnable{
	private VideoPlayerFragment fragment ;
	
	ControllerHideRunnable(VideoPlayerFragment fragment){
		this.fragment = fragment ;
	}
	@Override
	public final void run() {
		if(fragment.player2 != null){
			fragment.player2.seekTo(fragment.fragmentId) ;
		}
	}
}
