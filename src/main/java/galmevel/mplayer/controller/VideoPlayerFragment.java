/*
 * Hosts a VideoSurfaceView in a support-library Fragment and wires a VideoControlManager to it.
 * The fragment registers itself with the manager as the listener for errors, state, completion,
 * position, progress and visibility. onCreate builds the time formatter, the PlayerHandler and a
 * connectivity receiver. onCreateView inflates the layout named in the arguments. onViewCreated
 * finds the surface view, binds whichever optional control views have ids, creates the manager and
 * starts any channel passed in. Player callbacks become PlayerHandler messages or posts, and the
 * start, pause and stop lifecycle steps are forwarded to the manager.
 */
package galmevel.mplayer.controller;

import android.app.Activity;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import galmevel.mplayer.player.PositionListener;
import galmevel.mplayer.player.Channel;
import galmevel.mplayer.player.ErrorListener;
import galmevel.mplayer.player.CompletionListener;
import galmevel.mplayer.player.PlayerError;
import galmevel.mplayer.player.PlayerState;
import galmevel.mplayer.player.ProgressListener;
import galmevel.mplayer.player.StateListener;
import galmevel.mplayer.utils.NetStatusBroadcastReceiver;

import java.util.Formatter;
import java.util.Locale;

public class VideoPlayerFragment extends Fragment implements ErrorListener, CompletionListener, ProgressListener, PositionListener, StateListener, ControlStateListener {
	private View controlView;

	/**
	 * Set by onError on URL_ERROR and consumed by onState on the next INITIALIZED. It is volatile
	 * so a write on one thread is seen on another.
	 */
	private volatile boolean restartPending;
	protected String packageName;
	protected Resources resources;
	public Activity activity;
	public int seekPosition;

	private ErrorListener errorListener;
	private CompletionListener completionListener;
	private ProgressListener progressListener;
	private StateListener stateListener;
	private PositionListener positionListener;
	private ControlStateListener visibilityListener;

	private PlayerHandler messageHandler;
	protected VideoControlManager controlManager;
	private FragmentClickListener clickListener;
	private Channel channel;
	private VideoSurfaceView surfaceView;
	private NetStatusBroadcastReceiver netReceiver;

	/**
	 * View ids use 0 for unset, because the setters reject anything at or below 0 and the bind
	 * methods skip ids that are not positive.
	 */
	int hintViewId;
	int controlViewId;
	private int seekBarId;
	int pauseViewId;
	private int slideStartId;
	private int slideEndId;
	private int titleViewId;
	private int elapsedViewId;
	private boolean autoPlay;
	TextView titleView;
	TextView elapsedView;
	View playView;
	View pauseButton;
	SeekBar seekBar;
	/**
	 * formatter writes into formatBuilder, and formatTime empties the builder before each call so
	 * the returned string holds one time only.
	 */
	StringBuilder formatBuilder;
	Formatter formatter;

	// Formats a number of seconds as mm:ss, or h:mm:ss when it spans an hour or more
	static String formatTime(VideoPlayerFragment fragment, int totalSeconds) {
		// Returns an empty string before onCreate builds the formatter and after onDestroy clears
		// it.
		if (fragment.formatBuilder == null || fragment.formatter == null) {
			return "";
		}
		// Example: 3725 seconds gives seconds 5, minutes 62 % 60 = 2 and hours 1, so the result is
		// "1:02:05". 125 seconds gives "02:05".
		int seconds = totalSeconds % 60;
		int minutes = totalSeconds / 60 % 60;
		int hours = totalSeconds / 3600;
		// Formatter appends to its builder, so without this reset each result would be prefixed by
		// every earlier one.
		fragment.formatBuilder.setLength(0);
		if (hours > 0) {
			return fragment.formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		}
		return fragment.formatter.format("%02d:%02d", minutes, seconds).toString();
	}

	// The id of a separate play view. None is set here: 0 is the unset id, which matches no view.
	static int getPlayViewId(VideoPlayerFragment fragment) {
		return 0;
	}

