/*
 * Relays engine callbacks from a player to the listeners set on it and records the current
 * Channel. setChannel rejects a channel with an empty url and uses the channel's type to decide
 * whether position and progress reach their listeners: types 1 and 2 suppress them and all other
 * types pass them on. Errors, completion and state go through whenever a listener is set.
 * Subclasses supply stop and isPlaying. reset clears the channel, the flags and all listeners.
 */
package galmevel.mplayer.player;

import android.content.Context;
import android.text.TextUtils;

public abstract class BasePlayer implements PlayerCallbacks, CompletionListener, PositionListener, ErrorListener, ProgressListener, StateListener {

	///////////////播放器基础配置///////////////////////////////////////////
	protected Channel channel;
	/**
	 * Types 1 and 2 set this to false, the same values as Dmplayer's LIVE_AUDIO and LIVE_H264VIDEO
	 * constants.
	 */
	protected boolean useListeners=true;
	private CompletionListener completionListener;
	private PositionListener positionListener;
	private ProgressListener progressListener;
	private ErrorListener errorListener;
	private StateListener stateListener;
	///////////////内部循环控制/////////////////////////////////////////////////
	protected volatile boolean seeking;
	protected volatile boolean running;
	
	public BasePlayer(Context context) {
	}

	public final void setChannel(Channel channel) {
		if (channel == null) {
			// A null channel only stops playback if it is running. The previously stored channel
			// is kept.
			if (isPlaying()) {
				stop();
			}
		} else {
			if (TextUtils.isEmpty(channel.getUrl()))
				throw new IllegalArgumentException("the channel's url can't be null");
			this.channel = channel;

			// Example: type 1 or 2 sets useListeners to false, and type 4 sets it back to true.
			switch (this.channel.getType()) {
			case 2:
			case 1: {
				this.useListeners = false;
				break;
			}
			default: {
				this.useListeners = true;
				break;
			}
			}
		}
	}

	public final void setCompletionListener(CompletionListener listener) {
		this.completionListener = listener;
	}

	public final void setPositionListener(PositionListener listener) {
		this.positionListener = listener;
	}

	public final void setErrorListener(ErrorListener listener) {
		this.errorListener = listener;
	}

	public final void setProgressListener(ProgressListener listener) {
		this.progressListener = listener;
	}

	public final void setStateListener(StateListener listener) {
		this.stateListener = listener;
	}

	public abstract void stop();

	@Override
	public final boolean onError(PlayerError error, String message) {
		return errorListener != null ? errorListener.onError(error, message) : false;
	}

	public abstract boolean isPlaying();

	@Override
	public final boolean onCompletion(int event) {
		return completionListener != null ? completionListener.onCompletion(event) : false;
	}

	@Override
	public final boolean onState(PlayerState state) {
		switch (state) {
		case INITIALING: {
			
			break;
		}
		case PLAYING: {
			
			break;
		}
		default:
			break;

		}
		// The cases above take no action, so every state, including INITIALING and PLAYING, is
		// passed to stateListener.
		return stateListener != null ? stateListener.onState(state) : false;
	}

	@Override
	public final boolean onProgress(int percent) {
		// While suppressed, the call reports true without touching the listener.
		if (this.useListeners) {
			return progressListener != null ? progressListener.onProgress(percent) : false;
		} else {
			return true;
		}

	}

	@Override
	public final boolean onPosition(int position) {

		if (this.useListeners) {
			return positionListener != null ? positionListener.onPosition(position) : false;
		} else {
			return true;
		}

	}

	/**
	 * Does not stop playback itself. VideoPlayer.reset calls stop before reaching this.
	 */
	public void reset() {
		channel = null;
		useListeners = true;
		
		running=false;
		seeking=false;
		
		completionListener = null;
		positionListener = null;
		progressListener = null;
		errorListener = null;
		stateListener = null;
	}

}
