/*
 * Builds, entirely in code, a control overlay for a GalmevelVideoView. It has a top bar with an
 * exit button, a zoom toggle, a title and a progress row; a bottom bar with pause/play and a
 * volume slider; and a right-side panel of three quality buttons. attachToPlayer must run first,
 * because the click listeners and onPrepared read videoView. onPrepared picks either the VOD
 * layout (seek bar, time labels, pause button) or the title-only layout, then arms a 5-second
 * auto-hide. The handler carries two messages: 1 hides the bars through toggleVisibility, and 2
 * refreshes progress and re-posts itself each second while the bars show and the video plays.
 */
package galmevel.extend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import galmevel.base.Channel;
import galmevel.base.ChannelUrl;
import galmevel.media.GalmevelMediaPlayer;
import galmevel.out.AppConfig;
import galmevel.out.ResourceLoader;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Iterator;
import java.util.Locale;

public class GalmevelMediaController extends RelativeLayout implements
		SeekBar.OnSeekBarChangeListener, GalmevelVideoView.BufferListener, GalmevelVideoView.PreparedListener {

	/**
	 * Set only by attachToPlayer; null until then, and the click listeners below dereference it
	 * without a null check.
	 */
	GalmevelVideoView videoView;
	/**
	 * Runs on a 0–1000 scale once onPrepared sets its max; before that it keeps the SeekBar
	 * default range and this controller as its listener.
	 */
	SeekBar progressBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	/**
	 * Quality options for the current channel; levels 0, 1 and 2 drive the low, mid and high
	 * buttons and any other level is ignored. Null or empty hides the quality panel in
	 * refreshDefinitionBar.
	 */
	private ArrayList<ChannelUrl> channelUrls = null;

	private RelativeLayout topBar;
	private View zoomButton;

	private SeekBar volumeBar;
	private View bottomBar;
	private RelativeLayout definitionPanel;
	private LinearLayout progressRow;
	/**
	 * Holds the icon-plus-label container, not the clickable icon; the pause and play listeners
	 * toggle these two containers so one replaces the other.
	 */
	private View pauseButton;
	private View playButton;
	/**
	 * Last playback position read by updateProgress, in milliseconds.
	 */
	private int position;

	private ImageView highDefinitionButton;
	private ImageView midDefinitionButton;
	private ImageView lowDefinitionButton;

	/**
	 * Attached to the hidden exit button, so a click on it does nothing.
	 */
	private OnClickListener emptyClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};
	private TextView titleView;

	/**
	 * Only screen modes SCREEN_FULL and SCREEN_INC_IN are swapped; any other mode is ignored. The
	 * zoom button's selected state changes only when switchScreen reports success, so the icon
	 * stays in step with the real mode.
	 */
	private OnClickListener screenModeListener = new OnClickListener() {

		public void onClick(View v) {
			switch (videoView.getScreenMode()) {
			case GalmevelMediaPlayer.SCREEN_FULL:
				if (videoView.switchScreen(GalmevelMediaPlayer.SCREEN_INC_IN)) {
					zoomButton.setSelected(false);
				}
				break;
			case GalmevelMediaPlayer.SCREEN_INC_IN:
				if (videoView.switchScreen(GalmevelMediaPlayer.SCREEN_FULL))
					zoomButton.setSelected(true);
				break;
			}
		}
	};

	/**
	 * Pauses and swaps the visible container from pause to play; does nothing if either container
	 * is missing. The progress ticker (message 2) ends on its next run because isPlaying turns
	 * false.
	 */
	private OnClickListener pauseListener = new OnClickListener() {

		public void onClick(View v) {
			if (pauseButton == null || playButton == null) {
				return;
			} else {
				videoView.pause();
				pauseButton.setVisibility(GONE);
				playButton.setVisibility(VISIBLE);
			}
		}
	};

	/**
	 * Resumes playback and swaps back to the pause container. It posts no message 2, so the
	 * progress ticker stays stopped until toggleVisibility, onPrepared or the end of a seek drag
	 * posts it.
	 */
	private OnClickListener playListener = new OnClickListener() {

		public void onClick(View v) {
			if (pauseButton == null || playButton == null) {
				return;
			} else {
				videoView.start();
				playButton.setVisibility(GONE);
				pauseButton.setVisibility(VISIBLE);
			}
		}
	};

	/**
	 * Built with the no-argument Handler, so it binds to the Looper of the thread that constructs
	 * the controller; that has to be the UI thread, since the messages touch views.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Auto-hide fires only while the bars show, so a stale timeout arriving after a
				// manual hide does not reopen them.
				if (showing)
					toggleVisibility();
				break;
			case 2:
				// Progress tick; it re-posts only while the bars show and the video plays, so it
				// stops by itself when either ends.
				if (showing) {
					int pos = updateProgress();
					if (videoView != null && videoView.isPlaying())
						sendMessageDelayed(obtainMessage(2), 1000 - pos % 1000);
				}
			}
		}

	};

	/**
	 * Shared by every formatTime call; formatTime empties the builder first because the Formatter
	 * appends to it.
	 */
	private StringBuilder formatBuilder;
	private Formatter formatter;

	/**
	 * True while the top and bottom bars are visible. It starts true because the constructor
	 * leaves the top bar visible, and it gates both handler messages.
	 */
	private boolean showing;

	public GalmevelMediaController(Context context) {
		super(context);
		this.formatBuilder = new StringBuilder();
		this.formatter = new Formatter(this.formatBuilder, Locale.getDefault());
		this.showing = true;

		this.topBar = new RelativeLayout(getContext());
		topBar.setId(103);
		// Consumes every touch on the top bar so taps there don't reach onTouchEvent and toggle
		// the bars away.
		topBar.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Screen size in pixels from the default display; it feeds the exit-button size choice,
		// the play-button container width and the volume margins.
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		Button exit = new Button(getContext());
		// Invisible rather than gone, so it still holds the slot (id 100) that the title and
		// progress row are placed against.
		exit.setVisibility(View.INVISIBLE);
		exit.setText(ResourceLoader.getLocalizedString(0));
		exit.setTextColor(Color.WHITE);
		exit.setTextSize(12);
		exit.setSingleLine(true);
		exit.setBackgroundDrawable(ResourceLoader.loadDrawable("galmevel_play_ctl_exit.png"));
		exit.setId(100);
		exit.setOnClickListener(this.emptyClickListener);
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		RelativeLayout.LayoutParams paramExit = new RelativeLayout.LayoutParams(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 53, dm),
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, dm));
		// Screens with more pixels than 800 × 480 = 384000 get the wider 68 dp button; 1280 × 720
		// gives 921600 and qualifies, while 800 × 480 itself does not.
		if (height * width > 800 * 480) {
			paramExit = new RelativeLayout.LayoutParams(
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68, dm),
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, dm));
		}
		paramExit.addRule(9, -1);
		paramExit.addRule(15, -1);
		paramExit.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
		paramExit.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm);
		paramExit.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
		paramExit.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm);
		topBar.addView(exit, paramExit);

		this.zoomButton = new ImageView(getContext());
		this.zoomButton.setId(101);
		// A StateListDrawable uses the first entry whose states match, so the wildcard zoom_out
		// image must be added last; selected or pressed shows zoom_in.
		StateListDrawable sld = new StateListDrawable();
		Drawable img = ResourceLoader.loadDrawable("galmevel_play_ctl_zoom_in.png");
		sld.addState(new int[] { android.R.attr.state_selected }, img);
		sld.addState(new int[] { android.R.attr.state_pressed }, img);
		img = ResourceLoader.loadDrawable("galmevel_play_ctl_zoom_out.png");
		sld.addState(StateSet.WILD_CARD, img);
		this.zoomButton.setBackgroundDrawable(sld);
		RelativeLayout.LayoutParams paramZoom = new RelativeLayout.LayoutParams(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, dm),
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33, dm));

		paramZoom.addRule(11, -1);
		paramZoom.addRule(15, -1);
		paramZoom.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
		paramZoom.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm);
		paramZoom.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
		paramZoom.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm);
		topBar.addView(this.zoomButton, paramZoom);
		this.zoomButton.setOnClickListener(this.screenModeListener);

		this.titleView = new TextView(getContext());
		this.titleView.setGravity(Gravity.CENTER);
		this.titleView.setTextColor(Color.WHITE);
		// Marquee scrolling needs single-line text and focus, hence the focusable settings; it
		// scrolls three times, then stops.
		this.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		this.titleView.setFocusable(true);
		this.titleView.setFocusableInTouchMode(true);
		this.titleView.setMarqueeRepeatLimit(3);
		this.titleView.setHorizontallyScrolling(true);
		this.titleView.setSingleLine(true);
		this.titleView.setVisibility(View.GONE);
		LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						43, dm));
		// Fills the space between the zoom button (id 101) and the exit button (id 100).
		params.addRule(RelativeLayout.LEFT_OF, 101);
		params.addRule(RelativeLayout.RIGHT_OF, 100);
		topBar.addView(this.titleView, params);

		// Progress row: elapsed time, a SeekBar, and total time.
		LinearLayout ll = new LinearLayout(getContext());
		ll.setGravity(Gravity.CENTER);
		this.progressRow = ll;
		currentTimeView=new TextView(getContext());
		currentTimeView.setGravity(Gravity.CENTER);
		currentTimeView.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams currentTimeViewParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		currentTimeViewParams.setMargins((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  5,dm), 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  5, dm), 0);
		currentTimeViewParams.gravity=Gravity.CENTER_VERTICAL;
		progressRow.addView(currentTimeView,currentTimeViewParams);
		progressBar=new SeekBar(getContext());
		progressBar.setOnSeekBarChangeListener(this);
		progressBar.setThumbOffset(7);
		LinearLayout.LayoutParams progressBarParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressBarParams.gravity=Gravity.CENTER_VERTICAL;
		// Weight 1 lets the bar absorb whatever width the two time labels leave.
		progressBarParams.weight=1;
		progressRow.addView(progressBar,progressBarParams);
		totalTimeView=new TextView(getContext());
		totalTimeView.setTextColor(Color.WHITE);
		totalTimeView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams totalTimeViewParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		totalTimeViewParams.setMargins((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  5, dm), 0,(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  5, dm), 0);
		totalTimeViewParams.gravity=Gravity.CENTER_VERTICAL;
		progressRow.addView(totalTimeView,totalTimeViewParams);
		

		// Placed relative to the same two ids as the title (100 and 101); onPrepared shows either
		// this row or the title, never both.
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(15, -1);
		params.addRule(0, 101);
		params.addRule(1, 100);
		topBar.addView(this.progressRow, params);

		RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, dm));
		topBar.setBackgroundDrawable(ResourceLoader.loadDrawable("galmevel_play_ctl_top_bg.png"));
		topBarParams.addRule(10, -1);
		addView(topBar, topBarParams);

		this.bottomBar = new RelativeLayout(getContext());
		(((RelativeLayout) this.bottomBar)).setBackgroundDrawable(ResourceLoader
				.loadDrawable("galmevel_play_ctl_bg_s.png"));

		LinearLayout playbtnContainer = new LinearLayout(getContext());
		playbtnContainer.setOrientation(LinearLayout.HORIZONTAL);
		playbtnContainer.setId(104);
		// Usable width after a 100 dp allowance, split in five. At 1280 px and density 2.0 this is
		// (1280 − 200) / 5 = 216 px per button container.
		int notBorderWidth = width - (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, dm);
		int CONTROL_BUTTON_WIDTH = notBorderWidth / 5;
		LinearLayout.LayoutParams playbtnContainerParams = new LinearLayout.LayoutParams(
				CONTROL_BUTTON_WIDTH, LayoutParams.WRAP_CONTENT);
		playbtnContainerParams.leftMargin = 0;

		LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, dm), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, dm));
		btnLayoutParams.gravity = Gravity.CENTER;
		btnLayoutParams.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, dm),0,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, dm),0);
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout pauseButtonContainer = new LinearLayout(getContext());
		pauseButtonContainer.setOrientation(LinearLayout.VERTICAL);

		ImageView pauseBtn = new ImageView(getContext());
		pauseButtonContainer.addView(pauseBtn, btnLayoutParams);
		sld = new StateListDrawable();
		img = ResourceLoader.loadDrawable("galmevel_player_vod_pause_select.png");
		sld.addState(new int[]{android.R.attr.state_selected}, img);
		sld.addState(new int[]{android.R.attr.state_pressed}, img);
		sld.addState(StateSet.WILD_CARD, ResourceLoader.loadDrawable("galmevel_player_vod_pause.png"));
		pauseBtn.setBackgroundDrawable(sld);
		TextView pauseText = new TextView(getContext());
		pauseText.setText(ResourceLoader.getLocalizedString(4));
		pauseText.setTextSize(13);
		pauseText.setTextColor(Color.WHITE);
		pauseText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		pauseButtonContainer.addView(pauseText, textLayoutParams);
		playbtnContainer.addView(pauseButtonContainer, playbtnContainerParams);
		// Both containers start gone. The constructor's final step turns the pause container
		// INVISIBLE and onPrepared makes it VISIBLE for VOD, while the play container stays gone
		// until pauseListener shows it.
		pauseButtonContainer.setVisibility(View.GONE);
		// The listener sits on the icon but the container is what gets hidden, so the icon and its
		// label vanish together.
		pauseBtn.setOnClickListener(this.pauseListener);
		this.pauseButton = pauseButtonContainer;
		// The same locals are reused to build the play container, which shares its size parameters
		// with the pause container.
		pauseButtonContainer = new LinearLayout(getContext());
		pauseButtonContainer.setOrientation(LinearLayout.VERTICAL);
		pauseBtn = new ImageView(getContext());
		pauseButtonContainer.addView(pauseBtn, btnLayoutParams);
		sld = new StateListDrawable();
		img = ResourceLoader.loadDrawable("galmevel_player_vod_play_select.png");
		sld.addState(new int[]{android.R.attr.state_selected}, img);
		sld.addState(new int[]{android.R.attr.state_pressed}, img);
		sld.addState(StateSet.WILD_CARD, ResourceLoader.loadDrawable("galmevel_player_vod_play.png"));
		pauseBtn.setBackgroundDrawable(sld);
		pauseText = new TextView(getContext());
		pauseText.setText(ResourceLoader.getLocalizedString(5));
		pauseText.setTextSize(13);
		pauseText.setTextColor(Color.WHITE);
		pauseText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		pauseButtonContainer.addView(pauseText, textLayoutParams);
		playbtnContainer.addView(pauseButtonContainer, playbtnContainerParams);
		pauseButtonContainer.setVisibility(View.GONE);
		pauseBtn.setOnClickListener(this.playListener);
		this.playButton = pauseButtonContainer;

		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		(((RelativeLayout) this.bottomBar)).addView(playbtnContainer,
				relativeLayoutParams);

		// Volume row: a speaker icon, then a SeekBar mirroring the music stream.
		LinearLayout volumeContainer = new LinearLayout(getContext());
		volumeContainer.setGravity(Gravity.CENTER_VERTICAL);
		volumeContainer.setOrientation(LinearLayout.HORIZONTAL);
		volumeContainer.setId(105);
		Bitmap bVoice = ResourceLoader.loadBitmap("galmevel_image_horn.png");
		RelativeLayout voiceSpeaker = new RelativeLayout(getContext());

		int voiceSpeakerWH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, dm);
		RelativeLayout.LayoutParams voiceSpeakerParams = new RelativeLayout.LayoutParams(
				voiceSpeakerWH, voiceSpeakerWH);
		volumeContainer.addView(voiceSpeaker, voiceSpeakerParams);
		ImageView voiceImageView = new ImageView(getContext());
		voiceImageView.setImageBitmap(bVoice);
		voiceImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageViewParams.addRule(15, -1);
		imageViewParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm);
		voiceSpeaker.addView(voiceImageView, imageViewParams);

		this.volumeBar = new SeekBar(getContext());
		this.volumeBar.setOnSeekBarChangeListener(this);
		this.volumeBar.setFocusable(true);

		AudioManager am = (AudioManager) getContext().getSystemService(
				Context.AUDIO_SERVICE);
		// Seeds the bar with the current music volume and the stream maximum, so each slider
		// position is one volume step; a maximum of 15 gives positions 0 to 15.
		int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		this.volumeBar.setMax(maxVolume);
		this.volumeBar.setProgress(volume);

		LinearLayout.LayoutParams volumeBarLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		volumeContainer.addView(this.volumeBar, volumeBarLayoutParams);

		RelativeLayout.LayoutParams volumeContainerLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		volumeContainerLayoutParams.addRule(12, -1);
		volumeContainerLayoutParams.addRule(11, -1);
		// Side margins of one eighth of the screen width each: 160 px on a 1280 px screen.
		volumeContainerLayoutParams.setMargins(width / 8, 0, width / 8, 0);
		volumeContainerLayoutParams.addRule(1, 112);
		(((RelativeLayout) this.bottomBar)).addView(volumeContainer,
				volumeContainerLayoutParams);

		(((RelativeLayout) this.bottomBar))
				.setOnTouchListener(new OnTouchListener() {

					// As with the top bar, consuming every touch keeps taps on the bottom bar from
					// toggling the controller.
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});

		// Quality panel: a 50 × 167 dp background with three 50 dp buttons stacked on its right
		// edge; a 15 dp top margin plus 3 × 50 dp = 165 dp, so the stack fits inside the
		// background.
		definitionPanel = new RelativeLayout(getContext());
		ImageView d_background = new ImageView(getContext());
		d_background.setId(106);
		d_background.setBackgroundDrawable(ResourceLoader.loadDrawable("galmevel_definition_bg.png"));
		RelativeLayout.LayoutParams d_params = new RelativeLayout.LayoutParams(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, dm),
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 167, dm));
		d_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		d_params.addRule(ALIGN_PARENT_TOP, -1);
		definitionPanel.addView(d_background, d_params);

		highDefinitionButton = new ImageView(getContext());
		highDefinitionButton.setId(107);
		// Switches the channel to its level 2 URL. It returns at once with no channel or when
		// level 2 is already current, and if several URLs have level 2 the last one in the list
		// wins. On a match it redraws the panel and hides the whole controller.
		highDefinitionButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Channel currentChannel = videoView.getChannel();
				if (currentChannel == null
						|| currentChannel.channelUrl.level == 2) {
					return;
				}
				if (channelUrls != null) {
					boolean supported = false;
					for (ChannelUrl ui : channelUrls) {
						if (ui.level == 2) {
							currentChannel.channelUrl = ui;
							supported = true;
						}
					}
					if (supported) {
						refreshDefinitionBar();
						GalmevelMediaController.this.setVisibility(View.GONE);
					}
				}
			}
		});
		highDefinitionButton.setBackgroundDrawable(ResourceLoader.loadDrawable("galmevel_d_high.png"));
		RelativeLayout.LayoutParams highDefinitionButtonLayoutParams = new RelativeLayout.LayoutParams(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, dm),
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, dm));
		highDefinitionButtonLayoutParams
				.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		highDefinitionButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		highDefinitionButtonLayoutParams.setMargins(0,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm), 0, 0);
		definitionPanel
				.addView(highDefinitionButton, highDefinitionButtonLayoutParams);

		midDefinitionButton = new ImageView(getContext());
		midDefinitionButton.setId(108);
		// Same pattern as the level 2 button, for level 1.
		midDefinitionButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Channel currentChannel = videoView.getChannel();
				if (currentChannel == null
						|| currentChannel.channelUrl.level == 1) {
					return;
				}
				if (channelUrls != null) {
					boolean supported = false;
					for (ChannelUrl ui : channelUrls) {
						if (ui.level == 1) {
							currentChannel.channelUrl = ui;
							supported = true;
						}
					}
					if (supported) {
						refreshDefinitionBar();
						GalmevelMediaController.this.setVisibility(View.GONE);
					}
				}
			}
		});
		midDefinitionButton.setBackgroundDrawable(ResourceLoader.loadDrawable("galmevel_d_mid.png"));
		RelativeLayout.LayoutParams midDefinitionButtonLayoutParams = new RelativeLayout.LayoutParams(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, dm),
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, dm));
		midDefinitionButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		midDefinitionButtonLayoutParams.addRule(BELOW, 107);
		definitionPanel
				.addView(midDefinitionButton, midDefinitionButtonLayoutParams);

		lowDefinitionButton = new ImageView(getContext());
		lowDefinitionButton.setId(109);
		// Same pattern for level 0. The pressed image set as its first background is replaced the
		// first time refreshDefinitionBar reaches the button step.
		lowDefinitionButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Channel currentChannel = videoView.getChannel();
				if (currentChannel == null
						|| currentChannel.channelUrl.level == 0) {
					return;
				}
				if (channelUrls != null) {
					boolean supported = false;
					for (ChannelUrl ui : channelUrls) {
						if (ui.level == 0) {
							currentChannel.channelUrl = ui;
							supported = true;
						}
					}
					if (supported) {
						refreshDefinitionBar();
						GalmevelMediaController.this.setVisibility(View.GONE);
					}
				}
			}
		});
		lowDefinitionButton.setBackgroundDrawable(ResourceLoader.loadDrawable("galmevel_d_low_press.png"));
		RelativeLayout.LayoutParams lowDefinitionButtonLayoutParams = new RelativeLayout.LayoutParams(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, dm),
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, dm));
		lowDefinitionButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lowDefinitionButtonLayoutParams.addRule(RelativeLayout.BELOW, 108);
		definitionPanel
				.addView(lowDefinitionButton, lowDefinitionButtonLayoutParams);
		
		// Pinned to the right edge and centred vertically, between the two bars.
		RelativeLayout.LayoutParams definitionPanelParams = new RelativeLayout.LayoutParams(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, dm),
				LayoutParams.WRAP_CONTENT);
		definitionPanelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		definitionPanelParams.addRule(CENTER_VERTICAL, -1);
		// Added before the bottom bar, so if the two overlap the bottom bar draws on top; a
		// RelativeLayout draws later children over earlier ones.
		addView(definitionPanel, definitionPanelParams);

		int bottomBarHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, dm);

		relativeLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, bottomBarHeight);
		relativeLayoutParams.addRule(12, -1);
		addView(this.bottomBar, relativeLayoutParams);
		// Starting state before any video: top bar and title visible, quality panel gone, pause
		// container holding its space invisibly, and progress row gone until onPrepared finds a
		// VOD channel.
		this.topBar.setVisibility(View.VISIBLE);
		this.definitionPanel.setVisibility(View.GONE);
		this.pauseButton.setVisibility(View.INVISIBLE);
		this.progressRow.setVisibility(View.GONE);
		this.titleView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Stores the view that the click listeners and onPrepared read, registers this controller with
	 * it, and adds itself as a full-size child so the overlay covers the video.
	 */
	public void attachToPlayer(GalmevelVideoView player) {
		this.videoView=player;
		this.videoView.setMediaController(this);
		player.addView(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * Redraws the three quality buttons from channelUrls and the current channel. It first
	 * disables all three with their unavailable images; only with at least two URLs does it enable
	 * each level present and then mark the current level as pressed. With one URL all three stay
	 * disabled, and with none the panel is hidden.
	 */
	private void refreshDefinitionBar() {
		Log.e("GalmevelMediaController", "refreshDefinitionBar()");
		if (definitionPanel != null) {
			if (channelUrls == null
					|| channelUrls.size() == 0) {
				definitionPanel.setVisibility(View.GONE);
				} else {
					Channel currentChannel = videoView.getChannel();
					if (currentChannel != null) {
						// Only the exact code "en" selects the _en images; any other value uses
						// the default set.
						boolean isEn = AppConfig.getLanguage().equals("en");
						lowDefinitionButton.setEnabled(false);
						if (isEn) {
							lowDefinitionButton.setBackgroundDrawable(ResourceLoader.loadDrawable("galmevel_d_low_null_en.png"));
						} else {
							lowDefinitionButton.setBackgroundDrawable(ResourceLoader.loadDrawable("galmevel_d_low_null.png"));
						}
						midDefinitionButton.setEnabled(false);
						if (isEn) {
							midDefinitionButton.setBackgroundDrawable(ResourceLoader.loadDrawable("galmevel_d_mid_null_en.png"));
						} else {
							midDefinitionButton.setBackgroundDrawable(ResourceLoader.loadDrawable("galmevel_d_mid_null.png"));
						}
						highDefinitionButton.setEnabled(false);
						if (isEn) {
							highDefinitionButton.setBackgroundDrawable(ResourceLoader.loadDrawable("galmevel_d_high_null_en.png"));
						} else {
							highDefinitionButton.setBackgroundDrawable(ResourceLoader.loadDrawable("galmevel_d_high_null.png"));
						}

						if (channelUrls != null
								&& channelUrls.size() > 1) {
							Iterator<ChannelUrl> iterator = channelUrls
									.iterator();
							while (iterator.hasNext()) {
								// Levels outside 0–2 match no case and are skipped.
								switch (iterator.next().level) {
								case 0:
									lowDefinitionButton.setEnabled(true);
									lowDefinitionButton.setSelected(false);
									if (isEn) {
										lowDefinitionButton.setBackgroundDrawable(ResourceLoader.loadDrawable("galmevel_d_low_en.png"));
									} else {
										lowDefinitionButton.setBackgroundDrawable(ResourceLoader.loadDrawable("galmevel_d_low.png"));
									}
									break;
								case 1:
									midDefinitionButton.setEnabled(true);
									midDefinitionButton.setSelected(false);
									if (isEn) {
										midDefinitionButton.setBackgroundDrawable(ResourceLoader.loadDrawable("galmevel_d_mid_en.png"));
									} else {
										midDefinitionButton.setBackgroundDrawable(ResourceLoader.loadDrawable("galmevel_d_mid.png"));
									}
									break;
								case 2:
									highDefinitionButton.setEnabled(true);
									highDefinitionButton.setSelected(false);
									if (isEn) {
										highDefinitionButton.setBackgroundDrawable(ResourceLoader.loadDrawable("galmevel_d_high_en.png"));
									} else {
										highDefinitionButton.setBackgroundDrawable(ResourceLoader.loadDrawable("galmevel_d_high.png"));
									}
									break;
								}
							}

							// Runs after the loop so the current level's pressed image overrides
							// the normal one. For example, URLs at levels 0 and 2 with level 2
							// current leave mid disabled, low normal and high pressed.
							switch (currentChannel.channelUrl.level) {
							case 0:
								lowDefinitionButton.setSelected(true);
								if (isEn) {
									lowDefinitionButton.setBackgroundDrawable(ResourceLoader.loadDrawable("galmevel_d_low_press_en.png"));
								} else {
									lowDefinitionButton.setBackgroundDrawable(ResourceLoader.loadDrawable("galmevel_d_low_press.png"));
								}
								break;
							case 1:
								midDefinitionButton.setSelected(true);
								if (isEn) {
									midDefinitionButton.setBackgroundDrawable(ResourceLoader.loadDrawable("galmevel_d_mid_press_en.png"));
								} else {
									midDefinitionButton.setBackgroundDrawable(ResourceLoader.loadDrawable("galmevel_d_mid_press.png"));
								}
								break;
							case 2:
								highDefinitionButton.setSelected(true);
								if (isEn) {
									highDefinitionButton.setBackgroundDrawable(ResourceLoader.loadDrawable("galmevel_d_high_press_en.png"));
								} else {
									highDefinitionButton.setBackgroundDrawable(ResourceLoader.loadDrawable("galmevel_d_high_press.png"));
								}
								break;
							}
						}
					}
				}
		}
	}

	/**
	 * Shared by every SeekBar that still has this controller as its listener: always the volume
	 * bar, and the progress bar until onPrepared replaces its listener. Each change, from the user
	 * or from code, sets the music-stream volume to progress.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		AudioManager am = (AudioManager) getContext().getSystemService(
				Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
				AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	/**
	 * Reads the position and writes the elapsed label; for VOD it also scales position and buffer
	 * to the bar's 0–1000 range. It returns the position in ms, or 0 when there is no video view
	 * or channel. Example: 30000 ms of 120000 gives 1000 × 30000 / 120000 = 250; the long product
	 * avoids int overflow past about 2147483 ms.
	 */
	final int updateProgress() {
		int pos = 0;
		if (this.videoView!=null) {
			Channel currentChannel=videoView.getChannel();
			if (currentChannel!=null) {
				if (this.progressBar!=null) {
					position=0;
					int currentPosition=videoView.getCurrentPosition();
					position=currentPosition;
					if (this.currentTimeView!=null) {
						this.currentTimeView.setText(formatTime(currentPosition));
					}
					switch (currentChannel.type) {
					case Channel.TYPE_VOD_VIDEO:
						int duration=videoView.getDuration();
						// A zero or negative duration leaves the primary progress untouched rather
						// than dividing by it.
						if (duration>0) {
    						long newPosition=(1000L*currentPosition)/duration;
    						progressBar.setProgress((int)newPosition);
						}
						int percent=videoView.getBufferPercentage();
						// Buffer percentage 0–100 times 10 fits the 0–1000 scale, so 45 % becomes
						// 450.
						progressBar.setSecondaryProgress(percent*10);
						break;
					default:
						// Non-VOD channels keep the thumb at the start.
						progressBar.setProgress(0);
						break;
					}
					
				}
				pos=position;
			}
		}
		return pos;
	}
	
	/**
	 * Formats milliseconds as mm:ss, or h:mm:ss once an hour is reached: 65000 gives "01:05", and
	 * 3725000 gives 3725 s = 1 h 2 min 5 s, "1:02:05". Integer division drops sub-second parts.
	 */
	final String formatTime(int timeMs) {
		int totalSeconds=timeMs/1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		// The Formatter appends to formatBuilder, so it must be emptied first or earlier results
		// would prefix the new one.
		this.formatBuilder.setLength(0);
		if (hours>0) {
			return this.formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		}else {
			return this.formatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}
	
	/**
	 * Expects videoView and its channel to be set. VOD gets the seek layout and starts the
	 * progress ticker; other types get the title layout. Both paths then re-arm the 5-second
	 * auto-hide.
	 */
	@Override
	public void onPrepared(GalmevelVideoView v) {
		if (this.videoView.getChannel().type==Channel.TYPE_VOD_VIDEO) {
			this.pauseButton.setVisibility(View.VISIBLE);
			AudioManager am=(AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
			int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (this.progressBar!=null) {
				this.progressBar.setMax(1000);
				// Replaces this controller as the progress bar's listener, so from here on
				// dragging the bar seeks instead of reaching the class-level volume handler.
				this.progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// On release, redraws from the real position and restarts the ticker.
						updateProgress();
						GalmevelMediaController.this.handler.sendEmptyMessage(2);
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// Stops periodic ticks during a drag so they don't move the thumb under
						// the finger.
						GalmevelMediaController.this.handler.removeMessages(2);
					}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromuser) {
						if (fromuser) {
							Channel channel=GalmevelMediaController.this.videoView.getChannel();
							if (channel!=null) {
    							switch (channel.type) {
    							case Channel.TYPE_VOD_VIDEO:
    								if (GalmevelMediaController.this.videoView!=null) {
    									long duration=GalmevelMediaController.this.videoView.getDuration();
    									// Maps the 0–1000 thumb back to milliseconds: progress 250
    									// of a 120000 ms video seeks to 30000. The label updates
    									// at once instead of waiting for the next tick.
    									long newPosition=(duration*progress)/1000L;
    									GalmevelMediaController.this.videoView.seekTo((int)newPosition);
    									if (currentTimeView!=null) {
    										currentTimeView.setText(formatTime((int)newPosition));
										}
    								}
    								break;
    								
    							// For live channels a user drag does not seek; the thumb is pushed
    							// back to 0.
    							case Channel.TYPE_LIVE_VIDEO:
    								if (GalmevelMediaController.this.progressBar!=null) {
        								GalmevelMediaController.this.progressBar.setProgress(0);
    								}
    								break;
    							}
							}
						}
					}
				});
			}
			// Re-applies the music volume read before the listener change, clearing any pending
			// volume-change sound or vibration.
			am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			this.progressRow.setVisibility(View.VISIBLE);
			this.titleView.setVisibility(GONE);
			
			updateProgress();
			this.handler.sendEmptyMessage(2);
		}else {
			// INVISIBLE rather than GONE keeps the pause slot's width, so the bottom bar's
			// contents stay put.
			this.pauseButton.setVisibility(View.INVISIBLE);
			this.progressRow.setVisibility(GONE);
			this.titleView.setVisibility(View.VISIBLE);
			this.titleView.setText(videoView.getChannel().name);
		}
		// Removing pending 1 messages before posting leaves exactly one auto-hide queued, 5000 ms
		// from now.
		Message msg=this.handler.obtainMessage(1);
		this.handler.removeMessages(1);
		this.handler.sendMessageDelayed(msg, 5000L);
	}

	/**
	 * Flips between shown and hidden. Showing redraws the quality panel and progress, restarts the
	 * ticker and re-arms the 5-second auto-hide. Hiding only makes the bars invisible; the pending
	 * tick and auto-hide then find showing false and do nothing.
	 */
	private void toggleVisibility() {
		if (!this.showing) {
			this.showing=true;
			this.topBar.setVisibility(View.VISIBLE);
			this.bottomBar.setVisibility(View.VISIBLE);
			refreshDefinitionBar();
			this.updateProgress();
			this.handler.sendEmptyMessage(2);
			Message msg=this.handler.obtainMessage(1);
			this.handler.removeMessages(1);
			this.handler.sendMessageDelayed(msg, 5000L);
		}else {
			this.showing=false;
			this.topBar.setVisibility(View.INVISIBLE);
			this.bottomBar.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Each touch event that reaches the overlay itself, and not the bars that consume their own
	 * touches, toggles the bars.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		toggleVisibility();
		return super.onTouchEvent(event);
	}
	
	/**
	 * Buffer callbacks go unused; updateProgress reads the buffer percentage directly on each
	 * tick.
	 */
	@Override
	public void onBuffer(GalmevelVideoView view, int percent) {
	}
}
