/*
 * Lets a host test wait for work that screens finish on worker threads: it keeps running the main
 * looper's queued tasks and checks the condition after each pass.
 */
package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import android.os.Looper;

/**
 * Host side only: the screens load on real worker threads and hand their results to the main
 * looper, which runs only when a test idles it.
 */
public final class ScreenIdle {
	private ScreenIdle() {
	}

	/** Idles the main looper until done holds, 30 s at most (a loaded machine is slow). */
	public static void until(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			// The deadline is checked only after done, so a condition that holds on the last pass
			// still succeeds. fail throws an AssertionError, which ends the loop.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
