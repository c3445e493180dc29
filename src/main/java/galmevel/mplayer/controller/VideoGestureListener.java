/*
 * Turns vertical swipes on the video view into volume changes on the right half of the screen and
 * brightness changes on the left half, reporting each new level to the view's slide listener;
 * single taps go to the view's click listener. The starting volume and brightness are captured on
 * the first qualifying move of a gesture and kept until resetState clears them when the finger
 * lifts. Each move therefore sets the level from the gesture's total travel instead of adding
 * small steps.
 */
package galmevel.mplayer.controller;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

final class VideoGestureListener extends GestureDetector.SimpleOnGestureListener {

	private Activity activity;
	/**
	 * -1 means that no starting level has been captured yet for the current gesture; resetState
	 * restores it.
	 */
	private int startVolume = -1;
	private float startBrightness = -1;
	private float targetVolume = 0;
	private VideoSurfaceView videoView;
	private float maxVolume;

	public VideoGestureListener(Activity activity, VideoSurfaceView videoView) {
		if (activity == null || videoView == null)
			throw new IllegalArgumentException(
					"the activity or SystemUiHider can not be null");

		this.activity = activity;
		this.videoView = videoView;
	}

	final void resetState() {
		startBrightness = -1;
		startVolume = -1;
	}

	@Override
	public final boolean onDown(MotionEvent e) {

		return true;
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		// distanceY is the move since the previous scroll event, and jumps over 10 pixels are
		// ignored.
		if (distanceY > 10.0f || distanceY < -10.0f) {
			return false;
		}
		float x = e1.getRawX();
		float y0 = e1.getRawY();
		float y1 = e2.getRawY();
		float endX = e2.getRawX();
		float deltaY = y0 - y1;
		float deltaX = endX - x;
		// The ratio of vertical to horizontal travel; a purely vertical swipe divides by zero and
		// gives Infinity, which passes the test below.
		float dX = Math.abs(deltaY / deltaX);
		float dY = Math.abs(deltaX / deltaY);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int windowWidth = dm.widthPixels;
		int windowHeight = dm.heightPixels;
		if (x > windowWidth / 2 && dX > 2.0f && dY < 0.5) {
			float percentage = deltaY / windowHeight;
			AudioManager audioManager = (AudioManager) this.activity
					.getSystemService(Context.AUDIO_SERVICE);
			this.maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			if (this.startVolume == -1) {
				if (this.startVolume < 0)
					this.startVolume = 0;
				int ringerMode = audioManager.getRingerMode();
				if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
						|| (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
					audioManager
							.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				}
				this.startVolume = audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
			}
			// For example, with a maximum of 15, a start of 5 and a swipe up a quarter of the
			// screen height, 3.75 truncates to 3, so the volume becomes 8.
			int restoreVolume = (int) (this.maxVolume * percentage)
					+ this.startVolume;

			if (restoreVolume > this.maxVolume) {
				restoreVolume = (int) this.maxVolume;
			} else if (restoreVolume < 0)
				restoreVolume = 0;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					restoreVolume, 0);

			// The unrounded 8.75 from that example goes to the overlay, which shows it as 58%.
			this.targetVolume = this.startVolume + this.maxVolume * percentage;
			if (videoView.slideListener != null) {
				videoView.slideListener.onVolumeSlide(targetVolume);
			}

		} else if (x < windowWidth / 2.0 && dX > 2.0f && dY < 0.5) {
			float percentage = deltaY / windowHeight;

			if (this.startBrightness < 0) {
				this.startBrightness = activity.getWindow().getAttributes().screenBrightness;
				// A negative screenBrightness means the window follows the system brightness, so
				// the swipe starts from 0.5; a further 30% upward swipe gives 0.8.
				if (this.startBrightness <= 0)
					this.startBrightness = 0.5F;
				if (this.startBrightness < 0.01F)
					this.startBrightness = 0.01F;
			}
			WindowManager.LayoutParams lpa = activity.getWindow()
					.getAttributes();
			lpa.screenBrightness = (this.startBrightness + percentage);
			if (lpa.screenBrightness > 1.0F)
				lpa.screenBrightness = 1.0F;
			else if (lpa.screenBrightness < 0.01F)
				lpa.screenBrightness = 0.01F;
			activity.getWindow().setAttributes(lpa);

			if (videoView.slideListener != null) {
				videoView.slideListener.onBrightnessSlide(lpa.screenBrightness);
			}
		}
		return true;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		if (videoView.clickListener != null) {
			videoView.clickListener.onClick(videoView);
		}
		return true;
	}

}
