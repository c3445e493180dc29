/*
 * Keeps a VideoSurfaceView in step with its surface: drawing is allowed only between creation and
 * destruction, and each size change recomputes the video rectangle.
 */
package galmevel.mplayer.controller;

import android.util.Log;
import android.view.SurfaceHolder;

import galmevel.config.AppConfig;

final class SurfaceCallback implements SurfaceHolder.Callback{
	private VideoSurfaceView surfaceView ;
	
	SurfaceCallback(VideoSurfaceView surfaceView){
		this.surfaceView = surfaceView ;
	}
	
	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// The rectangle is rebuilt from the stored video size; the new surface width and height
		// are only logged.
		surfaceView.computeVideoRect(surfaceView.videoWidth, surfaceView.videoHeight) ;
		if(AppConfig.verboseLog){
			Log.v("VideoSurfaceView" , "surfaceChanged() width:"+w+" height:"+h) ;
		}
	}
	
	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		if(AppConfig.verboseLog){
			Log.v("VideoSurfaceView" , "surfaceCreated()") ;
		}
		surfaceView.drawEnabled = true ;
	}
	
	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		surfaceView.drawEnabled = false ;
	}
}
