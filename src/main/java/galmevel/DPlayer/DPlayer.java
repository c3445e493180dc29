/*
 * Wraps a native media player behind the AbstractMediaPlayer interface, and most public control
 * methods hand straight off to private native calls. Events enter through postEventFromNative,
 * which posts them as Messages to the player's EventHandler. handleMessage then routes each
 * message code to whichever listener the app has set, on the thread of the looper chosen in the
 * constructor. Start, pause, stop, seek, reset and release all go through setWakeLockHeld, which
 * keeps the optional wake lock and the surface holder's keep-screen-on flag in step with whether
 * playback is running. The constructor creates the handler and then sets up the native side with a
 * weak reference back to this object.
 */
package galmevel.DPlayer;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import galmevel.out.AbstractMediaPlayer;

import java.lang.ref.WeakReference;

public class DPlayer extends AbstractMediaPlayer {
	public static final int LIVE_AUDIO = 1;
	public static final int LIVE_H264VIDEO = 2;
	public static final int LIVE_MP4VVIDEO = 5;
	public static final int VOD_AUDIO = 3;
	public static final int VOD_H264VIDEO = 6;
	public static final int VOD_VIDEO = 4;
	private static DPlayer sInstance = null;	
	protected BufferingUpdateListener bufferingListener = null;
	protected CompletionListener completionListener = null;
	protected ErrorListener errorListener = null;
	protected PlayerCondition initListener = null;
	protected PreparedListener preparedListener = null;
	protected VideoSizeChangedListener videoSizeListener = null;
	protected PlayerMarker initDoneListener = null;
	protected PendingBeginListener pendingBeginListener = null;
	protected PendingEndListener endPendingListener = null;
	
	
	/**
	 * One per player, so each player's native events reach that player's own listeners.
	 */
	private EventHandler eventHandler;
	private int mNativeContext;
	private int mListenerContext;
	private SurfaceHolder surfaceHolder;
	private Surface mSurface;
	/**
	 * True after start() and false after pause, stop, seek, reset or release; updateKeepScreenOn
	 * copies it to the surface holder.
	 */
	private boolean started;
	// completion is reported only after both parts (arg1 100 and 200) have completed
	private boolean firstCompletionReceived;
	private boolean secondCompletionReceived;
	private PowerManager.WakeLock wakeLock = null;
	
