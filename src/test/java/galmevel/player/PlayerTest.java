/*
 * Plays channels in the SDK's VodActivity and LiveActivity under Robolectric against the local
 * server, checking controls, gestures, error handling and state restore. start builds the activity
 * from the same Intent the portal's links send. It keeps the controller in a field so that close
 * can tear it down after each test; tests that destroy it themselves set the field to null. The
 * player engine works in real time on its own threads, so until advances the main looper by
 * exactly the wall time that passed between polls. That keeps timers and posted messages in step
 * with playback.
 */
package galmevel.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.mplayer.PlayController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import galmevel.base.Channel;
import galmevel.ishipinsdk.LiveActivity;
import galmevel.ishipinsdk.VodActivity;
import galmevel.mplayer.controller.VideoSurfaceView;
import galmevel.mplayer.player.VideoMode;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * The activity under test; close destroys it unless a test has already done so and cleared the
	 * field.
	 */
	private ActivityController<? extends Activity> controller;

	@Before
	public void server() {
		StubServer.start();
	}

	@After
	public void close() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/** The intent the portal's links send: a galmevel.base.Channel in the extra "channel". */
	static Intent channel(Class<?> screen, int type, String url) {
		// The fixed id and name come back in the screen's channel-name view, which the tests
		// assert.
		Channel c = new Channel();
		c.id = 7;
		c.type = type;
		c.name = "测试频道";
		c.channelUrl.url = url;
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("channel", c);
	}

	/**
	 * Runs the main looper along with the engine's real time until cond holds, for up to thirty
	 * seconds.
	 */
	static void until(BooleanSupplier cond) throws InterruptedException {
		// last records how far the looper clock has been advanced, so each pass moves it by the
		// real time elapsed since.
		long start = System.currentTimeMillis(), last = start;
		while (true) {
			long now = System.currentTimeMillis();
			// On the first pass now equals last, so no looper time passes before the first check.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			if (cond.getAsBoolean()) {
				return;
			}
			// The limit is thirty seconds from the first poll.
			assertTrue("timed out", now - start < 30000);
			Thread.sleep(50);
		}
	}

	<T extends View> T view(Activity a, String id) {
		// Looks the id up by name in the app's package, so the tests need no R class from the
		// player.
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	<T extends Activity> T start(Class<T> screen, int type, String url) {
		// Stored before setup runs, so close still sees it if setup fails.
		ActivityController<T> c = Robolectric.buildActivity(screen, channel(screen, type, url));
		controller = c;
		return c.setup().get();
	}

	@Test
	public void vodPlaysToItsEnd() throws Exception {
		VodActivity a = start(VodActivity.class, 0, "http://video-app.example/player/clip.mp4");
		SeekBar seek = view(a, "galmevel_seekbar_video");
		TextView time = view(a, "galmevel_textview_play_time");
		TextView total = view(a, "galmevel_textview_play_lefttime");
		// The seek bar appears once the duration is known.
		until(() -> seek.getVisibility() == View.VISIBLE);
		// A three-second clip gives a max of 3 and a total of 00:03, so the bar counts whole
		// seconds.
		assertEquals(3, seek.getMax());
		assertEquals("00:03", total.getText().toString());
		assertEquals("测试频道", ((TextView) view(a, "galmevel_textView_channel_name")).getText().toString());
		assertEquals(View.GONE, view(a, "galmevel_imageView_cover").getVisibility());
		// The screen finishes when playback ends.
		until(a::isFinishing);
		// Gives the last progress update time to reach the views after the finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals("00:03", time.getText().toString());
		assertEquals(3, seek.getProgress());
		assertEquals("播放完毕", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void vodControlsPauseSeekScreenAndBars() throws Exception {
		// a navigation bar at the side: the display is wider than the window
		Display display = ShadowDisplay.getDefaultDisplay();
		// The window width before the extra 48 pixels; the top bar is expected to use this width,
		// not the real display width.
		int width = display.getWidth();
		shadowOf(display).setRealWidth(width + 48);
		VodActivity a = start(VodActivity.class, 0, "http://video-app.example/player/film.mp4");
		SeekBar seek = view(a, "galmevel_seekbar_video");
		until(() -> seek.getVisibility() == View.VISIBLE);
		// film.mp4 lasts sixty seconds, so the bar's max is 60.
		assertEquals(60, seek.getMax());

		// a tap on the picture hides the bars and shows them again; shown, they hide after 4 s
		VideoSurfaceView surface = view(a, "galmevel_videosurfaceview");
		View top = view(a, "galmevel_relativelayout_video_top"), bottom = view(a, "galmevel_relativelayout_video__bottom");
		// The bars start out shown, so the first tap hides them.
		surface.performClick();
		assertEquals(View.GONE, top.getVisibility());
		assertEquals(View.GONE, bottom.getVisibility());
		surface.performClick();
		assertEquals(View.VISIBLE, top.getVisibility());
		// The top bar takes the window width and leaves out the 48 pixels of the navigation bar.
		assertEquals(width, top.getLayoutParams().width);
		// Four seconds of looper time trigger the auto-hide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(View.GONE, bottom.getVisibility());

		// full screen and back to fit
		View screen = view(a, "galmevel_change_screen");
		screen.performClick();
		// Selected marks full-screen mode.
		assertTrue(screen.isSelected());
		assertEquals(VideoMode.FULL, surface.getVideoMode());
		screen.performClick();
		assertEquals(VideoMode.FIT, surface.getVideoMode());

		// pause and go on
		View pause = view(a, "galmevel_pause");
		pause.performClick();
		assertTrue(pause.isSelected());
		// The engine changes state on its own thread, so its state is polled.
		until(() -> !PlayController.getInstance().isPlaying());
		pause.performClick();
		assertFalse(pause.isSelected());
		until(() -> PlayController.getInstance().isPlaying());

		// a seek to the end of the minute ends the video long before it would play there
		seek.setProgress(60);
		// setProgress alone does not seek; the seek happens when tracking stops, so the listener
		// is called directly.
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		until(a::isFinishing);
		// The played time shows the position sought to, 01:00.
		assertEquals("01:00", ((TextView) view(a, "galmevel_textview_play_time")).getText().toString());
		// played twice (start, go on), stopped once: the screen may dim again
		controller.pause().stop();
		// Stopping the screen releases the wake lock taken for playing.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.destroy();
		controller = null;
	}

	static void drag(View v, float x, float fromY, float toY) {
		// Every event follows the previous one by 10 ms.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		// Steps are five pixels in the direction of the drag, and toY is included when the
		// distance is a multiple of five; for example, 300 to 100 gives forty moves, from 295 down
		// to 100.
		float step = toY < fromY ? -5 : 5;
		for (float y = fromY + step; step < 0 ? y >= toY : y <= toY; y += step) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, toY, 0));
	}

	@Test
	public void volumeAndBrightnessGesturesWithTheirHint() throws Exception {
		VodActivity a = start(VodActivity.class, 0, "http://video-app.example/player/film.mp4");
		View gestureHint = view(a, "imageView_gesture_hint");
		// The gesture hint shows on the first start, and a tap dismisses it.
		assertEquals(View.VISIBLE, gestureHint.getVisibility());
		gestureHint.performClick();
		assertEquals(View.GONE, gestureHint.getVisibility());

		VideoSurfaceView surface = view(a, "galmevel_videosurfaceview");
		View hint = view(a, "galmevel_layout_volume_hint");
		TextView text = view(a, "galmevel_textView_volume");
		int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
		AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		// Starting from zero makes the expected level exactly half the maximum.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		// up half the screen on the right: half the volume
		drag(surface, w * 3 / 4f, h * 3 / 4f, h / 4f);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Integer halving: a maximum of 15 would expect 7.
		assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals("音量：50%", text.getText().toString());
		// The hint hides 500 ms after the gesture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, hint.getVisibility());

		// up a quarter of the screen on the left: from the system's level (taken as half) to 75 %
		drag(surface, w / 4f, h / 2f, h / 4f);
		// A quarter of the screen up from a level of 0.5 gives 0.5 + 0.25 = 0.75, checked to
		// within 0.02.
		assertEquals(0.75f, a.getWindow().getAttributes().screenBrightness, 0.02f);
		assertEquals(View.VISIBLE, hint.getVisibility());
		// Only the prefix of the brightness text is checked.
		assertTrue(text.getText().toString().startsWith("亮度："));
	}

	@Test
	public void slowNetworkDialogLeavesTheScreen() throws Exception {
		// a server that takes the connection and never answers
		try (ServerSocket slow = new ServerSocket(0, 5, InetAddress.getByName(StubServer.host()))) {
			// An array, so the lambda can hand the accepted socket back to be closed.
			Socket[] held = new Socket[1];
			Thread t = new Thread(() -> {
				try {
					// Accepts the connection and holds it without writing anything, so the player
					// waits on it.
					held[0] = slow.accept();
				} catch (java.io.IOException e) {
				}
			});
			t.start();
			// Uses the same host name as the other tests, with the silent socket's port.
			VodActivity a = start(VodActivity.class, 0, "http://video-app.example:" + slow.getLocalPort() + "/slow.mp4");
			View loading = view(a, "galmevel_progressBar_loading");
			until(() -> loading.getVisibility() == View.VISIBLE);
			// Eight seconds of looper time without data bring up the slow-network dialog.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			assertEquals("网速不给力，是否继续等待?", ((TextView) d.findViewById(a.getResources().getIdentifier("message", "id", a.getPackageName()))).getText().toString());
			// Here the positive button leaves the screen, as the assertions that follow show.
			d.findViewById(a.getResources().getIdentifier("btn_positive", "id", a.getPackageName())).performClick();
			assertFalse(d.isShowing());
			assertTrue(a.isFinishing());
			// The join is bounded because accept may still be blocked if the player never
			// connected; closing the ServerSocket at the end of the try then makes accept throw,
			// and the thread swallows that error.
			t.join(5000);
			if (held[0] != null) {
				held[0].close();
			}
		}
	}

	@Test
	public void errorsCloseTheScreens() throws Exception {
		// nothing listens on the port: no connection
		VodActivity vod = start(VodActivity.class, 0, "http://video-app.example:9/player/clip.mp4");
		until(vod::isFinishing);
		assertEquals("播放出错", ShadowToast.getTextOfLatestToast());
		// Destroyed by hand here because the next start replaces the controller field.
		controller.pause().stop().destroy();
		// the server has no such stream
		LiveActivity live = start(LiveActivity.class, 1, "http://video-app.example/player/none.m3u8");
		until(live::isFinishing);
		// Two toasts in all, one from each screen's error.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void livePlaysUntilTheConnectionIsLost() throws Exception {
		LiveActivity a = start(LiveActivity.class, 1, "http://video-app.example/player/live.m3u8");
		View cover = view(a, "galmevel_imageView_cover");
		// The cover hides once the stream shows.
		until(() -> cover.getVisibility() == View.GONE);
		assertEquals("测试频道", ((TextView) view(a, "galmevel_textView_channel_name")).getText().toString());
		View play = view(a, "galmevel_imageView_play");
		until(() -> PlayController.getInstance().isPlaying());
		// The play button is not selected while playing.
		assertFalse(play.isSelected());
		// a lost connection marks the player as stopped
		a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(play.isSelected());
	}

	@Test
	public void vodScreenPlaysAgainAfterItsProcessWasKilled() throws Exception {
		start(VodActivity.class, 0, "http://video-app.example/player/film.mp4");
		Bundle saved = new Bundle();
		// Saves state and then destroys the activity, as the system does before it kills the
		// process.
		controller.saveInstanceState(saved).pause().stop().destroy();
		// the saved state goes through a Parcel, as it does when the process is killed
		Parcel parcel = Parcel.obtain();
		saved.writeToParcel(parcel, 0);
		// Rewinds the parcel, so the Bundle is read from the start of what was written.
		parcel.setDataPosition(0);
		Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		ActivityController<VodActivity> c = Robolectric.buildActivity(VodActivity.class,
				channel(VodActivity.class, 0, "http://video-app.example/player/film.mp4"));
		controller = c;
		// setup(Bundle) hands the restored state to the activity's create and restore steps.
		VodActivity a = c.setup(restored).get();
		SeekBar seek = view(a, "galmevel_seekbar_video");
		until(() -> seek.getVisibility() == View.VISIBLE);
		// The restored screen plays again, as the full sixty-second length on the seek bar shows.
		assertEquals(60, seek.getMax());
	}
}
