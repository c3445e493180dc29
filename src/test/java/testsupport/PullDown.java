/*
 * Performs a pull-to-refresh gesture on a PullDownView's list for host-side tests. It scrolls the
 * list to the top, sends a down, four moves and an up to the list's parent, checks that the header
 * shows, and then waits for the header to hide again.
 */
package testsupport;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/** Host side only: a finger pulls a PullDownView's list down from its top and lets go. */
public final class PullDown {
	private PullDown() {
	}

	/** Pulls past the refresh distance, sees the refresh start and waits until it is done. */
	public static void refresh(ListView list) {
		list.setSelection(0);
		// The pull only counts from the very top, with the first row's top edge at zero.
		ScreenIdle.until("the top", () -> list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() == 0);
		ViewGroup pull = (ViewGroup) list.getParent();
		// Down at 300, moves to 305, 500, 700 and 900, then up at 900: a pull of 600 pixels in
		// all.
		int[] ys = { 300, 305, 500, 700, 900, 900 };
		for (int i = 0; i < ys.length; i++) {
			// The first event is DOWN, the last is UP, and the rest are MOVE.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Event times run 0, 10, 20 ms and so on, all with down time 0 and at x = 10.
			pull.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, 10, ys[i], 0));
		}
		// The PullDownView's child 0 is taken as its refresh header.
		assertEquals("refreshing", View.VISIBLE, pull.getChildAt(0).getVisibility());
		ScreenIdle.until("the refresh", () -> pull.getChildAt(0).getVisibility() == View.GONE);
	}
}
