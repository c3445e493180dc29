/*
 * Wraps a native player library, loaded once when the class is initialized, behind a single shared
 * instance. getInstance builds that instance on the first call. Each later call reruns
 * native_setup on the same object with the new url, type and context. release and cancel reach
 * native code only while mNativeContext is nonzero, and no Java code in this class assigns that
 * field.
 */
package galmevel.mobile;

import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;

public class Dmplayer {
	private int mNativeContext;
	public static final int LIVE_AUDIO=1;
	public static final int LIVE_H264VIDEO=2;
	public static final int VOD_AUDIO=3;
	public static final int VOD_VIDEO=4;
	public static final int LIVE_MP4VVIDEO=5;

	private static Dmplayer instance;
	private Dmplayer(String url,int type,Context ctx) {
		// The native side receives a WeakReference to this object rather than the object itself.
		native_setup(new WeakReference<Dmplayer>(this),url,type,ctx);
	}
	public synchronized static Dmplayer getInstance(String url,int type,Context ctx){
		
		if(instance==null){
			instance=new Dmplayer(url,type,ctx);
		}
		 else{
			 // Reuse path: native_setup runs again with a fresh weak reference to the existing
			 // object, so every caller shares one player set to the latest url and type.
			 instance.native_setup(new WeakReference<Dmplayer>(instance),url,type,ctx);		 
		 }
		 return instance;
	}
	
	static {
		try {
			System.loadLibrary("Dmplayer");
		} catch (Exception e) {
			Log.e("dmplayer", "failed to install native library: " +e);
		}
	}
	
	private final native void native_setup(Object mediaplayer,String url,int type, Object ctx);
	
	private native void _release();
	
	private native void _cancel();
	
	private final native void native_finalize();
	
	public void release(){
		
		if(mNativeContext!=0)
		_release();	
	}
	
	public void cancel(){
		
		if(mNativeContext!=0)
		_cancel();	
	}
	
	@Override
	protected void finalize() {
		native_finalize();
	}
	

}
