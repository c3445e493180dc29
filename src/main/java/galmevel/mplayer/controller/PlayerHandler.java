/*
 * Turns player status messages into fragment view updates, reached through a weak reference so
 * queued messages never keep the fragment alive. Message 3 carries a position in arg1, message 4
 * reads position and duration from the control manager and sets up the seek bar, and message 6
 * marks both buttons selected. The prepared flag links them: set by 4, cleared by 6.
 */
package galmevel.mplayer.controller;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 播放器消息处理。收集到播放器发送的影片状态消息以后，更新界面的播放进度/播放状态。
 */
final class PlayerHandler extends Handler{
	/**
	 * True only after a message 4 saw a position of 0 or more, and until the next message 6; while
	 * false, position messages update the title text but not the seek bar.
	 */
	private boolean prepared ;
	private WeakReference fragmentRef ;
	
	public PlayerHandler(VideoPlayerFragment fragment){
		fragmentRef = new WeakReference(fragment);
	}
	
	@Override
    public final void handleMessage(Message msg) {
    	VideoPlayerFragment fragment = (VideoPlayerFragment)fragmentRef.get();
    	if(fragment == null || fragment.controlManager == null){
    		return ;
    	}
    	int pos ;
    	switch (msg.what) {
		case 3://更新进度的时候
			pos = msg.arg1 ;
			if(fragment.titleView != null){
				fragment.titleView.setText(VideoPlayerFragment.formatTime(fragment , pos)) ;
			}
			// Before preparation the seek bar's max is not yet the duration, so moving it would
			// put the thumb in the wrong place.
			if(fragment.seekBar != null && prepared){
				fragment.seekBar.setProgress(pos) ;
			}
			
			break;
		case 4://准备播放的时候
			pos = fragment.controlManager.getCurrentPosition();
			int len = fragment.controlManager.getDuration() ;
			// A negative position skips the view setup and leaves prepared false, but the buttons
			// are still reset and the duration text is still set.
			if(pos >= 0){
		        if(fragment.titleView != null){
					if(len >= 0){
						fragment.titleView.setVisibility(View.VISIBLE) ;
						fragment.titleView.setText(VideoPlayerFragment.formatTime(fragment , pos)) ;
					}
		        }
				
		        if(fragment.seekBar != null){
		        	// The bar's range becomes the duration, so later positions from message 3 are
		        	// in the same unit as its max.
		        	fragment.seekBar.setMax(len) ;
		        	fragment.seekBar.setVisibility(View.VISIBLE) ;
		        }
		        
		        if(fragment.elapsedView != null){
		        	fragment.elapsedView.setVisibility(View.VISIBLE) ;
		        }
		        
		        prepared = true;
			}
	        if(fragment.pauseButton != null){
	        	fragment.pauseButton.setSelected(false) ;
	        }
	        if(fragment.playView != null){
	        	fragment.playView.setSelected(false) ;
	        }
	        if(fragment.elapsedView != null){
	        	// titleView shows the current position while elapsedView shows the total length
	        	// len, set even when len is negative.
	        	fragment.elapsedView.setText(VideoPlayerFragment.formatTime(fragment , len)) ;
	        }
			break;
		case 6:
	        if(fragment.pauseButton != null){
	        	fragment.pauseButton.setSelected(true) ;
	        }
	        
	        if(fragment.playView != null){
	        	fragment.playView.setSelected(true) ;
	        }
	        
	        // After this, position messages stop moving the seek bar until another message 4
	        // arrives.
	        prepared = false ;
			break;
			
		default:
			break;
		}
    }
}
