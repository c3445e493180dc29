/*
 * Drives the PlayController engine for a BasePlayer and keeps the screen on while playing. The
 * constructor points the engine's video-size and data callbacks at the surface view, and its other
 * callbacks at this object, which BasePlayer relays onward. startAt hands the channel's url to the
 * engine and acquires the wake lock, and stop releases the lock. reset stops, releases the engine
 * and drops all references, after which startAt, pause, seekTo and stop do nothing and isPlaying
 * returns false.
 */
package galmevel.mplayer.player;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.example.mplayer.PlayController;

import galmevel.mplayer.controller.VideoSurfaceView;

public final class VideoPlayer extends BasePlayer {

	private VideoSurfaceView surfaceView;
	private PlayController engine = PlayController.getInstance();
	private PowerManager.WakeLock wakeLock;

	public VideoPlayer(VideoSurfaceView surfaceView) {
		super(surfaceView.getContext());
		if (surfaceView == null)
			throw new IllegalArgumentException("VideoSurfaceView can not be null");
		this.surfaceView = surfaceView;
		///////////////////////////////////////////////////////////////		
		engine.setVideoSizeListener(surfaceView);
		engine.setDataListener(surfaceView);
		///////////////////////////////////////////////////////////////		
		engine.setProgressListener(this);
		engine.setErrorListener(this);
		engine.setPositionListener(this);
		engine.setCompletionListener(this);
		engine.setStateListener(this);
		///////////////////////////////////////////////////////////////	
		this.wakeLock = ((PowerManager) this.surfaceView.getContext().getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, VideoPlayer.class.getSimpleName());
		// startAt acquires it on every start and stop releases it once, so it is not counted.
		this.wakeLock.setReferenceCounted(false);
	}

	@Override
	public final void stop() {
		if (this.engine != null) {
			this.engine.stop();
		}
		// Releases only a held lock. Any RuntimeException from release is logged rather than
		// thrown.
		if (this.wakeLock != null && wakeLock.isHeld()) {
			try {
				wakeLock.release();
			} catch (RuntimeException e) {
				Log.w(VideoPlayer.class.getSimpleName(), "wake lock has already unlocked  " + e.toString());
			}
		}
	}

	public final void setVideoMode(VideoMode mode) {
		this.surfaceView.setVideoMode(mode);
	}

	@Override
	public final boolean isPlaying() {
		return this.engine == null ? false : this.engine.isPlaying();
	}

	@Override
	public final void reset() {
		stop();
		if (this.engine != null)
			this.engine.release();
		if (wakeLock != null) {
			try {
				wakeLock.release();
			} catch (RuntimeException e) {
				Log.w(VideoPlayer.class.getSimpleName(), "wake lock has already unlocked  " + e.toString());
			} finally {
				wakeLock = null;
			}
		}
		// With engine null, the guarded methods above become no-ops.
		this.engine = null;
		this.surfaceView = null;
		super.reset();
	}

	public final void pause() {
		if (this.engine != null) {
			this.engine.pause();
		}
	}

	public final void startAt(int position) {
		// Returns silently when there is no engine, no channel or no url.
		if (engine == null || channel == null || TextUtils.isEmpty(channel.getUrl()))
			return;
		this.engine.setUrl(channel.getUrl());
		// start2 receives the start position, and the wake lock is taken once the engine has been
		// started.
		this.engine.start2(position);
		this.wakeLock.acquire();
	}

	public final int getPosition() {
		// Returns -1 when the channel type suppresses listeners (types 1 and 2) or the engine is
		// gone. getDuration returns -2 in the same cases.
		return (this.useListeners && this.engine != null) ? this.engine.getPosition() : -1;//TODO -1 invalid int value
	}

	public final void seekTo(int progress) {
		// Seeking is ignored for channel types 1 and 2 and after reset.
		if (this.useListeners && engine != null) {
			this.engine.seek(progress);
		}
	}

	public final int getDuration() {
		return (this.useListeners && engine != null) ? this.engine.getDuration() : -2;//TODO -2 invalid int value
	}

	public final VideoMode getVideoMode() {
		return this.surfaceView.getVideoMode();
	}
}
