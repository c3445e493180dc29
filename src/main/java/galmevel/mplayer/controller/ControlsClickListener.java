/*
 * Routes clicks on the player screen to its VideoControlManager by comparing the clicked view's id
 * with ids looked up by resource name in the manager's package on every click. A surface click
 * toggles the controls; clicks on the top bar, bottom bar or mode button push the auto-hide back;
 * the back view leaves immersive mode and hands the press to the activity.
 */
package galmevel.mplayer.controller;

import android.view.View;

import galmevel.mplayer.player.VideoMode;

/**
 * 播放界面按钮处理
 */
final class ControlsClickListener implements View.OnClickListener{
	private VideoControlManager controller ;
	
	ControlsClickListener(VideoControlManager controller){
		this.controller = controller ;
	}
	
    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == controller.resources.getIdentifier("galmevel_videosurfaceview", "id", controller.packageName)) {
        	controller.toggleControls() ;
        }else if(id == controller.resources.getIdentifier("galmevel_relativelayout_video_top", "id", controller.packageName)){
        	controller.scheduleHide(4000) ;
        }else if(id == controller.resources.getIdentifier("galmevel_relativelayout_video__bottom", "id", controller.packageName)){
        	controller.scheduleHide(4000) ;
        }else if (id == controller.resources.getIdentifier("galmevel_change_video_type", "id", controller.packageName)) {
        	controller.scheduleHide(4000);
        	// The button ends up selected exactly while the mode is FULL; any mode other than FIT
        	// or FULL leaves both the mode and the selection unchanged.
        	switch (controller.getVideoMode()) {
			case FIT:
				v.setSelected(true) ;
				controller.setVideoMode(VideoMode.FULL) ;
				break;
			case FULL:
				controller.setVideoMode(VideoMode.FIT) ;
				v.setSelected(false) ;
				break;
			default:
				break;
			}
        	
		}else if(id == controller.resources.getIdentifier("galmevel_back", "id", controller.packageName)){
			// immersiveMode is static, so this clears it for every VideoControlManager, and it is
			// cleared before the activity sees the back press.
			VideoControlManager.immersiveMode = false;
			controller.activity.onBackPressed();
		}
    }
}
