/*
 * Single shared controller that drives an MPlayer and turns its callbacks into listener events.
 * setUrl or start2 creates the player on first use and runs native init, which leaves state at
 * INITIALING until the native side reports success. A start requested before then is recorded in
 * pendingStart and replayed by MPlayer once it reports initialization. State, duration, position
 * and progress are volatile fields written from native callbacks and read by callers, while lock
 * serializes the initialization, pause and stop paths; seek uses the handler to suppress progress
 * updates for one second.
 */
package com.example.mplayer;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import galmevel.config.AppConfig;
import galmevel.mplayer.player.PositionListener;
import galmevel.mplayer.player.ErrorListener;
import galmevel.mplayer.player.FrameListener;
import galmevel.mplayer.player.CompletionListener;
import galmevel.mplayer.player.PlayerCallbacks;
import galmevel.mplayer.player.PlayerError;
import galmevel.mplayer.player.PlayerState;
import galmevel.mplayer.player.ProgressListener;
import galmevel.mplayer.player.VideoSizeListener;
import galmevel.mplayer.player.StateListener;

import java.nio.ByteBuffer;

/**
 * 使用单例模式的播放控制类
 */
public class PlayController implements PlayerCallbacks {


	private static PlayController instance;
	private Object lock = new Object();
	private CompletionListener completionListener;
	private PositionListener positionListener;
	private ErrorListener errorListener;
	private ProgressListener progressListener;
	private FrameListener dataListener;
	private VideoSizeListener videoSizeListener;
	private StateListener stateListener;
	private volatile PlayerState state = PlayerState.IDLE;
	private volatile String url;
	private MPlayer player;
	private PlayControllerHandler handler;
	private Thread mainThread;
	private volatile int duration = -1;
	private volatile int position = -2;
	private volatile int progressPercent = 0;
	/**
	 * Set when a start is requested before the player is INITIALIZED; MPlayer checks it on status
	 * 1.
	 */
	volatile boolean pendingStart;
	volatile boolean seeking = false;

	private PlayController() {
	}

	/**
	 * 获取单例对象
	 * @return 单例对象
	 */
	public static PlayController getInstance() {
		// Double-checked creation, so concurrent first calls share one instance.
		if (instance == null) {
			synchronized (PlayController.class) {
				if (instance == null) {
					instance = new PlayController();
				}
			}
		}
		return instance;
	}

	/**
	 * 更新播放进度
	 */
	private void updateProgress(int per, boolean noticeState) {
		// While a seek's one-second window is open, every update is dropped, including the switch
		// from SEEKING to PLAYING.
		if (!seeking) {
			if (noticeState && state == PlayerState.SEEKING) {
				setState(PlayerState.PLAYING);
			}
			progressPercent = per;
			if (progressListener != null) {
				progressListener.onProgress(progressPercent);
			}
		}
	}

	/**
	 * 初始化播放器
	 */
	private void initPlayer() {
		if (AppConfig.debugController) Log.v("PlayController", "init()");
		// Set before init, so a later start2 or setUrl under the lock sees a state other than IDLE
		// and does not initialize again.
		state = PlayerState.INITIALING;
		if (handler == null)
			handler = new PlayControllerHandler(this);
		if (player == null) {
			player = new MPlayer(this);
		}
		if (mainThread == null)
			mainThread = Looper.getMainLooper().getThread();
		int rv;
		// An already initialized player counts as success. A failing native init reports
		// INITIAL_FAILED straight to the listener and returns the state to IDLE.
		if (!player.isInitialed()) {
			if (AppConfig.debugController) Log.v("PlayController", "init() player is't initialized");
			rv = player.nativeInit();
		} else {
			rv = 1;
		}
		if (rv != 1) {
			if (errorListener != null) {
				errorListener.onError(PlayerError.INITIAL_FAILED, "MPlayer initial failed");
			}
			setState(PlayerState.IDLE);
		}
	}

	/**
	 * 开始播放
	 * @param offsetTime 播放的起始时间
	 */
	public final void start2(int offsetTime) {
		if (AppConfig.debugController) Log.d("PlayController", "start()  state:" + state + "  position:" + offsetTime);
		synchronized (lock) {
			if (state == PlayerState.IDLE) {
				initPlayer();
			}
		}
		if (player == null) {
			throw new IllegalStateException("the Player is null");
		}
		if (TextUtils.isEmpty(url)) {
			handleError(PlayerError.NO_URL);
		} else {
			// Before initialization finishes, the start is only recorded. The replay through
			// play() always begins at offset 0, so offsetTime applies only when the player is
			// already INITIALIZED.
			if (state == PlayerState.IDLE || state == PlayerState.INITIALING || state == PlayerState.STOPPED) {
				pendingStart = true;
			} else if (state == PlayerState.INITIALIZED) {
				player.playUrl(url, offsetTime);
				pendingStart = false;
			} else if (state == PlayerState.PAUSED) {
				player.resume();
			}
		}
	}

