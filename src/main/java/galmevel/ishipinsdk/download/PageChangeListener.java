/*
 * Keeps the tab colors in step with the pager when the user swipes. The tab matching the selected
 * page gets the selected color and the other tab the normal one, the same colors
 * ActionClickListener applies on a tab click.
 */
package galmevel.ishipinsdk.download;

import android.support.v4.view.ViewPager;

final class PageChangeListener implements ViewPager.OnPageChangeListener {
	private DownloadActivity activity;

	PageChangeListener(DownloadActivity activity) {
		this.activity = activity;
	}

	/**
	 * Scroll events are not used; the empty methods only satisfy the interface.
	 */
	public final void onPageScrollStateChanged(int state) {
	}

	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public final void onPageSelected(int position) {
		// Pages other than 0 and 1 leave the colors unchanged.
		switch (position) {
		case 0:
			this.activity.downloadingTab.setTextColor(this.activity.resources.getColor(this.activity.getResources().getIdentifier("galmevel_download_text_selected", "color", this.activity.packageName)));
			this.activity.downloadedTab.setTextColor(this.activity.resources.getColor(this.activity.getResources().getIdentifier("galmevel_download_text_normal", "color", this.activity.packageName)));
			break;
		case 1:
			this.activity.downloadedTab.setTextColor(this.activity.resources.getColor(this.activity.getResources().getIdentifier("galmevel_download_text_selected", "color", this.activity.packageName)));
			this.activity.downloadingTab.setTextColor(this.activity.resources.getColor(this.activity.getResources().getIdentifier("galmevel_download_text_normal", "color", this.activity.packageName)));
		}
	}
}
