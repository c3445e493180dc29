/*
 * Plays a Channel inside a RelativeLayout that stacks a full-size loading ad view, a bottom-right
 * buffering indicator and a VideoView created on first use. play() runs a PlayTask that resolves a
 * playback URL off the UI thread, through PlayUtils.getPlayUrl when the channel has none, then
 * startVideo builds or reuses the VideoView and starts the ad's network load. The ad listener's
 * onShow and onClose set adFinished and call videoView.play. onPrepared reveals the video only
 * when adFinished is already set; otherwise it keeps the ad on top and mutes the music stream,
 * restoring the volume on a later prepare. The static helpers wrap single ChannelRepository
 * queries, and analytics events are logged on play, pause, error and stop, with videoFlag linking
 * each play's begin to its stop.
 */
package galmevel.extend;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import galmevel.ad.AdView;
import galmevel.ad.LoadingAdView;
import galmevel.analytics.v3.Utils;
import galmevel.base.Channel;
import galmevel.media.GalmevelMediaPlayer;
import galmevel.media.VideoView;
import galmevel.out.Analytics;
import galmevel.out.ChannelRepository;
import galmevel.out.ResourceLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 播放器MediaPlayer控件，用以播放视频
 * <p>
 * 使用Channel作为形参，传递点播视频信息
 * <p>
 * 可设置完成、准备、缓冲、错误信息的监听器
 * <p>
 * 调用stop时，停止播放，并重新显示广告view
 */
