/*
 * Shows a short text hint with the level a volume or brightness swipe reached, and hides it after
 * the swipes stop. bindLayout and bindText must both run first, because each slide callback throws
 * IllegalStateException while either view is missing.
 */
package galmevel.mplayer.controller;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

public final class HintOverlay implements GestureListener {

	private Activity activity;
	private TextView hintText;
	View hintLayout;
	private Runnable hideTask = new HideHintTask(this);

	public HintOverlay(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Removing the pending task before posting again means only the last slide's 500 ms countdown
	 * is live.
	 */
	private void scheduleHide(int delay) {
		if (hintLayout != null) {
			hintLayout.removeCallbacks(hideTask);
			hintLayout.postDelayed(hideTask, 500);
		}
	}

	@Override
	public final void onVolumeSlide(float scrollVolume) {
		if (hintText == null || hintLayout == null) {
			throw new IllegalStateException("hint layout is null");
		}
		if (hintText == null) {
			throw new IllegalStateException("hint TextView is null");
		}
		// The volume is taken on a 0 to 15 scale; for example 8.75 shows as 8.75 / 15 * 100 = 58%.
		if (scrollVolume >= 15.0f) {
			scrollVolume = 15.0f;
		} else if (scrollVolume <= 0.0f) {
			scrollVolume = 0.0f;
		}
		hintText.setText("音量："
				+ (int) (scrollVolume / 15.0f * 100) + "%");
		hintLayout.setVisibility(View.VISIBLE);
		scheduleHide(500);
	}

	public final void bindLayout(int layoutId) {
		hintLayout = activity.findViewById(layoutId);
	}

	@Override
	public final void onBrightnessSlide(float percentage) {
		if (hintText == null || hintLayout == null) {
			throw new IllegalStateException("hint layout is null");
		}
		if (hintText == null) {
			throw new IllegalStateException("hint TextView is null");
		}
		hintText.setText("亮度："
				+ (int) (percentage * 100) + "%");
		hintLayout.setVisibility(View.VISIBLE);
		scheduleHide(500);
	}

	public final void bindText(int textViewId) {
		this.hintText = (TextView) this.activity.findViewById(textViewId);
	}

}
