/*
 * Plays a Channel either as video, drawn on this SurfaceView by an AbstractMediaPlayer, or as
 * audio through a bound AudioService reached via IAudio. play() stores the channel and calls
 * startPlayback, which routes by toAudioType. The video path goes through preparePlayer, which
 * polls every 300 ms until the surface exists and the status is UNPREPARED, then hands off to
 * PrepareDataSourceTask: it sets the data source on a background thread, then attaches the
 * display, wires listeners and starts on the UI thread. Player callbacks and audio-service
 * messages (through mClientMessenger into MessageHandler) move mStatus between the five status
 * values and are passed on to the caller's listeners. A switch to a different channel stops first
 * and restarts from StopPlaybackTask or message 5, guided by mIsSwitchChannel, and setPlayerType
 * must run before the surface is created.
 */
package galmevel.media;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import galmevel.DPlayer.DPlayer;
import galmevel.base.Channel;
import galmevel.mobile.Dmplayer;
import galmevel.out.AbstractMediaPlayer;
import galmevel.out.DefaultMediaPlayer;
import galmevel.out.IAudio;

/**
 * The view is its own listener for every player callback: PrepareDataSourceTask registers it on
 * the player, and each callback is forwarded to the matching On...Listener set by the caller.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback, GalmevelMediaPlayer,
		AbstractMediaPlayer.PendingBeginListener, AbstractMediaPlayer.BufferingUpdateListener,
		AbstractMediaPlayer.CompletionListener, AbstractMediaPlayer.PendingEndListener,
		AbstractMediaPlayer.ErrorListener, AbstractMediaPlayer.PreparedListener,
		AbstractMediaPlayer.VideoSizeChangedListener {

	/**
	 * mPlayerType starts at -1, which is neither value, so surfaceCreated throws until
	 * setPlayerType has been called.
	 */
	public static final int PLAYER_GALMEVEL = 1;
	public static final int PLAYER_DEFAULT = 2;

	/**
	 * Values of mStatus; the code only compares them for equality, never by order.
	 */
	public static final int UNPREPARED = 0;
	public static final int LOADING = 1;
	public static final int PREPARED = 9;
	public static final int PLAYING = 10;
	public static final int RELEASING = 11;

	public static final int STATUE_NOSCREEN = 1;
	public static final int STATUE_AUDIOFAILED = 2;
	public static final int STATUE_SAMECHANNEL = 3;
	public static final int STATUE_SWITCHCHANEL = 4;
	public static final int STATUE_NORMAL = 0;

	public static final int ECODE_UNKNOWN = -1;
	public static final int ECODE_NO_URL = 1;

	/**
	 * Size hint passed to getDefaultSize in onMeasure; set by setViewSize and, on a player size
	 * change, to the player's video size.
	 */
	private int mViewWidth;
	private int mViewHeight;
	private int mScreenMode;

	/**
	 * Frame size used for the aspect ratio in onMeasure; while either is zero the view keeps its
	 * default measured size.
	 */
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Read and written through the synchronized helpers below, because StopPlaybackTask changes it
	 * on a background thread while the UI thread reads it.
	 */
	private int mStatus = UNPREPARED;

	private SurfaceHolder mSurfaceHolder;
	private AbstractMediaPlayer mMediaPlayer = null;
	private Dmplayer mMediaPlayerClient = null;
	private int mPlayerType = -1;

	private boolean mSurfaceReady;
	private boolean mStartWhenPrepared;
	private int mSeekWhenPrepared;
	/**
	 * Last percentage reported by onBufferingUpdate; reset to 0 by preparePlayer and returned by
	 * getBufferPercentage.
	 */
	private int mBufferPercent;

	private OnPreparedListener mOnPreparedListener;
	private OnBeginPendingListener mOnBeginPendingListener;
	private OnEndPendingListener mOnEndPendingListener;
	private OnCompletionListener mOnCompletionListener;
	private OnErrorListener mOnErrorListener;
	private OnBufferListener mOnBufferListener;

	private Channel mChannel;
	private AudioServiceConnection mAudioServiceConnection;
	private Intent mAudioIntent;
	private IAudio mService;
	/**
	 * Static, so shared by every VideoView: the channel last sent to the audio service, with id -1
	 * and its URL cut at the first '?', which isPlayingBackgroundAudio compares against to avoid
	 * restarting the same stream.
	 */
	private static Channel mBgPlayingAuidoChannel;
	private StatusResetTask mStatusResetTask;
	/**
	 * Set by play when a different channel is requested during playback; cleared and acted on by
	 * StopPlaybackTask or MessageHandler case 5, which then call startPlayback.
	 */
	private boolean mIsSwitchChannel = false;
	/**
	 * Handed to AudioService in onServiceConnected so the service can post messages into
	 * MessageHandler; the Handler is bound to the Looper of the thread that constructs this view.
	 */
	private Messenger mClientMessenger = new Messenger(new MessageHandler());

	public VideoView(Context context) {
		super(context);
		init();
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setOnBeginPendingListener(OnBeginPendingListener l) {
		mOnBeginPendingListener = l;
	}

	public void setOnEndPendingListener(OnEndPendingListener l) {
		mOnEndPendingListener = l;
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnBufferListener(OnBufferListener l) {
		mOnBufferListener = l;
	}

	public interface OnPreparedListener {
		void onPrepared(VideoView v);
	}

	public interface OnBeginPendingListener {
		void onBeginPending(VideoView v);
	}

	public interface OnEndPendingListener {
		void onEndPending(VideoView v);
	}

	public interface OnCompletionListener {
		void onCompletion(VideoView v);
	}

	public interface OnErrorListener {
		boolean onError(VideoView v, int category, int code);
	}

	public interface OnBufferListener {
		void onBuffer(VideoView v, int percentage);
	}

	/**
	 * Unlike switchScreen, accepts any value without checking it and does not request a new
	 * layout.
	 */
	public void setScreenMode(int mode) {
		mScreenMode = mode;
	}

	@Override
	public int getScreenMode() {
		return mScreenMode;
	}

	/**
	 * sets the size of the video.
	 * 
	 * @param width
	 *            - video frame's width.
	 * @param height
	 *            - video frame's height.
	 */
	public void setSize(int width, int height) {
		// Zero or negative sizes are ignored, so the last valid size stays in use.
		if (width > 0 && height > 0) {
			mVideoWidth = width;
			mVideoHeight = height;
			requestLayout();
		}
	}

	/**
	 * sets the size of the view.
	 * 
	 * @param width
	 *            - view's width.
	 * @param height
	 *            - view's height.
	 */
	public void setViewSize(int width, int height) {
		if (width > 0 && height > 0) {
			mViewWidth = width;
			mViewHeight = height;
			requestLayout();
		}
	}

	/**
	 * @param mode
	 *            - id for the screen mode, from 1 to 4.
	 * @return <tt>true</tt> if the mode is valid and applied.
	 */
	@Override
	public boolean switchScreen(int mode) {
		boolean ok = false;
		// Any other value leaves the mode unchanged and returns false.
		if (mode == SCREEN_ORIGINAL || mode == SCREEN_INC_IN || mode == SCREEN_INC_OUT || mode == SCREEN_FULL) {
			mScreenMode = mode;
			requestLayout();
			ok = true;
		}
		return ok;
	}

	@Override
	public void play(Channel channel) {
		// When already playing the same URL nothing restarts; a prepared callback is posted so the
		// caller's OnPreparedListener fires again. mChannel is non-null here because isPlaying is
		// false without a channel.
		if (isPlaying()) {
			if (channel.channelUrl.url != null && mChannel.channelUrl.url != null
					&& channel.channelUrl.url.equals(mChannel.channelUrl.url)) {
				post(new Runnable() {
					@Override
					public final void run() {
						VideoView.this.onPrepared(mMediaPlayer);
					}
				});
				return;
			}
			// A different channel: the stop path sees this flag and restarts with the new channel
			// once the old stream is released.
			mIsSwitchChannel = true;
		}

		if (mChannel == null) {
			mChannel = new Channel();
		}
		mChannel.lightWeightCopy(channel);
		// During a switch the start is deferred; StopPlaybackTask or message 5 from the audio
		// service calls startPlayback after the old stream is down.
		if (mIsSwitchChannel) {
			stopPlayback();
		} else {
			startPlayback();
		}
	}
	
	@Override
	public Channel getChannel() {
		// Reports no channel while unprepared even if mChannel is still set.
		if (isStatus(UNPREPARED) || mChannel == null) {
			return null;
		}
		return mChannel;
	}

	private boolean startPlayback() {
		boolean ok = false;
		// Does nothing while something is already playing. A 0% buffering update is posted first
		// so listeners see buffering start before any real report.
		if (!isPlaying() && mChannel != null) {
			final int percentage = 0;
			post(new Runnable() {
				@Override
				public final void run() {
					onBufferingUpdate(mMediaPlayer, percentage);
				}
			});
			// The same mapped code is later passed to playAudio, so the audio service receives
			// this code rather than the raw channel type.
			int channelAudioType = toAudioType(mChannel);
			switch (channelAudioType) {
			// audio channels
			case 1:
			case 3:
				// First audio play: the service is started and bound, and the actual playAudio
				// call waits for onServiceConnected once binding completes.
				if (mService == null) {
					if (mAudioIntent == null) {
						mAudioIntent = new Intent(getContext(), AudioService.class);
					}

					if (mAudioServiceConnection == null) {
						mAudioServiceConnection = new AudioServiceConnection();
					}
					getContext().startService(mAudioIntent);
					getContext().bindService(mAudioIntent, mAudioServiceConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					try {
						// Service already bound: if it is already playing this channel's stream,
						// report prepared instead of restarting it.
						if (isPlayingBackgroundAudio()) {
							onPrepared(mMediaPlayer);
						} else {
							mService.playAudio(mChannel.channelUrl.url, channelAudioType);
							// The record keeps the URL up to the first '?', so "stream?t=1" is
							// stored as "stream" and a later URL with different query parameters
							// still matches.
							int index = mChannel.channelUrl.url.indexOf('?');
							if (mBgPlayingAuidoChannel == null) {
								mBgPlayingAuidoChannel = new Channel();
							}
							mBgPlayingAuidoChannel.lightWeightCopy(mChannel);
							mBgPlayingAuidoChannel.id = -1;
							if (index < 0) {
								mBgPlayingAuidoChannel.channelUrl.url = mChannel.channelUrl.url;
							} else {
								mBgPlayingAuidoChannel.channelUrl.url = mChannel.channelUrl.url.substring(0, index);
							}
						}
					} catch (RemoteException e) {
						e.printStackTrace();
						// A failed remote call returns false and leaves the background record
						// unchanged.
						return ok;
					}
				}
				ok = true;
				break;
			// video channels
			case 2:
			case 4:
			case 5:
				setVisibility(View.VISIBLE);
				preparePlayer();
				ok = true;
				break;
			default:
				// An unrecognised type drops the channel, so isPlaying and getChannel report
				// nothing; the method still returns true.
				mChannel = null;
				ok = true;
				break;
			}
		}
		return ok;
	}

	private void preparePlayer() {
		// Polls every 300 ms, with no limit, until surfaceCreated has set mSurfaceReady and any
		// earlier player has been released back to UNPREPARED.
		if (!mSurfaceReady || !isStatus(UNPREPARED)) {
			postDelayed(new Runnable() {
				@Override
				public final void run() {
					preparePlayer();
				}
			}, 300);
			return;
		}
		setStatus(LOADING);
		mStartWhenPrepared = false;
		try {
			// interrupt the mediaplayer if it's playing
			mBufferPercent = 0;
			// An existing player is reset and reused; this includes one created early by
			// setPlayerType.
			if (mMediaPlayer != null) {
				mMediaPlayer.reset();
			} else {
				mMediaPlayer = mPlayerType == PLAYER_GALMEVEL ? DPlayer.newInstance()
						: DefaultMediaPlayer.newInstance();
			}
		} catch (Throwable ex) {
			// If creation threw, mMediaPlayer stays null and the check below ends preparation.
			android.util.Log.e("VideoView", "Exception in media prep", ex);
		}

		if (mMediaPlayer == null) {
			return;
		}

		// A DPlayer draws into a normal surface; other players need a push-buffers surface.
		if (mMediaPlayer.isDPlayer()) {
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		} else {
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		String url = mChannel.channelUrl.url;
		// Re-checked because StopPlaybackTask may have changed the status on its background
		// thread; in that case preparation is abandoned and everything is released.
		if (isStatus(LOADING)) {
			new PrepareDataSourceTask().execute(url);
		} else {
			releaseResources();
		}
	}

	@Override
	public boolean isPlaying() {
		boolean playing = false;
		if (mChannel != null) {
			// For video any status other than UNPREPARED counts as playing, including LOADING and
			// RELEASING; live audio asks the service; every other channel type reports false.
			if (mChannel.type == Channel.TYPE_LIVE_VIDEO || mChannel.type == Channel.TYPE_VOD_VIDEO) {
				playing = !isStatus(UNPREPARED);
			} else if (mChannel.type == Channel.TYPE_LIVE_AUDIO) {
				try {
					if (mService != null) {
						playing = mService.isPlaying();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		return playing;
	}

	@Override
	public void pause() {
		// Only VOD video and live audio can pause; live video is ignored. mChannel is dereferenced
		// without a null check, so a channel must be set.
		if (mChannel.type == Channel.TYPE_VOD_VIDEO && mMediaPlayer != null) {
			mMediaPlayer.pause();
		} else if (mChannel.type == Channel.TYPE_LIVE_AUDIO && mService != null) {
			try {
				mService.pause();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void seekTo(int msec) {
		// Same rule as pause: a channel must be set before seeking.
		if ((mChannel.type == Channel.TYPE_LIVE_VIDEO || mChannel.type == Channel.TYPE_VOD_VIDEO)
				&& mMediaPlayer != null) {
			mMediaPlayer.seekTo(msec);
		} else if (mChannel.type == Channel.TYPE_LIVE_AUDIO && mService != null) {
			try {
				mService.seekTo(msec);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void start() {
		if (mChannel == null) {
			return;
		}
		if (mChannel.type == Channel.TYPE_LIVE_VIDEO || mChannel.type == Channel.TYPE_VOD_VIDEO) {
			if (mMediaPlayer != null) {
				// Before preparation finishes, the request is only recorded in mStartWhenPrepared.
				if (isStatus(PREPARED) || isStatus(PLAYING)) {
					setStatus(PLAYING);
					mMediaPlayer.start();
					mStartWhenPrepared = false;
				} else {
					mStartWhenPrepared = true;
				}
			}
		} else if (mChannel.type == Channel.TYPE_LIVE_AUDIO && mService != null) {
			try {
				mService.start();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getDuration() {
		// Returns -1 with no channel, and 0 when no matching player or service exists or the
		// remote call fails.
		int result = 0;
		if (mChannel == null) {
			result = -1;
		} else if ((mChannel.type == Channel.TYPE_LIVE_VIDEO || mChannel.type == Channel.TYPE_VOD_VIDEO)
				&& mMediaPlayer != null) {
			result = mMediaPlayer.getDuration();
		} else if (mChannel.type == Channel.TYPE_LIVE_AUDIO && mService != null) {
			try {
				result = mService.getDuration();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public int getCurrentPosition() {
		// Same fallbacks as getDuration: -1 with no channel, otherwise 0 when nothing can answer.
		int result = 0;
		if (mChannel == null) {
			result = -1;
		} else if ((mChannel.type == Channel.TYPE_LIVE_VIDEO || mChannel.type == Channel.TYPE_VOD_VIDEO)
				&& mMediaPlayer != null) {
			result = mMediaPlayer.getCurrentPosition();
		} else if (mChannel.type == Channel.TYPE_LIVE_AUDIO && mService != null) {
			try {
				result = mService.getCurrentPosition();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private synchronized boolean isStatus(int status) {
		return mStatus == status;
	}

	private synchronized void setStatus(int status) {
		mStatus = status;
	}

	public synchronized int getStatus() {
		return mStatus;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize uses the hint only for an UNSPECIFIED spec; otherwise it takes the size
		// the parent offers.
		int width = getDefaultSize(mViewWidth, widthMeasureSpec);
		int height = getDefaultSize(mViewHeight, heightMeasureSpec);
		if (mVideoWidth != 0 && mVideoHeight != 0) {
			switch (mScreenMode) {
			// original size, limited by the view
			case SCREEN_ORIGINAL:
				// Each side shrinks to the video independently: a 320x240 video in a 1280x720 view
				// measures 320x240, while a 1920x240 one measures 1280x240.
				if (mVideoWidth <= width) {
					width = mVideoWidth;
				}
				if (mVideoHeight <= height) {
					height = mVideoHeight;
				}
				break;
			// full view
			case SCREEN_FULL:
				break;
			// fill the view keeping the aspect ratio
			case SCREEN_INC_OUT:
				// Cover the view: video 1600x900 in a 1000x1000 view compares 1600000 <= 900000,
				// which is false, so the width becomes 1600*1000/900 = 1777 and the height stays
				// 1000.
				if (mVideoWidth * height <= mVideoHeight * width) {
					height = mVideoHeight * width / mVideoWidth;
				} else {
					width = mVideoWidth * height / mVideoHeight;
				}
				break;
			// fit inside the view keeping the aspect ratio
			default:
				// Fit inside: the same 1600x900 video in 1000x1000 gives 1600000 > 900000, so the
				// height becomes 900*1000/1600 = 562, measuring 1000x562.
				if (mVideoWidth * height > mVideoHeight * width) {
					height = mVideoHeight * width / mVideoWidth;
				} else {
					width = mVideoWidth * height / mVideoHeight;
				}
				break;
			}
		}
		setMeasuredDimension(width, height);
	}

	private void init() {
		mScreenMode = SCREEN_INC_IN;

		mVideoWidth = 0;
		mVideoHeight = 0;
		mSurfaceHolder = getHolder();
		// Registering the callback is what makes surfaceCreated and surfaceDestroyed reach this
		// view.
		mSurfaceHolder.addCallback(this);
	}

	/**
	 * Sets the player to be used. the <code> type </code> is introduced to
	 * distinguish the player types as below <br>
	 * <p>
	 * {@link #PLAYER_GALMEVEL} {@link #PLAYER_DEFAULT}
	 * 
	 * @param type
	 *            - the player type. The <code>type</code> should be any of
	 *            below. <br>
	 *            <p>
	 *            {@link #PLAYER_GALMEVEL} {@link #PLAYER_DEFAULT}
	 */
	public void setPlayerType(int type) {
		// Must run before the surface is created. A GALMEVEL request falls back to PLAYER_DEFAULT
		// and discards the player when createPlayer does not return a DPlayer; any other value
		// throws.
		mPlayerType = type;

		if (mPlayerType == PLAYER_GALMEVEL) {
			mMediaPlayer = AbstractMediaPlayer.createPlayer(getContext());
			if (mMediaPlayer.isDPlayer()) {
				mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			} else {
				mPlayerType = PLAYER_DEFAULT;
				mMediaPlayer = null;
				mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
		} else if (mPlayerType == PLAYER_DEFAULT) {
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		} else {
			throw new IllegalArgumentException("type is invalid. only PLAYER_GALMEVEL and PLAYER_DEFAULT is allowed.");
		}
	}

	public int getPlayerType() {
		return mPlayerType;
	}

	/**
	 * stops the playback.
	 */
	@Override
	public void stopPlayback() {
		// Does nothing when not playing. Background audio is stopped through the service,
		// otherwise the media player is torn down; both run off the UI thread in an AsyncTask.
		if (isPlaying()) {
			if (isBackgroundAudioPlaying()) {
				new StopAudioTask().execute();
			} else {
				new StopPlaybackTask().execute();
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Lets preparePlayer's polling proceed; throws when setPlayerType was never called.
		mSurfaceReady = true;
		if (mPlayerType != PLAYER_GALMEVEL && mPlayerType != PLAYER_DEFAULT) {
			throw new IllegalStateException("player type is unknown .you should invoke setPlayerType() to set it explicitly.");
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releasing happens before deleteSurface, so the player is stopped before its surface goes
		// away.
		releaseResources();
		if (mMediaPlayer != null) {
			mMediaPlayer.deleteSurface();
		}
	}

	private void releaseResources() {
		// Must come first: isPlaying and StopAudioTask read mService and mChannel, and clearing
		// them beforehand would make the stop a no-op.
		stopPlayback();

		if (mAudioServiceConnection != null) {
			getContext().unbindService(mAudioServiceConnection);
			mAudioServiceConnection = null;
		}

		this.mService = null;
		mAudioIntent = null;
		mAudioServiceConnection = null;
		mChannel = null;
		// Clears the shared static record for every instance, so the next audio play always calls
		// playAudio.
		mBgPlayingAuidoChannel = null;
	}

	@Override
	public void onVideoSizeChangedListener(AbstractMediaPlayer mp, int width, int height) {
		// The player's size becomes the view hint; a DPlayer fixes the surface buffer to the
		// reported size, while other players update the aspect size and request a layout.
		this.mViewWidth = mp.getVideoWidth();
		this.mViewHeight = mp.getVideoHeight();

		if (mMediaPlayer.isDPlayer()) {
			mSurfaceHolder.setFixedSize(width, height);
		} else {
			this.setSize(mViewWidth, mViewHeight);
		}
	}

	@Override
	public void onPrepared(AbstractMediaPlayer mp) {
		// Acts only in LOADING or PLAYING. PREPARED is held only while a listener is being called,
		// then the status becomes PLAYING; a DPlayer was already started in PrepareDataSourceTask,
		// so only other players start here.
		if (isStatus(LOADING) || isStatus(PLAYING)) {
			if (mOnPreparedListener != null) {
				setStatus(PREPARED);
				mOnPreparedListener.onPrepared(this);
			}

			setStatus(PLAYING);
			if (!mMediaPlayer.isDPlayer()) {
				mMediaPlayer.start();
			}
		}
	}

	@Override
	public boolean onError(AbstractMediaPlayer mp, int category, int code) {
		// Returns true whenever a listener is set, whatever the listener itself returns.
		if (mOnErrorListener != null) {
			mOnErrorListener.onError(this, category, code);
			return true;
		}
		return false;
	}

	@Override
	public void onCompletion(AbstractMediaPlayer mp) {
		if (mOnCompletionListener != null) {
			mOnCompletionListener.onCompletion(this);
		}
	}

	@Override
	public void onBufferingUpdate(AbstractMediaPlayer mp, int percent) {
		mBufferPercent = percent;
		if (mOnBufferListener != null) {
			mOnBufferListener.onBuffer(this, percent);
		}

		// For a DPlayer each report of 95% or more counts as prepared: 94 does nothing, 95 calls
		// onPrepared.
		if (mMediaPlayer != null && mMediaPlayer.isDPlayer()) {
			if(percent>=95){
			onPrepared(mp);
			}
		}
	}

	@Override
	public void onEndPending(AbstractMediaPlayer mp) {
		if (mOnEndPendingListener != null) {
			mOnEndPendingListener.onEndPending(this);
		}
	}

	@Override
	public void onBeginPending(AbstractMediaPlayer mp) {
		if (mOnBeginPendingListener != null) {
			mOnBeginPendingListener.onBeginPending(this);
		}
	}

	class AudioServiceConnection implements ServiceConnection {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// With mService null, the audio branches of isPlaying, pause, seekTo and start do
			// nothing.
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The LocalBinder cast requires the service to run in this process. The messenger is
			// set before playAudio so the service's replies reach MessageHandler.
			mService = IAudio.AudioBinder.asInterface(binder);
			try {
				if (mService != null) {
					if (isPlayingBackgroundAudio()) {
						onPrepared(mMediaPlayer);
					} else if (mChannel != null) {
						AudioService service = ((AudioService.LocalBinder) binder).getService();
						service.setClientMessenger(mClientMessenger);
						mService.playAudio(mChannel.channelUrl.url, toAudioType(mChannel));
						int index = mChannel.channelUrl.url.indexOf('?');

						if (mBgPlayingAuidoChannel == null) {
							mBgPlayingAuidoChannel = new Channel();
						}
						mBgPlayingAuidoChannel.lightWeightCopy(mChannel);
						mBgPlayingAuidoChannel.id = -1;
						if (index < 0) {
							mBgPlayingAuidoChannel.channelUrl.url = mChannel.channelUrl.url;
						} else {
							mBgPlayingAuidoChannel.channelUrl.url = mChannel.channelUrl.url.substring(0, index);
						}
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	public final class PrepareDataSourceTask extends AsyncTask<String, Void, Void> {
		@SuppressWarnings("unchecked")
		@Override
		protected Void doInBackground(String... params) {
			// Runs on a background thread; a nonzero result is reported as category 400 to the
			// error listener on that same thread.
			if (mMediaPlayer != null) {
				String path = params[0];
				int r = mMediaPlayer.setDataSource(path);
				if (r != 0 && mOnErrorListener != null) {
					mOnErrorListener.onError(VideoView.this, 400, r);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread; StopPlaybackTask may have released and cleared the player
			// meanwhile, in which case everything is released.
			if (mMediaPlayer == null) {
				releaseResources();
				return;
			}

			super.onPostExecute(result);
			if (isStatus(LOADING)) {
				if (mMediaPlayer == null)
					return;
				try {
					int r = mMediaPlayer.setDisplay(mSurfaceHolder);
					if (r != 0 && mOnErrorListener != null) {
						mOnErrorListener.onError(VideoView.this, 400, r);
					} else {
						if (mMediaPlayer.isDPlayer()) {
							mVideoWidth = mMediaPlayer.getVideoWidth();
							mVideoHeight = mMediaPlayer.getVideoHeight();
							// round the width up to a multiple of 32
							if (mVideoWidth % 32 != 0) {
								mVideoWidth = mVideoWidth + (32 - mVideoWidth % 32);
							}
							mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
							setViewSize(mVideoWidth, mVideoHeight);
							setSize(mVideoWidth, mVideoHeight);
						}
						// Listeners are attached after prepare2 and before start or prepareAsync,
						// so the start callbacks reach this view.
						mMediaPlayer.prepare2();
						mMediaPlayer.setOnPreparedListener(VideoView.this);
						mMediaPlayer.setOnCompletionListener(VideoView.this);
						mMediaPlayer.setOnVideoSizeChangedListener(VideoView.this);
						mMediaPlayer.setOnBufferingUpdateListener(VideoView.this);
						mMediaPlayer.setOnErrorListener(VideoView.this);
						mMediaPlayer.setOnEndPendingListener(VideoView.this);
						mMediaPlayer.setOnBeginPendingListener(VideoView.this);

						// A DPlayer starts at once and reports readiness through buffering
						// updates; other players prepare asynchronously and are started in
						// onPrepared.
						if (isStatus(LOADING) && mMediaPlayer != null) {
							setStatus(PLAYING);
							if (mMediaPlayer.isDPlayer()) {
								mMediaPlayer.start();
							} else {
								mMediaPlayer.prepareAsync();
							}
						} else {
							releaseResources();
						}
					}
				} catch (Throwable ex) {
					android.util.Log.e("VideoView", "Exception in set player", ex);
				}
			} else {
				releaseResources();
			}
		}
	}

	final class StopPlaybackTask extends AsyncTask<Void, Void, Void> {
		@SuppressWarnings("unchecked")
		@Override
		protected Void doInBackground(Void... params) {
			// A stop already in progress or already finished is not repeated, so two quick stops
			// cannot release twice.
			if (isStatus(RELEASING) || isStatus(UNPREPARED)) {
				return null;
			}

			setStatus(RELEASING);

			if (mStatusResetTask == null) {
				mStatusResetTask = new StatusResetTask();
			}
			// If release hangs for 4500 ms, StatusResetTask forces UNPREPARED so preparePlayer's
			// polling can continue; it is removed once release finishes normally.
			postDelayed(mStatusResetTask, 4500);

			if (mMediaPlayerClient != null) {
				mMediaPlayerClient.cancel();
			}

			if (mMediaPlayer != null) {
				try {
					// pause can throw in some player states; catching it lets release still run.
					mMediaPlayer.pause();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			if (mMediaPlayerClient != null) {
				mMediaPlayerClient.release();
				mMediaPlayerClient = null;
			}
			removeCallbacks(mStatusResetTask);
			setStatus(UNPREPARED);
			// Second half of a channel switch started by play(). The new channel was copied into
			// mChannel before the stop began. startPlayback works on the view, so it runs on the UI
			// thread.
			if (mIsSwitchChannel) {
				mIsSwitchChannel = false;
				post(new Runnable() {
					@Override
					public final void run() {
						startPlayback();
					}
				});
			}
			return null;
		}
	}

	final class StopAudioTask extends AsyncTask<Void, Void, Void> {
		// Taken when the task is made: releaseResources clears mService before the task runs.
		private final IAudio service = mService;

		@Override
		protected Void doInBackground(Void... params) {
			// Does nothing when no service was bound when the task was created.
			if (service != null) {
				try {
					service.stop();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}

	final class StatusResetTask implements Runnable {
		@Override
		public final void run() {
			setStatus(UNPREPARED);
		}
	}

	/**
	 * Type 0 maps to 4, type 1 to 2, type 2 to 1, and every other type to 0, which startPlayback's
	 * default branch treats as unplayable.
	 */
	private static final int toAudioType(Channel channel) {
		int type = channel.type;
		int audioType = 0;
		if (type == 0) {
			audioType = 4;
		} else if (type != 1) {
			if (type == 2) {
				audioType = 1;
			}
		} else {
			audioType = 2;
		}
		return audioType;
	}

	/**
	 * Receives the audio service's messages: 1 reports prepared, 3 carries a buffer percentage in
	 * arg1, 2 and 4 stop the audio, and 5 finishes a pending channel switch.
	 */
	@SuppressLint("HandlerLeak")
	class MessageHandler extends Handler {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				onPrepared(mMediaPlayer);
				break;
			case 2:
				new StopAudioTask().execute();
				break;
			case 3:
				int percent = msg.arg1;
				onBufferingUpdate(mMediaPlayer, percent);
				break;
			case 4:
				new StopAudioTask().execute();
				break;
			// the audio stream has been released
			case 5:
				// Runs startPlayback directly on this Handler's thread, since the old audio stream
				// is already released.
				if (mIsSwitchChannel) {
					mIsSwitchChannel = false;
					startPlayback();
				}
				break;
			}
		}
	}

	@Override
	public int getBufferPercentage() {
		return mBufferPercent;
	}

	@Override
	public boolean canSeekForward() {
		// Seeking is never advertised, though seekTo still forwards requests.
		return false;
	}

	@Override
	public boolean canSeekBackward() {
		return false;
	}

	@Override
	public boolean canPause() {
		// True only while playing VOD video or TYPE_LUNBO channels; isPlaying is false without a
		// channel, so the short-circuit keeps mChannel from being read when null.
		return isPlaying() && (mChannel.type == Channel.TYPE_VOD_VIDEO || mChannel.type == Channel.TYPE_LUNBO);
	}

	private boolean isPlayingBackgroundAudio() {
		// Substring match against the query-less record: a current URL "stream?t=2" contains
		// "stream", so it counts as the same stream.
		return isBackgroundAudioPlaying() && mChannel.channelUrl.url.indexOf(mBgPlayingAuidoChannel.channelUrl.url) >= 0;
	}

	private boolean isBackgroundAudioPlaying() {
		boolean playing = false;
		try {
			if (mService != null) {
				playing = mService.isPlaying();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Requires both a playing service and a recorded channel with a URL.
		return playing && mBgPlayingAuidoChannel != null && mBgPlayingAuidoChannel.channelUrl.url != null;
	}
}
