/*
 * Connects seek bar drags to playback through a weakly held fragment, doing nothing once the
 * fragment is gone or while the duration is 0 or less. Starting a drag postpones the auto-hide;
 * releasing stores the raw progress in the fragment and seeks to that progress as a whole
 * percentage of the bar. For example progress 30000 of max 120000 gives ratio 0.25, then 25, so
 * seekTo(25).
 */
package galmevel.mplayer.controller;

import android.util.Log;
import android.widget.SeekBar;

import galmevel.config.AppConfig;

import java.lang.ref.WeakReference;

/**
 * seekbar状态监听器
 */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener{
	
	private WeakReference fragmentRef ;
	
	SeekBarListener(VideoPlayerFragment fragment){
		fragmentRef = new WeakReference(fragment);
	}
	
	/**
	 * Progress changes during a drag are ignored; only releasing the thumb seeks.
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		VideoPlayerFragment fragment = (VideoPlayerFragment)fragmentRef.get() ;
		if(fragment != null){
			// Touches before playback has a duration above 0 do nothing.
			if(fragment.controlManager != null && fragment.controlManager.getDuration() > 0){
				fragment.controlManager.scheduleHide(4000) ;
			}
		}
	}
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		VideoPlayerFragment fragment = (VideoPlayerFragment)fragmentRef.get() ;
		if(fragment != null){
			if(fragment.controlManager != null && fragment.controlManager.getDuration() > 0){
				int pos = seekBar.getProgress() ;
				if(AppConfig.debugLog){
					Log.d("VideoPlayerFragment", "onStopTrackingTouch() new seek position:"+pos) ;
				}
				
				// Raw progress is kept for RestartRunnable to seek to.
				fragment.seekPosition = pos ;
				int max = seekBar.getMax() ;
				// A max of 0 would divide by zero, so no seek happens then, though seekPosition is
				// already stored.
				if(max > 0){
					double ratio = (double)pos / (double)max ;
					ratio = ratio * 100 ;
					// The cast truncates, so 99.9 percent becomes 99.
					fragment.controlManager.seekTo((int)ratio) ;
				}
			}
		}
	}
}
