/*
 * Finds the ListView of one page in a screen's pager by looking up the fragment under the tag
 * FragmentPagerAdapter gives it, then going down its view tree to the PullDownView inside.
 */
package testsupport;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.utils.pullrefresh.PullDownView;

/** Host side only: the list of a news page that a screen's NewsPageAdapter shows in its pager. */
public final class NewsPages {
	private NewsPages() {
	}

	/** The list on page index, null until the page has its view. */
	public static ListView list(FragmentActivity screen, int index) {
		// Null until the adapter has created that page.
		Fragment f = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
		// the support library wraps a fragment's view in a frame
		return f == null || f.getView() == null ? null
				: ((PullDownView) ((ViewGroup) f.getView()).getChildAt(0)).getListView();
	}
}
