/*
 * Drives a video screen inside an activity: it finds the control bars, loading indicator, cover,
 * buttons and VideoSurfaceView by resource name, creates the VideoPlayer and registers itself for
 * every player callback. Player events arrive through the listener methods, which change views by
 * posting small Runnable tasks to the decor view and then forward to optional custom listeners.
 * Control visibility runs through updateControlsVisibility and a handler-posted hide task, with
 * toggleControls and hideControls keeping the system UI flags in step. Call setChannel after the
 * activity's layout is set, since the playback methods do nothing until it builds the player, and
 * call destroy last.
 */
package galmevel.mplayer.controller;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import galmevel.config.AppConfig;
import galmevel.mplayer.player.PositionListener;
import galmevel.mplayer.player.Channel;
import galmevel.mplayer.player.ErrorListener;
import galmevel.mplayer.player.CompletionListener;
import galmevel.mplayer.player.PlayerCallbacks;
import galmevel.mplayer.player.PlayerError;
import galmevel.mplayer.player.PlayerState;
import galmevel.mplayer.player.ProgressListener;
import galmevel.mplayer.player.StateListener;
import galmevel.mplayer.player.VideoMode;
import galmevel.mplayer.player.VideoPlayer;

public final class VideoControlManager implements PlayerCallbacks,
		CompletionListener, PositionListener, ErrorListener, ProgressListener,
		StateListener {

	/**
	 * Static, so it is shared by every manager: when true, showing the controls or touching the
	 * video view starts a 4000 ms countdown to hide them. destroy puts it back to true.
	 */
	protected static boolean autoHideEnabled = true;
	/**
	 * Static and set through setImmersiveMode; when true, hiding the controls also hides the
	 * system bars, and the bars are narrowed to the content width next to a side navigation bar.
	 */
	protected static boolean immersiveMode = false;
	private static boolean lockedOrientation = false;
	private static boolean fullscreenFlag = false;

	private VideoPlayer videoPlayer;
	private Channel channel;
	private ErrorListener errorListener;
	private PositionListener positionListener;
	private ProgressListener progressListener;
	private StateListener statusListener;
	private CompletionListener completionListener;

	/**
	 * Bound to the looper of the thread that builds the manager, so the hide task runs on that
	 * thread.
	 */
	private Handler handler = new Handler();
	private ControlStateListener visibilityListener;
	/**
	 * Posted by scheduleHide and cancelled by stopPlayback and destroy.
	 */
	private Runnable hideControlsTask = new HideControlsTask(this);
	/**
	 * the top bar of controls layout
	 */
	private View topBar;
	private View bottomBar;
	/**
	 * These three tasks are posted to the decor view from the player callbacks so that the view
	 * changes run on the UI thread.
	 */
	private Runnable showLoadingTask = new ShowLoadingTask(this);
	private Runnable hideLoadingTask = new HideLoadingAndCoverTask(this);
	private Runnable showCoverTask = new ShowCoverTask(this);
	/**
	 * shown while the player is preparing
	 */
	protected View loadingView;
	private View.OnClickListener clickListener;
	/**
	 * the back button
	 */
	private View backButton;
	private View changeTypeButton;
	/**
	 * the video surface view
	 */
	private VideoSurfaceView videoView;
	private View.OnSystemUiVisibilityChangeListener uiVisibilityListener;
	private View.OnTouchListener touchListener = new ControlTouchListener(this);
	/**
	 * Package-private so ShowCoverTask and HideLoadingAndCoverTask can toggle it; stays null when
	 * the layout has no cover id.
	 */
	View coverView;

	public final void pause() {
		if (videoPlayer != null) {
			videoPlayer.pause();
		}
	}

	/**
	 * Also cancels a pending hide, so the controls stay as they are after playback stops.
	 */
	public final void stopPlayback() {
		if (videoPlayer != null) {
			videoPlayer.stop();
		}
		handler.removeCallbacks(hideControlsTask);

	}

	/**
	 * Cancelling first keeps at most one hide task queued, so each call restarts the countdown;
	 * the task is posted 4000 ms ahead. The null checks turn it into a no-op after destroy.
	 */
	public final void scheduleHide(int timeout) {
		if (handler != null && hideControlsTask != null) {
			handler.removeCallbacks(hideControlsTask);
			handler.postDelayed(hideControlsTask, 4000);
		}
	}

	/**
	 * Resets the player, cancels the hide task and drops every view, listener and player
	 * reference. Afterwards only the null-guarded methods such as pause or isPlaying stay
	 * harmless; methods that reach the activity or decor view are not meant to run.
	 */
	public final void destroy() {
		if (videoPlayer != null) {
			videoPlayer.reset();
		}
		if (handler != null) {
			handler.removeCallbacks(hideControlsTask);
		}
		completionListener = null;
		statusListener = null;
		errorListener = null;
		progressListener = null;
		positionListener = null;
		visibilityListener = null;
		videoPlayer = null;
		decorView = null;
		touchListener = null;
		activity = null;
		channel = null;
		handler = null;
		hideControlsTask = null;
		loadingView = null;
		resources = null;
		topBar = null;
		bottomBar = null;
		videoView = null;
		backButton = null;
		changeTypeButton = null;
		clickListener = null;
		uiVisibilityListener = null;
		// The static flags go back to their defaults so that a later manager starts from the same
		// state as a new one.
		autoHideEnabled = true;
		fullscreenFlag = false;
		lockedOrientation = false;
		immersiveMode = false;
		hasNavigationBar = false;
	}

	public final void startAt(int position) {
		if (videoPlayer != null) {
			videoPlayer.startAt(position);
		}
	}

	/**
	 * Chooses the direction from controlsVisible. Showing the controls starts the auto-hide
	 * countdown inside updateControlsVisibility and brings the system bars back.
	 */
	public final void toggleControls() {
		if (controlsVisible) {
			hideControls();
		} else {
			updateControlsVisibility(true);

			// On API 16 and up the visibility flags are replaced rather than merged, so fullscreen
			// and hide-navigation are cleared and the status and navigation bars reappear.
			if (Build.VERSION.SDK_INT > 15) {
				int flags = 0;
				// in immersive mode keep the layout behind the system bars
				if (immersiveMode) {
					flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
				}
				activity.getWindow().getDecorView().setSystemUiVisibility(flags);
				// Also clears the window-level FLAG_FULLSCREEN, since the status bar stays hidden
				// while that flag is set.
				activity.getWindow()
						.setFlags(0,
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			controlsVisible = true;
		}
	}

	public final void seekTo(int percent) {
		if (videoPlayer != null) {
			videoPlayer.seekTo(percent);
		}
	}

	/**
	 * Hides the bars and, in immersive mode only, the system bars too; outside immersive mode the
	 * system UI is left as it is.
	 */
	public final void hideControls() {
		updateControlsVisibility(false);

		if (immersiveMode) {

			// Before API 16 the status bar is hidden with the window fullscreen flag instead of
			// the visibility flags.
			if (Build.VERSION.SDK_INT < 16) {
				activity.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				int flags;

				// From API 19 SYSTEM_UI_FLAG_IMMERSIVE is added so the hidden navigation bar stays
				// hidden while the user touches the screen; without it the first touch brings the
				// navigation bar back.
				if (Build.VERSION.SDK_INT > 18) {
					flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				} else {
					flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				}
				activity.getWindow().getDecorView().setSystemUiVisibility(flags);
			}
		}
		// Set after the UI changes; toggleControls reads it to pick the next direction.
		controlsVisible = false;
	}

	public final void start() {
		startAt(0);
	}

	public final boolean isPlaying() {
		return videoPlayer == null ? false : videoPlayer.isPlaying();
	}

	@Override
	public final boolean onCompletion(int event) {
		if (completionListener != null) {
			return completionListener.onCompletion(event);
		}
		return false;
	}

	/**
	 * Logs every error. A custom listener decides the result and nothing else happens; without
	 * one, the cover is shown and false is returned.
	 */
	@Override
	public final boolean onError(PlayerError error, String extra) {
		Log.e("VideoControlView", error + "  " + extra);
		boolean flag;
		if (errorListener != null) {
			flag = errorListener.onError(error, extra);
		} else {
			flag = false;
			if (decorView != null) {
				decorView.post(showCoverTask);
			}
		}
		return flag;
	}

	@Override
	public final boolean onState(PlayerState status) {
		// PREPARING shows loading, PLAYING hides loading and cover, and STOPPED shows
		// the cover. Posting to decorView runs these changes on the UI thread. Every state is then
		// forwarded.
		switch (status) {
		default:
			break;
		case STOPPED:
			if (decorView != null) {
				decorView.post(showCoverTask);
			}
			break;
		case PLAYING:
			Log.i("VideoControlView", "new status: playing");
			if (decorView != null) {
				decorView.post(hideLoadingTask);
			}
			break;
		case PREPARING:
			if (decorView != null) {
				decorView.post(showLoadingTask);
			}

			break;
		}

		// The result comes from the custom state listener, or is false when none is set.
		if (statusListener != null) {
			return statusListener.onState(status);
		}
		return false;
	}

	@Override
	public final boolean onProgress(int percent) {
		if (progressListener != null) {
			return progressListener.onProgress(percent);
		}
		return false;
	}

	@Override
	public final boolean onPosition(int position) {
		if (positionListener != null) {
			return positionListener.onPosition(position);
		}
		return false;
	}

	protected Activity activity;
	protected Resources resources;
	/**
	 * Used with Resources.getIdentifier, so every view id below is looked up by name under this
	 * package.
	 */
	String packageName;

	/**
	 * Fails fast on a null activity, then caches the resources, package name and decor view for
	 * later lookups.
	 */
	public VideoControlManager(Activity activity) {
		if (activity == null)
			throw new IllegalArgumentException("activity can not be null");

		this.activity = activity;
		this.resources = this.activity.getResources();
		packageName = this.activity.getPackageName();
		decorView = activity.getWindow().getDecorView();
		// A positive gap between the window's width and the display's real width (known from API
		// 17) is taken as a navigation bar at the side.
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		contentWidth = metrics.widthPixels;
		if (Build.VERSION.SDK_INT >= 17)
			activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		fullWidth = metrics.widthPixels;
		// For example, a window 1794 pixels wide on a 1920 pixel display gives a gap of 126, so
		// hasNavigationBar is true; equal widths give false.
		hasNavigationBar = fullWidth - contentWidth > 0;
		if (AppConfig.DEBUG)
			Log.d("VideoControlView", "is navigation bar exist : "
					+ hasNavigationBar);
	}

	/**
	 * the window content width
	 */
	private int contentWidth;
	/**
	 * The real display width from API 17; on older devices it equals contentWidth, which leaves
	 * hasNavigationBar false.
	 */
	private int fullWidth;

	/**
	 * Switches playback to a channel. The first call binds the layout's views, builds the player
	 * and wires every listener; later calls only stop the current playback, hand the channel to
	 * the player and update the name label.
	 */
	public final void setChannel(Channel channel) {

		// Skips everything when the new channel's URL is the same object as the current one and
		// playback is still running.
		if (this.channel != null && channel != null
				&& this.channel.getUrl() == channel.getUrl() && isPlaying()) {
			return;
		}

		// Runs only while either bar is unbound. A missing top bar, bottom bar or VideoSurfaceView
		// throws, while the loading view, cover, back button and change-type button may be absent.
		if (topBar == null || bottomBar == null) {
			// find layouts to manage
			if (decorView != null) {
				topBar = decorView
						.findViewById(resources
								.getIdentifier("galmevel_relativelayout_video_top",
										"id", packageName));
				if (topBar == null) {
					throw new IllegalArgumentException(
							"the layout must has a layout which id is 'galmevel_relativelayout_video_top'  as the top bar");
				}

				bottomBar = decorView
						.findViewById(resources
								.getIdentifier("galmevel_relativelayout_video__bottom",
										"id", packageName));
				if (bottomBar == null) {
					throw new IllegalArgumentException(
							"the layout must has a layout which id is 'galmevel_relativelayout_video__bottom'  as the bottom bar");
				}

				loadingView = decorView
						.findViewById(resources.getIdentifier(
								"galmevel_progressBar_loading", "id", packageName));

				coverView = decorView
						.findViewById(resources.getIdentifier(
								"galmevel_imageView_cover", "id", packageName));

				backButton = decorView.findViewById(resources.getIdentifier(
						"galmevel_back", "id", packageName));

				changeTypeButton = decorView
						.findViewById(resources.getIdentifier(
								"galmevel_change_video_type", "id", packageName));
				videoView = (VideoSurfaceView) decorView
						.findViewById(resources.getIdentifier(
								"galmevel_videosurfaceview", "id", packageName));

				if (videoView == null) {
					throw new IllegalStateException(
							"your layout must contains a VideoSurfaceView");
				}

				// The player is built once, around the bound surface view.
				videoPlayer = new VideoPlayer(videoView);
			}

			// set controls
			if (clickListener == null) {
				// One click listener serves the video view, both bars and both buttons.
				clickListener = new ControlsClickListener(this);
			}
			if (videoView != null) {
				videoView.setOnClickListener(clickListener);
				// The touch listener restarts the auto-hide countdown and returns false, so the
				// view's gesture handling still receives the event.
				videoView.setOnTouchListener(touchListener);
			}

			if (topBar != null) {
				topBar.setOnClickListener(clickListener);
			}
			if (bottomBar != null) {
				bottomBar.setOnClickListener(clickListener);
			}
			// The manager receives every player event itself and forwards each one to whichever
			// custom listener is set at that time.
			if (videoPlayer != null) {
				videoPlayer.setErrorListener(this);
				videoPlayer.setStateListener(this);
				videoPlayer.setCompletionListener(this);
				videoPlayer.setPositionListener(this);
				videoPlayer.setProgressListener(this);
			}
			if (backButton != null) {
				backButton.setOnClickListener(clickListener);
			}
			if (changeTypeButton != null) {
				changeTypeButton.setOnClickListener(clickListener);
			}
			// When the user reveals the system bars, SystemUiVisibilityListener is told and shows
			// the controls again.
			if (Build.VERSION.SDK_INT >= 11) {
				if (uiVisibilityListener == null) {
					uiVisibilityListener = new SystemUiVisibilityListener(this);
				}
				decorView.setOnSystemUiVisibilityChangeListener(uiVisibilityListener);
			}
		}

		// stop play old channel
		if (videoPlayer != null && isPlaying()) {
			stopPlayback();
		}
		videoPlayer.setChannel(channel);
		this.channel = channel;

		// The name label is optional and is only filled when the channel has a non-empty name.
		if (this.channel != null
				&& !TextUtils.isEmpty(this.channel.getName())) {
			TextView textView = (TextView) decorView
					.findViewById(resources.getIdentifier(
							"galmevel_textView_channel_name", "id", packageName));
			if (textView != null) {
				textView.setVisibility(View.VISIBLE);
				textView.setText(this.channel.getName());
			}
		}

	}

	/**
	 * @param completionListener
	 *            the completion listener
	 */
	public final void setCompletionListener(CompletionListener completionListener) {
		this.completionListener = completionListener;
	}

	public final void setPositionListener(PositionListener positionListener) {
		this.positionListener = positionListener;
	}

	/**
	 * set the custom error listener;
	 * 
	 * @param errorListener
	 *            the listener
	 */
	public final void setErrorListener(ErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	public final void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	/**
	 * set a custom player status listener to observe the player status change
	 * 
	 * @param statusListener
	 *            the custom player status listener
	 */
	public final void setStatusListener(StateListener statusListener) {

		this.statusListener = statusListener;
	}

	/**
	 * Starts true because the bars begin visible; toggleControls reads it, and hideControls,
	 * toggleControls and SystemUiVisibilityListener update it.
	 */
	protected volatile boolean controlsVisible = true;

	public final void setVideoMode(VideoMode mode) {
		if (videoPlayer != null) {
			videoPlayer.setVideoMode(mode);
		}

	}

	public final VideoMode getVideoMode() {
		return videoPlayer == null ? null : videoPlayer.getVideoMode();
	}

	/**
	 * set a listener to observe the visibility change status of controls view
	 * 
	 * @param controlStateListener
	 *            controls view status listener
	 */
	public final void setVisibilityListener(
			ControlStateListener controlStateListener) {
		this.visibilityListener = controlStateListener;
	}

	/**
	 * Returns -1 while no player exists, that is before setChannel or after destroy.
	 */
	public final int getCurrentPosition() {
		return videoPlayer == null ? -1 : videoPlayer.getPosition();
	}

	/**
	 * Returns -2 while no player exists.
	 */
	public final int getDuration() {
		return videoPlayer == null ? -2 : videoPlayer.getDuration();
	}

	/**
	 * Static, so it applies to every manager; its value when the controls are hidden decides which
	 * system UI flags hideControls sets.
	 */
	public static void setImmersiveMode(boolean enabled) {
		immersiveMode = enabled;
	}

	/**
	 * is navigation bar exist
	 */
	private boolean hasNavigationBar;
	private View decorView;

	/**
	 * Sets the width and visibility of both bars, then starts the auto-hide countdown when showing
	 * and reports the change to the visibility listener.
	 */
	void updateControlsVisibility(boolean visible) {
		if (topBar != null) {
			// An immersive layout extends under a side navigation bar, so the bar width is limited
			// to contentWidth to keep the controls out from under it; otherwise the bars fill
			// their parent.
			if (hasNavigationBar && immersiveMode) {
				ViewGroup.LayoutParams params = topBar.getLayoutParams();
				params.width = contentWidth;
				topBar.setLayoutParams(params);
			} else {
				ViewGroup.LayoutParams params = topBar.getLayoutParams();
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				topBar.setLayoutParams(params);
			}
			if (visible) {
				topBar.setVisibility(View.VISIBLE);
			} else {
				topBar.setVisibility(View.GONE);
			}
		}

		if (bottomBar != null) {
			if (hasNavigationBar && immersiveMode) {
				ViewGroup.LayoutParams params = bottomBar.getLayoutParams();
				params.width = contentWidth;
				bottomBar.setLayoutParams(params);
			} else {
				ViewGroup.LayoutParams params = bottomBar.getLayoutParams();
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				bottomBar.setLayoutParams(params);
			}

			if (visible) {
				bottomBar.setVisibility(View.VISIBLE);
			} else {
				bottomBar.setVisibility(View.GONE);
			}
		}

		// Only showing restarts the countdown; hiding leaves any pending hide task in place.
		if (visible && autoHideEnabled) {
			scheduleHide(4000);
		}
		if (visibilityListener != null) {
			visibilityListener.onVisibilityChanged(visible);
		}
	}

}