	/**
	 * Both ids must be positive. The overlay is bound only once the surface view has been found,
	 * and onViewCreated calls bindSlideListener again.
	 */
	public final void setSlideViewIds(int start, int end) {
		if (start <= 0 || end <= 0) {
			throw new IllegalArgumentException("view id is illegal");
		}
		this.slideStartId = start;
		this.slideEndId = end;
		this.bindSlideListener();
	}

	public final void setChannel(Channel channel) {
		this.channel = channel;
		// controlManager is created in onViewCreated, so this must not be called before then.
		this.controlManager.setChannel(this.channel);
		// A non-null channel hides the seek bar, elapsed time and title. A null channel leaves
		// their visibility unchanged.
		if (this.channel != null) {
			if (seekBar != null)
				this.seekBar.setVisibility(View.INVISIBLE);
			if (this.elapsedView != null)
				this.elapsedView.setVisibility(View.INVISIBLE);
			if (titleView != null)
				this.titleView.setVisibility(View.INVISIBLE);
		}
	}

	public final void setCompletionListener(CompletionListener listener) {
		this.completionListener = listener;
	}

	public final void setErrorListener(ErrorListener listener) {
		this.errorListener = listener;
	}

	@Override
	public final void onVisibilityChanged(boolean shown) {

	}

	public final boolean isPlaying() {
		// Reports false when no manager exists, that is, before onViewCreated or after onDestroy.
		return controlManager == null ? false : controlManager.isPlaying();
	}

	@Override
	public final boolean onCompletion(int event) {
		return completionListener != null ? completionListener.onCompletion(event) : false;
	}

	@Override
	public final boolean onError(PlayerError error, String msg) {
		// Only URL_ERROR gets extra handling: it flags a restart, which onState posts once the
		// player reports INITIALIZED. Every error is then passed on to errorListener, and the
		// result is false when none is set.
		switch (error) {
		case URL_ERROR:
			this.restartPending = true;
			break;
		}
		return errorListener != null ? errorListener.onError(error, msg) : false;
	}

	@Override
	public boolean onState(PlayerState state) {
		switch (state) {
		case INITIALIZED: {
			// Posts RestartRunnable once per URL error and clears the flag.
			if (restartPending) {
				restartPending = false;
				this.messageHandler.post(new RestartRunnable(this));
			}
			break;
		}
		// PLAYING queues message 4 after 500 ms and STOPPED sends message 6 at once. PlayerHandler
		// interprets these codes, and the null checks cover the period after onDestroy.
		case PLAYING: {
			if (messageHandler != null)
				messageHandler.sendEmptyMessageDelayed(4, 500);
			break;
		}
		case STOPPED: {
			if (messageHandler != null)
				messageHandler.sendEmptyMessage(6);
			break;
		}
		default:
			break;
		}
		// Always returns false, whatever the state.
		return false;
	}

	public final void enableAutoPlay(boolean enable) {
		// The flag is applied immediately only if the manager exists. Otherwise onViewCreated
		// applies it when it creates the manager.
		this.autoPlay = enable;
		if (this.controlManager != null) {
			VideoControlManager.setImmersiveMode(enable);
		}
	}

	@Override
	public final boolean onProgress(int percent) {
		// Progress percentages are ignored here and always acknowledged with true.
		return true;
	}

	@Override
	public final boolean onPosition(int progress) {
		// Negative positions are refused with false. Others go to the handler as message 3 with
		// arg1 set to the position, so onPosition(42) sends what=3, arg1=42.
		if (progress >= 0) {
			if (messageHandler != null) {
				Message m = messageHandler.obtainMessage();
				m.what = 3;
				m.arg1 = progress;
				messageHandler.sendMessage(m);
			}
			return true;
		} else {
			return false;
		}
	}