	/**
	 * Keeps the owning player so that callbacks can pass it. The listener fields it reads belong
	 * to the enclosing player, so a listener set later still applies to messages not yet handled.
	 */
	final class EventHandler extends Handler {
		private DPlayer owner;
		public EventHandler(DPlayer owner, Looper looper) {
			super(looper);
			this.owner = owner;
		}
		@Override
		public final void handleMessage(Message msg) {
			Log.e("DPlayer","xxxx" +msg);
			switch (msg.what) {
			case 1:
				Log.e("DPlayer", "prepared!!");
				if (preparedListener != null) {
					preparedListener.onPrepared(owner);
				}
				break;
			case 2:
				// Completion comes in two parts told apart by arg1, in either order. With 100 then
				// 200, the first message only sets a flag and the second fires onCompletion. Any
				// other arg1 sets no flag.
				if (msg.arg1 == 100) {
					firstCompletionReceived = true;
				}
				if (msg.arg1 == 200) {
					secondCompletionReceived = true;
				}
				if ((firstCompletionReceived && secondCompletionReceived)&&completionListener != null) {
					completionListener.onCompletion(owner);
				}
			
				break;
			case 4:
				Log.e("DPlayer", "buffer updated");
				if (bufferingListener != null) {
					bufferingListener.onBufferingUpdate(owner, msg.arg1);
				}
				break;
			case 8:
				if (videoSizeListener != null) {
					// arg1 and arg2 are passed through unchanged, in that order.
					videoSizeListener.onVideoSizeChangedListener(owner, msg.arg1, msg.arg2);
				}
				break;
			case 16:
				// This code has no listener; it only restarts the native player, on the handler's
				// thread.
				owner.restart();
				break;
			case -2:
				Log.e("DPlayer", "net stream decoder error!!");
				if (errorListener != null) {
					errorListener.onError(owner, msg.arg1, msg.arg2);
				}
				break;
			case -1:
				Log.e("DPlayer", "open url error!!");
				if (errorListener != null) {
					// The error code is the fixed value -1 rather than arg1, and arg2 is kept as
					// the extra value; codes -3 and 1029 below follow the same pattern.
					errorListener.onError(owner, -1, msg.arg2);
				}
				if (initDoneListener != null) {
					// no callback for this event
				}
				break;
			case 32:
				if (initDoneListener != null) {
					// no callback for this event
				}
				Log.e("DPlayer", "init successful!");
				break;
				case -3:
					Log.e("DPlayer", "player init error");
					if (errorListener != null) {
						errorListener.onError(owner, -3, msg.arg2);
					}
					if (initDoneListener != null) {
						// no callback for this event
					}
					break;
			case 1029:
				Log.e("DPlayer", "open url error!! " + errorListener);
				if (errorListener != null) {
					errorListener.onError(owner, 1029, msg.arg2);
				}
				break;
			case 1101:
				Log.e("DPlayer", "-------------------PLAYER_PENDING_BEGIN!!");
				if (pendingBeginListener != null) {
					pendingBeginListener.onBeginPending(owner);
				}
				break;
			case 1102:
				Log.e("DPlayer", "-------------------PLAYER_PENDING_END!!----COMPLETE");
				// Unlike code 2, this completion fires at once, without the two-part flags.
				if (completionListener != null) {
					completionListener.onCompletion(owner);
				}
				break;
			case 1103:
				Log.e("DPlayer", "-------------------PLAYER_PENDING_RESUME!!");
				Log.e("DPlayer", "mOnEndPendingListener=" + endPendingListener);
				if (endPendingListener != null) {
				  endPendingListener.onEndPending(owner);
				}
				break;
			default:
				Log.e("DPlayer", "no this type message!");
				break;
			}
		}
	}
	
	public DPlayer() {
		Looper looper;
		// Events are handled on the constructing thread's looper if it has one, and otherwise on
		// the main looper.
		if ((looper = Looper.myLooper()) != null) {
			eventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) { 
			eventHandler = new EventHandler(this, looper);
		} else {
			eventHandler = null;
		}
		native_init();
		// Only a weak reference is handed over, so the native side does not keep this player
		// reachable; postEventFromNative drops events once it has been collected.
		native_setup(new WeakReference<DPlayer>(this));
	}
	
	public native void prepare();
	
	public native boolean isPlaying();
	@Override
	public final int setDisplay(SurfaceHolder holder) {
		int retVal = 0;
		
		this.surfaceHolder = holder;		
		// A null holder passes a null surface, which detaches video output.
		retVal = this._setVideoSurface(holder != null ? holder.getSurface() : null);
		
		// Keep-screen-on is applied to the new holder only when the native call returned 0.
		if (retVal == 0)
		    updateKeepScreenOn();
		
		return retVal;
	}
	
	@Override
	public native void deleteSurface();
	
	public static boolean isGingerbreadOrLater() {
		return Build.VERSION.SDK_INT >= 9;
	}
	
	public static DPlayer create() {
		return new DPlayer();
	}
	