	final void notifyVideoSize(int width, int height) {
		if (videoSizeListener != null) {
			videoSizeListener.onVideoSize(width, height);
		}
	}

	public final void setCompletionListener(CompletionListener listener) {
		completionListener = listener;
	}

	public final void setPositionListener(PositionListener listener) {
		positionListener = listener;
	}

	final void handleError(PlayerError error) {
		String error_str = "";
		// INITIAL_FAILED, FECTHING_URL_FAILED and MEDIA_EMPTY also stop the player. Other errors
		// are only reported, and those without a case here get an empty message.
		switch (error) {
			case INITIAL_FAILED:
				error_str = "Mplayer initial failed, have your set url yet?";
				stop();
				break;
			case NO_URL:
				error_str = "you must set a url first";
				break;
			case FECTHING_URL_FAILED:
				error_str = "can not get the media data, please check the network";
				stop();
				break;
			case NO_VIDEO:
				error_str = "the media is sound only";
				break;
			case NO_AUDIO:
				error_str = "the media dosen't contains a audio";
				break;
			case MEDIA_EMPTY:
				error_str = "there is nothing in the media stream";
				stop();
				break;
		}
		if (errorListener != null) {
			errorListener.onError(error, error_str);
		}
	}

	public final void setErrorListener(ErrorListener listener) {
		errorListener = listener;
	}

	public final void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	final void setState(PlayerState state2set) {
		// Repeating the current state is ignored, and so is INITIALIZED to STOPPED, so a stop
		// right after initialization leaves the player ready to play.
		if (state != state2set && !(state == PlayerState.INITIALIZED && state2set == PlayerState.STOPPED)) {
			if (AppConfig.debugController)
				Log.d("PlayController", "new status:" + state2set);
			state = state2set;
			if (stateListener != null) {
				stateListener.onState(state);
			}
		}
	}

	public final void setStateListener(StateListener listener) {
		stateListener = listener;
	}

	public final void setVideoSizeListener(VideoSizeListener listener) {
		videoSizeListener = listener;
	}

	public final void setDataListener(FrameListener listener) {
		dataListener = listener;
	}

	public final void setUrl(String urlStr) {
		url = urlStr;
		synchronized (lock) {
			if (state == PlayerState.IDLE) {
				initPlayer();
			}
		}
	}

	final void onVideoData(ByteBuffer buffer) {
		if (dataListener != null) {
			dataListener.onFrame(buffer);
		}
	}

	/**
	 * 开始播放
	 */
	public final void play() {
		start2(0);
	}

	/**
	 * 设置视频时长
	 */
	final void setDuration(int i) {
		duration = i;
	}

	public final void pause() {
		synchronized (lock) {
			if (state == PlayerState.PLAYING) {
				player.pause();
			}
		}
	}

	/**
	 * Time Update，时间更新
	 */
	final void onTimeUpdate(int cur) {
		if (positionListener != null) {
			positionListener.onPosition(cur);
		}

		position = cur;
		// A zero duration skips the percentage and completion checks. Example: position 30 of
		// duration 120 gives (30 / 120) * 100 = 25.
		if (duration != 0) {
			progressPercent = (int) ((double) position / (double) duration * 100);
			updateProgress(progressPercent, true);
		}
		// Completion is detected only when the reported time equals the duration exactly; it sets
		// STOPPED and reports 100.
		if (duration != 0 && position == duration) {
			setState(PlayerState.STOPPED);
			if (completionListener != null) {
				completionListener.onCompletion(100);
			}
		}
	}

	public final void stop() {
		synchronized (lock) {
			if (player != null) {
				player.stop();
				setState(PlayerState.STOPPED);
			}
		}
	}

	public final void seek(final int per) {
		// Seeking is accepted only for a percentage from 0 to 100 while PLAYING; other calls
		// return silently.
		if (per > 100 || per < 0) {
			return;
		}
		if (!isPlaying()) {
			return;
		}
		// This must come before setting seeking. Otherwise updateProgress would drop this update.
		updateProgress(per, false);
		seeking = true;
		// the handler clears the seeking flag after a second
		handler.sendEmptyMessageDelayed(10, 1000L);

		setState(PlayerState.SEEKING);
		player.seekToPosition(per);
	}

	public final void release() {
		// Only the native player is stopped, and the listeners, url and progress are cleared. The
		// state, duration, position and MPlayer instance stay as they are.
		if (player != null)
			player.stop();
		pendingStart = false;
		completionListener = null;
		positionListener = null;
		errorListener = null;
		progressListener = null;
		dataListener = null;
		videoSizeListener = null;
		stateListener = null;
		url = null;
		progressPercent = 0;
	}

	public final int getDuration() {
		return duration;
	}

	public final int getPosition() {
		return position;
	}

	public final boolean isPlaying() {
		return state == PlayerState.PLAYING;
	}
}