	public final void setHintViewId(int id) {
		// The id-setter pattern: the id must be positive, and binding is tried at once. Binding
		// does nothing until onCreateView sets activity, and onViewCreated binds again.
		if (id <= 0) {
			throw new IllegalArgumentException("view id is illegal");
		}
		this.hintViewId = id;
		this.bindHintView();
	}

	public final void setControlViewId(int id) {
		if (id <= 0) {
			throw new IllegalArgumentException("view id is illegal");
		}
		this.controlViewId = id;
		this.bindControlView();
	}

	public final void setSeekBarId(int id) {
		if (id <= 0) {
			throw new IllegalArgumentException("view id is illegal");
		}
		this.seekBarId = id;
		this.bindSeekBar();
	}

	public final void setPauseViewId(int id) {
		if (id <= 0) {
			throw new IllegalArgumentException("view id is illegal");
		}
		this.pauseViewId = id;
		this.bindPauseButton();
	}

	public final void setTitleViewId(int id) {
		if (id <= 0) {
			throw new IllegalArgumentException("view id is illegal");
		}
		this.titleViewId = id;
		this.bindTitleView();
	}

	public final void setElapsedViewId(int id) {
		if (id <= 0) {
			throw new IllegalArgumentException("view id is illegal");
		}
		this.elapsedViewId = id;
		this.bindElapsedView();
	}

