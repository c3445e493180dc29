/*
 * Walks the app's launch path once under Robolectric with native graphics against the local
 * server, saving a PNG of each screen it reaches. It builds the launcher activity, then follows
 * each started Intent by building that activity itself. It passes through the guide when the
 * splash leads there and dismisses an update dialog if one shows within ten seconds. It then
 * clicks each bottom tab and lets the tab's workers settle before taking the shot. The shots
 * counter numbers the files in the order they are taken.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.zaltevel.PocketQin.MainActivity;
import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.ShowPicActivity;
import com.zaltevel.PocketQin.TabControlActivity;

import stubs.server.StubServer;
import testsupport.ScreenIdle;
import testsupport.TabScreens;

/**
 * The start (run by Start in its own JVM): the app from its launcher on the stand-in server, along
 * the user's path: splash, guide, tab screen with the update offer, each tab. A PNG of each screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
	/** Where the screenshots go (the start's pom execution names target/screens). */
	private final File dir = new File(System.getProperty("start.screens", "target/screens"));
	/**
	 * Counts screenshots, so file names sort in the order they were taken.
	 */
	private int shots;

	@Test
	public void start() throws Exception {
		StubServer.start();
		dir.mkdirs();
		// native graphics binds its JNI classes on the first decode: that must be here, not on an image loader's thread
		BitmapFactory.decodeFile(new File(StubServer.class.getResource("/stubdata/newsgov/img/dept1.png").toURI()).getPath());
		Application app = RuntimeEnvironment.getApplication();
		// the device: the phone-state permission granted at install, a device id
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");

		// The same launch Intent the launcher would send.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().visible().get();
		shot(main.getWindow().getDecorView(), "splash");

		// Robolectric only records the Intent the splash starts from its thread, so the test
		// builds the next activity itself.
		Intent next = nextStarted(main);
		// Either the guide or the tab screen may follow the splash; only the guide needs its page
		// turned.
		if (ShowPicActivity.class.getName().equals(next.getComponent().getClassName())) {
			Activity guide = Robolectric.buildActivity(ShowPicActivity.class, next).setup().visible().get();
			shot(guide.getWindow().getDecorView(), "guide");
			// the user swipes to the last page
			((ViewPager) guide.findViewById(R.id.guidePages)).setCurrentItem(1);
			next = nextStarted(guide);
		}

		TabControlActivity tabs = Robolectric.buildActivity(TabControlActivity.class, next).setup().visible().get();
		// Returns null after ten seconds without a showing dialog, and then no offer shot is
		// taken.
		Dialog offer = waitForDialog();
		if (offer != null) {
			shot(offer.getWindow().getDecorView(), "update-offer");
			// Cancels the offer, so the tabs underneath receive the clicks.
			offer.findViewById(R.id.btn_cancel_dialogModel).performClick();
		}
		// buttons and tags pair by index; the tag names both the shot and the screen that
		// TabScreens opens.
		int[] buttons = { R.id.iv_newsBottom_tab, R.id.iv_yellowBottom_tab, R.id.iv_zhengwuBottom_tab,
				R.id.iv_busBottom_tab, R.id.iv_brokeBottom_tab };
		String[] tags = { "news", "yellow", "zhengwu", "traffic", "broke" };
		for (int i = 0; i < tags.length; i++) {
			tabs.findViewById(buttons[i]).performClick();
			TabScreens.open(tabs, tags[i]);
			// Three seconds of looper idling while the tab's requests are answered.
			settle(3000);
			shot(tabs.getWindow().getDecorView(), "tab-" + tags[i]);
		}
	}

	/** The next screen a screen starts (the splash and the guide start it from their threads). */
	private static Intent nextStarted(Activity from) {
		Intent[] next = new Intent[1];
		ScreenIdle.until("the screen after " + from.getClass().getSimpleName(),
				() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	private static Dialog waitForDialog() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing()) {
				return d;
			}
			Thread.sleep(50);
		}
		return null;
	}

	/** Lets the screen's workers answer and their messages run. */
	private static void settle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private void shot(View decor, String name) throws Exception {
		// A decor view that has not been laid out has zero size, and 320 by 470 is used in that
		// case.
		int w = decor.getWidth() > 0 ? decor.getWidth() : 320;
		int h = decor.getHeight() > 0 ? decor.getHeight() : 470;
		// Measures and lays the view out exactly, so the drawing matches the chosen size even if
		// the window never laid it out.
		decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The two-digit counter comes first, for example 01-splash.png, then 02-guide.png.
		File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("start: " + file);
	}
}