public class GalmevelVideoView extends RelativeLayout implements GalmevelMediaPlayer, VideoView.OnBufferListener, VideoView.OnCompletionListener, VideoView.OnErrorListener,
		VideoView.OnPreparedListener {
	/**
	 * Null until the first startVideo, so every playback accessor below falls back to a default
	 * value while it is null.
	 */
	private VideoView videoView; // 视频view
	private LoadingAdView loadingAdView; // 广告view
	/**
	 * startVideo calls bringToFront on this without a null check, so setMediaController must run
	 * before the first playback reaches startVideo.
	 */
	private GalmevelMediaController mediaController; // 媒体控制器
	/**
	 * Written by PlayTask.doInBackground, which may replace its channelUrl and shareImageUrl; the
	 * ad listener and startVideo read it afterwards.
	 */
	private Channel channel; // hosted channel

	/**
	 * Shown by onBuffer, hidden when buffering reaches 100% or when onPrepared runs after the ad
	 * has finished.
	 */
	private View loadingLayout;
	private TextView loadingText;

	private Context context;
	/**
	 * 插播时静音，插播完恢复音量大小
	 */
	private boolean volumeMuted;
	/**
	 * Music stream volume read just before onPrepared mutes for the ad, and written back once the
	 * video is prepared with the ad finished.
	 */
	private int savedVolume;
	/**
	 * 开机界面是否结束
	 */
	private boolean adFinished;
	/**
	 * 视频是否准备结束
	 */
	private boolean videoPrepared;

	/**
	 * Time plus random string set in onAnalyticsEventBegin; stopPlayback passes it back to
	 * Analytics so the stop event pairs with that play's begin.
	 */
	private String videoFlag;
	/**
	 * 对于Analytics的v3版本停留时长的属性
	 */
	private HashMap<String, String> stayAttributes = new HashMap<String, String>();

	/**
	 * 设置停留时长属性的
	 * @param attributes
	 */
	public void setStayAttribute(final HashMap<String, String> attributes) {
		// Replaces the reference without copying; a null or empty map makes stopPlayback skip the
		// stay event.
		stayAttributes = attributes;
	}

	/**
	 * Calls init on the shared repository, runs one query and calls release before returning; each
	 * static helper below follows the same three steps.
	 */
	public static ArrayList<Channel> getHistory(Context context) {
		ChannelRepository.getInstance().init(context);
		ArrayList<Channel> channels = ChannelRepository.getInstance().getRecentChannels();

		ChannelRepository.getInstance().release();

		return channels;
	}

	public static ArrayList<Channel> getFavorite(Context context) {
		ChannelRepository.getInstance().init(context);
		ArrayList<Channel> list = ChannelRepository.getInstance().getFavorites();
		ChannelRepository.getInstance().release();
		return list;
	}

	public static boolean deleteHistory(Context context) {
		boolean flag = true;
		ChannelRepository.getInstance().init(context);
		// The initial true is overwritten by clearPlayTimes' result.
		flag = ChannelRepository.getInstance().clearPlayTimes();
		ChannelRepository.getInstance().release();
		return flag;
	}

	public static boolean deleteHistory(Context context, Channel channel) {
		boolean flag = true;
		ChannelRepository.getInstance().init(context);
		flag = ChannelRepository.getInstance().resetPlayTime(channel);
		ChannelRepository.getInstance().release();
		return flag;
	}

	/**
	 * Returns true whatever clearFavorites does, because its result is not stored.
	 */
	public static boolean deleteFavorite(Context context) {
		boolean flag = true;
		ChannelRepository.getInstance().init(context);
		ChannelRepository.getInstance().clearFavorites();
		ChannelRepository.getInstance().release();
		return flag;
	}

	public static boolean deleteFavorite(Context context, Channel channel) {
		boolean flag = true;
		ChannelRepository.getInstance().init(context);
		flag = ChannelRepository.getInstance().removeFavorite(channel);
		ChannelRepository.getInstance().release();
		return flag;
	}

	/**
	 * Returns the repository's getRecentLiveChannels list.
	 */
	public static ArrayList<Channel> getHistoryForVODChannel(Context context) {
		ChannelRepository.getInstance().init(context);
		ArrayList<Channel> liveChannels = ChannelRepository.getInstance().getRecentLiveChannels();

		ChannelRepository.getInstance().release();
		return liveChannels;
	}

	/**
	 * 可设置播放准备完毕监听器
	 * 
	 * @param listener
	 *            PreparedListener onPrepared(GalmevelVideoView player)
	 */
	public void setOnPreparedListener(PreparedListener listener) {
		preparedListener = listener;
	}

	/**
	 * 可设置播放完毕监听器
	 * 
	 * @param listener
	 *            CompletionListener
	 */
	public void setOnCompletionListener(CompletionListener listener) {
		completionListener = listener;
	}

	/**
	 * 可设置错误监听器
	 * 
	 * @param listener
	 *            ErrorListener handleError()
	 */
	public void setOnErrorListener(ErrorListener listener) {
		errorListener = listener;
	}

	/**
	 * 可设置缓冲进度的监听器
	 * 
	 * @param listener
	 *            BufferListener onBuffer(GalmevelVideoView player,int
	 *            bufferingPercent)
	 */
	public void setOnBufferListener(BufferListener listener) {
		bufferListener = listener;
	}

	/**
	 * Each stays null until its setter runs, and every call site checks for null first.
	 */
	private PreparedListener preparedListener;
	private CompletionListener completionListener;
	private ErrorListener errorListener;
	private BufferListener bufferListener;

	public interface PreparedListener {
		void onPrepared(GalmevelVideoView player);
	}

	/**
	 * Declares no methods, so onCompletion has nothing to forward.
	 */
	public interface CompletionListener {

	}

	public interface BufferListener {
		void onBuffer(GalmevelVideoView player, int bufferingPercent);
	}

	public interface ErrorListener {
		/**
		 * Its return value becomes the result of onError.
		 */
		boolean handleError();
	}

	/**
	 * All three constructors keep the context for analytics calls and build the child views.
	 */
	public GalmevelVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public GalmevelVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public GalmevelVideoView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	/**
	 * 设置播放器视图
	 */
	private void initViews() {
		adFinished = false;
		volumeMuted = false;
		// Focus is needed for onKeyDown to receive the volume keys it intercepts.
		setFocusableInTouchMode(true);

		/**
		 * 加入了自带的广告显示
		 */
		loadingAdView = new LoadingAdView(getContext());
		// Added first and filling the parent, so views added later sit above it until startVideo
		// brings it forward again.
		loadingAdView.setVisibility(View.VISIBLE);
		loadingAdView.setAdListener(adListener); // 设置广告的监听器
		addView(loadingAdView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		/**
		 * 初始化“正在缓冲之中的字样”
		 */
		loadingText = new TextView(getContext());
		loadingText.setTextSize(18);
		loadingText.setPadding(8, 0, 8, 0);
		loadingText.setTextColor(0xffe1e1e1);
		loadingText.setShadowLayer(1, 1, 1, Color.BLACK);
		loadingText.setText(ResourceLoader.getLocalizedString(9));
		loadingText.setSingleLine();
		/**
		 * 初始化ProgressBar
		 */
		ProgressBar progressBar = new ProgressBar(getContext());
		progressBar.setIndeterminate(true);

		LayoutParams progressBarParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressBarParam.addRule(RelativeLayout.LEFT_OF, 0x1);
		progressBarParam.addRule(RelativeLayout.CENTER_VERTICAL, LayoutParams.MATCH_PARENT);

		LinearLayout.LayoutParams progressBarVsParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressBarVsParam.gravity = Gravity.CENTER_VERTICAL;

		loadingLayout = new LinearLayout(getContext());
		((LinearLayout) loadingLayout).addView(progressBar, progressBarVsParam);
		((LinearLayout) loadingLayout).addView(loadingText, progressBarVsParam);
		// Stays invisible until the first onBuffer call.
		loadingLayout.setVisibility(View.INVISIBLE);

		LayoutParams loadingParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Anchors the buffering indicator to the bottom-right corner.
		loadingParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, LayoutParams.MATCH_PARENT);
		loadingParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, LayoutParams.MATCH_PARENT);
		addView(loadingLayout, loadingParams);
	}

	/**
	 * 广告事件的关键，播放广告前，先缓冲，再插播广告，然后才平常播放
	 */
	private AdView.AdListener adListener = new AdView.AdListener() {
		// A click keeps the ad view on screen.
		@Override
		public void onClick() {
			loadingAdView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onShow() {
			adFinished = true;
			videoView.play(channel);
		}

		@Override
		public void onClose() {
			adFinished = true;
			videoView.play(channel);
		}
	};

	/**
	 * 开始对一个频道进行播放
	 * 
	 * @param channel
	 */
	@Override
	public void play(Channel channel) {
		// Only one PlayTask runs at a time: a call while the previous task is pending or running
		// is ignored, analytics included.
		if (playTask == null || playTask.getStatus() == AsyncTask.Status.FINISHED) {
			playTask = new PlayTask();
			playTask.execute(channel);
			// Logged with the channel as passed in, before the task resolves a URL, so the logged
			// url may be empty.
			onAnalyticsEventBegin(channel);
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
	 * per AsyncTask.
	 */
	final class PlayTask extends AsyncTask<Channel, Void, Void> {
		/**
		 * 开始缓冲数据
		 */
		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			// Shows the loading indicator at 0% before the URL lookup starts.
			onBuffer(null, 0);
		}

		/**
		 * 开始播放
		 * 
		 * @param channels
		 *            Channel[0]
		 */
		@Override
		protected final Void doInBackground(final Channel... channels) {
			// channels[0] and its channelUrl must be non-null, since the next check dereferences
			// both.
			channel = channels[0];
			// url为空时，从服务器获取播放地址，优先使用level为1的地址
			if (channel.channelUrl.url == null || channel.channelUrl.url.length() == 0) {
				// getPlayUrl never returns null; on failure the list is empty and channelUrl stays
				// unchanged.
				final ChannelUrls channelUrls = PlayUtils.getPlayUrl(channel, getContext());
				channel.shareImageUrl = channelUrls.share_image;
				final int size = channelUrls.urls.size();
				if (size > 0) {
					// Defaults to the first URL, then takes the first with level 1; for levels [2,
					// 1, 1] index 1 is chosen.
					channel.channelUrl = channelUrls.urls.get(0);
					for (int i = 0; i < size; ++i) {
						if (channelUrls.urls.get(i).level == 1) {
							channel.channelUrl = channelUrls.urls.get(i);
							break;
						}
					}
				}
			}

			return null;
		}

		/**
		 * 将videoView加入到自己的界面中<br>
		 * tryToPrepareForVideoPlay.准备开始视频播放
		 */
		@Override
		protected final void onPostExecute(final Void v) {
			super.onPostExecute(v);
			if (channel != null) {
				// A non-null but empty url still passes this check and reaches startVideo.
				if (channel.channelUrl != null && channel.channelUrl.url != null) {
					if (channel.source() == 4) {
						channel.channelUrl.type = 2;
					}
					startVideo();
				}
			}
		}
	}

	/**
	 * Latest task, kept so play can tell whether it has FINISHED.
	 */
	private PlayTask playTask;

	void startVideo() {
		// Live and lunbo channels use PLAYER_GALMEVEL; every other type uses the default player.
		int playerType = VideoView.PLAYER_DEFAULT;

		if (channel != null) {
			if (channel.type == Channel.TYPE_LIVE_VIDEO || channel.type == Channel.TYPE_LUNBO) {
				playerType = VideoView.PLAYER_GALMEVEL;
			}
		}

		// The VideoView is reused only when its player type matches; switching between a VOD and a
		// live channel removes it and builds a new one.
		boolean needRecreate = false;
		if (videoView != null) {
			if (playerType != videoView.getPlayerType()) {
				removeView(videoView);
				needRecreate = true;
			}
		} else {
			needRecreate = true;
		}

		if (needRecreate) {
			videoView = new VideoView(getContext());
			videoView.setPlayerType(playerType);
			videoView.setOnCompletionListener(this);
			videoView.setOnBufferListener(this);
			videoView.setOnErrorListener(this);
			videoView.setOnPreparedListener(this);
			LayoutParams videoViewParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			videoViewParam.addRule(RelativeLayout.CENTER_IN_PARENT, LayoutParams.MATCH_PARENT);
			addView(videoView, videoViewParam);
			// Restores the z-order with the indicator, ad and controller above the new video.
			loadingLayout.bringToFront();
			loadingAdView.bringToFront();
			mediaController.bringToFront();
		}
		loadingAdView.setChannel(channel);
		// stopPlayback detaches the ad listener, so each play attaches it again.
		loadingAdView.setAdListener(adListener);
		// Starts the ad; its listener later calls videoView.play for the current channel.
		loadingAdView.initNetwork();
		// Cleared for the new channel and set again by onPrepared.
		videoPrepared = false;
	}

	@Override
	public void onPrepared(VideoView player) {
		videoPrepared = true;
		// videoPrepared was just set, so only adFinished decides the branch: while the ad runs the
		// else branch mutes, and a later prepare with the ad finished restores the volume.
		if (adFinished && videoPrepared) {
			loadingLayout.setVisibility(View.GONE);
			loadingAdView.setVisibility(View.GONE);
			// Restores only a volume this view muted, then clears the flag so it happens once.
			if (volumeMuted) {
				final AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				volumeMuted = false;
			}

			if (mediaController != null) {
				mediaController.onPrepared(this);
				mediaController.setVisibility(View.VISIBLE);
			}
			if (preparedListener != null) {
				preparedListener.onPrepared(this);
			}
		} else {
			loadingAdView.setVisibility(View.VISIBLE);
			// Always true here, since it was set at the top of the method.
			if (videoPrepared) {
				// 广告未结束时先静音
				if (!volumeMuted) {
					volumeMuted = true;
					final AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
					savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				}
			}
		}
	}

	@Override
	public boolean onError(VideoView player, int errorCode, int extra) {
		// With no error listener the error is neither logged nor handled, and false is returned.
		boolean result = false;
		if (errorListener != null) {
			HashMap<String, String> attributes = new HashMap<String, String>();
			attributes.put("error_code_what", String.valueOf(errorCode));
			attributes.put("error_code_extra", String.valueOf(extra));
			Analytics.logEvent(context, "Play_Error", attributes);

			result = errorListener.handleError();
		}
		return result;
	}

	@Override
	public void onCompletion(VideoView player) {
		// CompletionListener 没有回调方法，这里不做处理
	}

	/**
	 * 开始进行数据的缓冲 只需一个progressbar即可
	 */
	@Override
	public void onBuffer(VideoView player, int bufferingPercent) {
		// The first buffer update after the indicator was hidden shows it again above the other
		// views.
		if (loadingLayout.getVisibility() != View.VISIBLE) {
			loadingLayout.setVisibility(View.VISIBLE);
			loadingLayout.bringToFront();
		}
		if (loadingText.getVisibility() != View.VISIBLE) {
			loadingText.setVisibility(View.VISIBLE);
		}
		// Localized prefix followed by the percentage; 45 gives the prefix plus "45%".
		String text = ResourceLoader.getLocalizedString(46) + bufferingPercent + "%";
		loadingText.setText(text);
		if (mediaController != null) {
			mediaController.onBuffer(this, bufferingPercent);
		}
		if (bufferListener != null) {
			bufferListener.onBuffer(this, bufferingPercent);
		}
		// At 100% the indicator hides after the controller and listener were told.
		if (bufferingPercent == 100) {
			loadingLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// Volume keys are consumed while the ad view is visible; other keys go to the default
			// handling.
			if (loadingAdView.getVisibility() == View.VISIBLE) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	final void setMediaController(GalmevelMediaController controller) {
		mediaController = controller;
		// Starts hidden; onPrepared shows it when the video is revealed.
		mediaController.setVisibility(View.INVISIBLE);
	}

	@Override
	public void start() {
		if (videoView != null) {
			videoView.start();
		}
	}

	@Override
	public void pause() {
		if (videoView != null) {
			videoView.pause();
			HashMap<String, String> attributes = new HashMap<String, String>();
			// Reads the channel field, which a PlayTask sets.
			attributes.put("videoid", String.valueOf(channel.id));
			attributes.put("videoname", channel.name);
			Analytics.logEvent(context, "pause", attributes);
		}
	}

	@Override
	public void stopPlayback() {
		if (videoView != null) {
			// Puts the ad back on top, logs the stay event only for a non-empty attribute map,
			// ends the "player_stop" event under videoFlag, detaches the ad listener and releases
			// Analytics.
			videoView.stopPlayback();
			loadingAdView.setVisibility(View.VISIBLE);
			if (stayAttributes != null && stayAttributes.size() > 0) {
				Analytics.logStayEvent(context, "player_stop", stayAttributes, videoFlag);
			}
			Analytics.logEventEnd(context, "player_stop", videoFlag);
			loadingAdView.setAdListener(null);
			Analytics.release();
		}
	}

	@Override
	public void seekTo(int msec) {
		if (videoView != null) {
			videoView.seekTo(msec);
		}
	}

	@Override
	public boolean isPlaying() {
		return videoView != null ? videoView.isPlaying() : false;
	}

	@Override
	public boolean switchScreen(int type) {
		return videoView != null ? videoView.switchScreen(type) : false;
	}

	@Override
	public int getDuration() {
		return videoView != null ? videoView.getDuration() : 0;
	}

	/**
	 * These three return fixed values whether or not a video exists.
	 */
	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		return videoView != null ? videoView.getCurrentPosition() : 0;
	}

	@Override
	public boolean canSeekForward() {
		return false;
	}

	@Override
	public boolean canSeekBackward() {
		return false;
	}

	@Override
	public boolean canPause() {
		return videoView != null ? videoView.canPause() : false;
	}

	@Override
	public int getScreenMode() {
		// -1 stands for no video view.
		return videoView != null ? videoView.getScreenMode() : -1;
	}

	@Override
	public Channel getChannel() {
		// Returns the video view's channel, not the channel field.
		return videoView != null ? videoView.getChannel() : null;
	}

	/**
	 * Builds one attribute map that is logged as "View" and also opens the "player_stop" event
	 * under a new videoFlag, which stopPlayback later closes.
	 */
	public void onAnalyticsEventBegin(final Channel channel) {
		HashMap<String, String> attributes = new HashMap<String, String>();
		if (channel != null) {
			attributes.clear();
			attributes.put("videoid", String.valueOf(channel.id));
			if (channel.name != null && channel.name.length() != 0) {
				attributes.put("videoname", channel.name);
			}
			StringBuffer sb = new StringBuffer();
			sb.append(Utils.getCurrentTime()).append(Utils.getRandom());
			videoFlag = sb.toString();
			attributes.put("videoflag", videoFlag);

			if (channel.channelUrl != null) {
				attributes.put("url", channel.channelUrl.url);
			}
			String type = null;
			// Maps the four known channel types to analytics labels, and any other type to
			// "unknown".
			switch (channel.type) {
			case Channel.TYPE_LIVE_VIDEO:
				type = "channel";
				break;
			case Channel.TYPE_LUNBO:
				type = "rv";
				break;
			case Channel.TYPE_VOD_VIDEO:
				type = "vod";
				break;
			case Channel.TYPE_VOD_VIDEO_H264VIDEO:
				type = "vod_h264";
				break;
			default:
				type = "unknown";
				break;
			}
			attributes.put("videotype", type);
			attributes.put("v3id", channel.thirdIdentify);

			Analytics.logEvent(context, "View", attributes);
			Analytics.logEventWithExtra(context, "player_stop", attributes, videoFlag);
		}
	}

	public void setLoadingBackground(int resId) {
		if (loadingAdView != null) {
			loadingAdView.setBackgroundResource(resId);
		}
	}

	public void unRegister() {
		// Releases Analytics without stopping playback.
		Analytics.release();
	}
}