	@Override
	public final int setDataSource(String url) {
		// If the native call throws, the stack trace is printed and -1 is returned.
		int retVal = -1;
		try {
			retVal = this._setDataSource(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}
	@Override
	public final void reset() throws IllegalStateException {
		setWakeLockHeld(false);
		_reset();		
	}
	
	@Override
	public native int getCurrentPosition();
	@Override
	public native int getDuration();
	@Override
	public native int getVideoHeight();
	@Override
	public native int getVideoWidth();
	
	@Override
	public final void start() throws IllegalStateException {
		// The wake lock is taken and keep-screen-on set before native playback starts.
		setWakeLockHeld(true);		
		_start();
	}
	@Override
	public final void stop() throws IllegalStateException {
		setWakeLockHeld(false);
		_quit();		
	}
	
	@Override
	public final void seekTo(int msec) throws IllegalStateException {
		// Seeking also clears the held state, so keep-screen-on stays off until start() is called
		// again.
		setWakeLockHeld(false);
		_seek(msec);
	}
	
	@Override
	public final void release() {
		setWakeLockHeld(false);
		updateKeepScreenOn();
		_release();		
	}
	
	public final void restart() {
		_restart();
	}
	
	
	@Override
	public final void pause() {
		setWakeLockHeld(false);		
		_pause();
	}
	
	@Override
	protected void finalize() {
		// Lets the native side free its resources when this object is garbage collected.
		native_finalize();
	}
	
	private void setWakeLockHeld(boolean held) {
		if (wakeLock != null)
		{
			// Checking isHeld keeps acquire and release paired, so repeated start or pause calls
			// do not acquire twice or release a lock that is not held.
			if (held && !wakeLock.isHeld())
			{
				wakeLock.acquire();
			}
			else if(!held && wakeLock.isHeld())
			{
				wakeLock.release();
			}
		}
		
		this.started = held;
		updateKeepScreenOn();
	}
	
	private void updateKeepScreenOn() {
		if (this.surfaceHolder != null) {
			// Does nothing until setDisplay has stored a holder.
			this.surfaceHolder.setKeepScreenOn(this.started);
		}		
	}
	
	private native int _setVideoSurface(Object surface);
	private native int _start();
	private native int _pause();

	private native int _stop();
	private native int _seek(int msec);
	private native int _quit();
	private native int _release();
	private native int _reset();
	private native int _restart();
	private native int _setDataSource(String url);
	private native int _setDataSource(String url, int mode);
	private native int _setVolume(float leftVolume, float rightVolume);
	private static final native void native_init();
	private final native void native_setup(Object weak_this);
	private final native void native_finalize();

	private native int _getTsIndex();
	private native int _getTsIndex(int TVType);
	
	private static void postEventFromNative(Object player_ref, int what, int arg1, int arg2, Object obj) {
		Log.e("DPlayer", "POST MESSAGE " + what + " " + arg1 + " " + arg2);
		// A null referent means the player has already been collected, so the event is dropped.
		DPlayer mp = (DPlayer)((WeakReference)player_ref).get();
		if (mp == null) {
			return;
		}		
		// The handler is null only when the constructor found no looper, and then the event is
		// lost.
		if (mp.eventHandler != null) {
			Log.e("DPlayer", "send message");
			// Queuing a Message rather than calling listeners directly means listeners run on the
			// handler's looper thread, not on the caller's thread.
			Message m = mp.eventHandler.obtainMessage(what, arg1, arg2, obj);
			mp.eventHandler.sendMessage(m);
		}
	}
	@Override
	public final void setOnBufferingUpdateListener(BufferingUpdateListener listener) {
		this.bufferingListener = listener;		
	}

	@Override
	public final void setOnCompletionListener(CompletionListener listener) {
		this.completionListener = listener;
	}

	@Override
	public final void setOnErrorListener(ErrorListener listener) {
		this.errorListener = listener;
	}

	@Override
	public final void setOnPreparedListener(PreparedListener listener) {
		Log.e("DPlayer", "setPreparedlistener");
		this.preparedListener = listener;
	}

	@Override
	public final void setOnVideoSizeChangedListener(VideoSizeChangedListener listener) {
		this.videoSizeListener = listener;
	}

	@Override
	public final void prepare2() {
		
	}

	@Override
	public final void resume() {
		
	}

	@Override
	public final void setOnBeginPendingListener(PendingBeginListener listener) {
		pendingBeginListener = listener;
	}

	@Override
	public final void setOnEndPendingListener(PendingEndListener listener) {
		endPendingListener = listener;
	}	
}
