/*
 * Supplies the activity's two pager pages: position 0 is the in-progress list and position 1 the
 * finished list, with Chinese titles in the same order.
 */
package galmevel.ishipinsdk.download;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

final class DownloadPagerAdapter extends FragmentPagerAdapter {
	public DownloadPagerAdapter(DownloadActivity activity, FragmentManager fm) {
		super(fm);
	}

	public final int getCount() {
		return 2;
	}

	public final Fragment getItem(int position) {
		Fragment fragment;
		switch (position) {
		case 0:
			fragment = DownloadingFragment.newInstance();
			break;
		case 1:
			fragment = DownloadFinishedFragment.newInstance();
			break;
		default:
			// Any other position gets an empty fragment whose section_number argument is the
			// position plus one, so position 2 stores 3.
			fragment = new DownloadActivity.DummySectionFragment();
			Bundle args = new Bundle();
			args.putInt("section_number", position + 1);
			fragment.setArguments(args);
		}

		return fragment;
	}

	public final CharSequence getPageTitle(int position) {
		CharSequence title;
		switch (position) {
		case 0:
			title = "下载中";
			break;
		case 1:
			title = "已下载";
			break;
		default:
			title = "其他";
		}

		return title;
	}
}
