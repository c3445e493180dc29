/*
 * Receives messages for a VideoSurfaceView held weakly, so pending messages do not keep the view
 * alive after it is released.
 */
package galmevel.mplayer.controller;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class SurfaceHandler extends Handler{
	private WeakReference viewRef ;
	
	public SurfaceHandler(VideoSurfaceView view){
		viewRef = new WeakReference(view);
	}
	
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		VideoSurfaceView view = (VideoSurfaceView)viewRef.get() ;
		if(view != null){
			int what = msg.what ;
		}
	}
}
