/*
 * Handles clicks on the player fragment's own buttons through a weak reference, so the listener
 * never keeps the fragment alive and clicks after it is collected are dropped. Every click first
 * postpones the auto-hide, then acts by view id: the mode button flips FIT and FULL, the play view
 * toggles stop and start, the pause button toggles pause and start, and the hint view hides
 * itself.
 */
package galmevel.mplayer.controller;

import android.view.View;

import galmevel.mplayer.player.VideoMode;

import java.lang.ref.WeakReference;

/**
 * 点击事件处理. 开始播放/结束播放/画面模式切换
 */
final class FragmentClickListener implements android.view.View.OnClickListener{
	private WeakReference fragmentRef ;
	
	FragmentClickListener(VideoPlayerFragment fragment){
		fragmentRef = new WeakReference(fragment) ;
	}
    @Override
    public final void onClick(View v) {
    	VideoPlayerFragment fragment = (VideoPlayerFragment)fragmentRef.get();
    	if(fragment != null){
    		fragment.controlManager.scheduleHide(4000) ;
    		int id = v.getId() ;
    		if(id == fragment.controlViewId){
    			VideoMode mode = fragment.controlManager.getVideoMode() ;
    			switch (mode) {
				case FIT:
					v.setSelected(true) ;
					fragment.controlManager.setVideoMode(VideoMode.FULL) ;
					break;
				case FULL:
					v.setSelected(false) ;
					fragment.controlManager.setVideoMode(VideoMode.FIT) ;
					break;
				default:
					break;
				}
    		}else if(id == VideoPlayerFragment.getPlayViewId(fragment)){
    			// Selected means playback was halted by this click: playing leads to stopPlayback
    			// with the view selected, and not playing leads to start with it cleared.
    			if(fragment.controlManager.isPlaying()){
    				fragment.playView.setSelected(true) ;
            		fragment.controlManager.stopPlayback() ;
    			}else{
    				fragment.playView.setSelected(false) ;
    				fragment.controlManager.start() ;
    			}
    		}else if(id == fragment.pauseViewId){
    			// Same toggle as the play view, but it pauses instead of stopping, so a later
    			// start resumes from the paused position.
    			if(fragment.controlManager.isPlaying()){
    				fragment.pauseButton.setSelected(true) ;
    				fragment.controlManager.pause() ;
    			}else{
    				fragment.pauseButton.setSelected(false) ;
    				fragment.controlManager.start() ;
    			}
    		}else if(id == fragment.hintViewId){
    			// Only the hint view itself is hidden; playback is not touched.
    			v.setVisibility(View.GONE) ;
    		}
    	}
    }
}
