/*
 * Drives a TabActivity's tabs by hand in host tests. intentOf reads the intent recorded for a tab
 * tag through the TabHost shadow. open starts that intent under the same tag and moves the
 * resulting window into the tab content frame.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Host side only: Robolectric's TabHost records the tab specs but creates no tab activity. This
 * starts a tab's activity from its spec the way the TabHost would (through the host's
 * LocalActivityManager) and shows its window in the host's tab content frame.
 */
public final class TabScreens {
	private TabScreens() {
	}

	public static Intent intentOf(TabActivity host, String tag) {
		return shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}

	public static Activity open(TabActivity host, String tag) {
		Window window = host.getLocalActivityManager().startActivity(tag, intentOf(host, tag));
		ViewGroup content = (ViewGroup) host.findViewById(android.R.id.tabcontent);
		View decor = window.getDecorView();
		// The frame is cleared so that only the opened tab's view is left in it. The decor is also
		// detached from any earlier parent, because addView throws for a view that already has a
		// parent.
		content.removeAllViews();
		if (decor.getParent() != null) {
			((ViewGroup) decor.getParent()).removeView(decor);
		}
		content.addView(decor, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return host.getLocalActivityManager().getActivity(tag);
	}
}