	private void bindHintView() {
		if (activity == null)
			return;
		// The first time this runs, "pref_key_use" is absent, so it is stored as true and the hint
		// stays visible. On every later run the key exists and the hint is hidden.
		SharedPreferences preferences = this.getActivity().getSharedPreferences("preference_use_hint", Activity.MODE_PRIVATE);
		if (hintViewId > 1) {
			View hintView = activity.findViewById(hintViewId);
			if (!preferences.contains("pref_key_use")) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("pref_key_use", true);
				// commit writes synchronously, so the flag is on disk before the method continues.
				editor.commit();
			} else {
				if (hintView != null) {
					hintView.setVisibility(View.GONE);
				}
			}
			if (hintView != null) {
				hintView.setOnClickListener(this.clickListener);
			}
		}
	}

	private void bindControlView() {
		// Each bind method looks the view up only while its reference is null, so repeated calls
		// from setters and onViewCreated bind it once. onDestroyView clears the references so the
		// next view gets rebound.
		if (controlViewId > 0 && activity != null && controlView == null) {
			controlView = activity.findViewById(controlViewId);
			controlView.setOnClickListener(clickListener);
		}
	}

	private void bindSeekBar() {
		if (seekBarId > 0 && activity != null && seekBar == null) {
			seekBar = (SeekBar) activity.findViewById(seekBarId);
			seekBar.setOnSeekBarChangeListener(new SeekBarListener(VideoPlayerFragment.this));
		}
	}

	private void bindPauseButton() {
		if (pauseViewId > 0 && activity != null && pauseButton == null) {
			pauseButton = activity.findViewById(pauseViewId);
			pauseButton.setOnClickListener(clickListener);
		}
	}

	private void bindTitleView() {
		if (titleViewId > 0 && titleView == null && activity != null) {
			titleView = (TextView) activity.findViewById(titleViewId);
		}
	}

	private void bindElapsedView() {
		if (elapsedViewId > 0 && elapsedView == null && activity != null) {
			elapsedView = (TextView) activity.findViewById(elapsedViewId);
		}
	}

	private void bindSlideListener() {
		// Needs both slide ids and the surface view. A new HintOverlay is built on each successful
		// call.
		if (slideStartId <= 0 || slideEndId <= 0 || surfaceView == null) {
			return;
		}
		HintOverlay hintOverlay = new HintOverlay(activity);
		hintOverlay.bindLayout(slideStartId);
		hintOverlay.bindText(slideEndId);
		surfaceView.setOnSlideListener(hintOverlay);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.formatBuilder = new StringBuilder();
		this.formatter = new Formatter(this.formatBuilder, Locale.getDefault());
		this.messageHandler = new PlayerHandler(this);
		this.netReceiver = new NetStatusBroadcastReceiver(this.messageHandler);
		// Registered here and unregistered in onDestroy. Connectivity changes reach the fragment
		// through messageHandler.
		this.getActivity().registerReceiver(this.netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		this.clickListener = new FragmentClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.activity = getActivity();
		this.resources = activity.getResources();
		this.packageName = activity.getPackageName();
		Bundle args = getArguments();
		// getInt yields 0 for a missing key, so the containsKey check that follows is what catches
		// an absent layout id.
		int layoutId = args.getInt("arg_layout_id");
		if (!args.containsKey("arg_layout_id")) {
			throw new IllegalStateException("layout id is null, use getInstance() to get this fragment");
		}
		if (!args.containsKey("arg_surfaceView_id")) {
			throw new IllegalStateException("surface view id is null, use getInstance() and ARG_SURFACEVIEW_ID to get this fragment");
		}
		return inflater.inflate(layoutId, null);
	}

	@Override
	public void onDestroy() {
		if (netReceiver != null) {
			// unregisterReceiver uses activity, so it must run before activity is cleared below.
			this.activity.unregisterReceiver(netReceiver);
			netReceiver = null;
		}
		// The manager is destroyed before its reference is dropped. After this, lifecycle methods
		// that call controlManager would fail until a new one is created.
		this.controlManager.destroy();

		this.errorListener = null;
		this.completionListener = null;
		this.progressListener = null;
		this.stateListener = null;
		this.positionListener = null;
		this.visibilityListener = null;

		this.controlManager = null;
		this.titleView = null;
		this.messageHandler = null;
		this.elapsedView = null;
		this.resources = null;
		this.pauseButton = null;
		this.seekBar = null;
		this.channel = null;
		this.formatBuilder = null;
		this.formatter = null;
		this.playView = null;
		this.packageName = null;
		this.surfaceView = null;
		this.activity = null;

		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// These views go with the fragment's view, so onViewCreated looks up and binds the new ones.
		this.surfaceView = null;
		this.controlView = null;
		this.seekBar = null;
		this.pauseButton = null;
		this.titleView = null;
		this.elapsedView = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Lifecycle steps are delegated to controlManager, which exists only between onViewCreated and
		// onDestroy.
		this.controlManager.pause();
	}

	@Override
	public void onStart() {
		super.onStart();
		this.controlManager.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stopping ends playback rather than pausing it, so onStart runs the manager's start again
		// when the fragment returns.
		this.controlManager.stopPlayback();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Looked up only while null. onDestroyView clears it.
		if (surfaceView == null) {
			// onCreateView has already checked that the surface view id argument is present.
			surfaceView = (VideoSurfaceView) view.findViewById(getArguments().getInt("arg_surfaceView_id"));
			if (surfaceView == null)
				throw new IllegalStateException("your layout must contains a VideoSurfaceView");
		}
		this.bindHintView();
		this.bindPauseButton();
		this.bindSeekBar();
		this.bindSlideListener();
		this.bindTitleView();
		this.bindElapsedView();
		this.bindControlView();
		// Created once per fragment, so the manager survives view recreation. onDestroy is the
		// only place that drops it.
		if (this.controlManager == null) {
			this.controlManager = new VideoControlManager(this.activity);
			VideoControlManager.setImmersiveMode(this.autoPlay);
		}
		if (controlManager != null) {
			// Listeners are registered again on every onViewCreated, always pointing back at this
			// fragment.
			controlManager.setErrorListener(this);
			controlManager.setStatusListener(this);
			controlManager.setCompletionListener(this);
			controlManager.setPositionListener(this);
			controlManager.setProgressListener(this);
			controlManager.setVisibilityListener(this);
		}
		// An arg_channel argument starts with that channel. setChannel needs controlManager, created
		// above.
		Channel channel = (Channel) getArguments().getParcelable("arg_channel");
		if (channel != null)
			this.setChannel(channel);
	}

}
