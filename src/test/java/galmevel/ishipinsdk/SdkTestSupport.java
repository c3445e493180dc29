/*
 * Helpers the portal tests share: stepping the main looper while real worker threads run, setting
 * the active network and broadcasting the change, and dropping the download manager singleton as a
 * process restart would.
 */
package galmevel.ishipinsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import galmevel.download.utils.DownloadManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowNetworkInfo;

/** What the portal and download tests share: waiting for workers, the network, a process restart. */
final class SdkTestSupport {
	private SdkTestSupport() {
	}

	/** Runs the main looper, its clock kept with the real one, until the condition holds (background threads run for real). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The condition gets twenty seconds of wall time before the assertion fails.
		long end = System.currentTimeMillis() + 20000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			// Advances the looper clock by the same 20 ms just slept, so delayed messages fall due
			// roughly as they would in real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Sets the active network (a ConnectivityManager.TYPE_*, or -1 for none) and broadcasts the change. */
	static void network(Context context, int type) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type clears the active network; any other type sets a connected NetworkInfo
		// of that type.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Runs the receivers the broadcast queued, so callers can assert right after this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** As a new process does: the download manager is built again and reads downloaderInfo.db. */
	static void restartDownloads() throws ReflectiveOperationException {
		Field instance = DownloadManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		DownloadManager old = (DownloadManager) instance.get(null);
		if (old != null) {
			// Asks the old instance to pause all its work before it is dropped.
			old.pauseAll();
		}
		// With the static field cleared, the next getInstance(context) call builds the manager
		// again.
		instance.set(null, null);
	}
}
