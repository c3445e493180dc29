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

	public final Fragment getItem(int i) {
		Object object;
		switch (i) {
		case 0:
			object = DownloadingFragment.newInstance();
			break;
		case 1:
			object = DownloadFinishedFragment.newInstance();
			break;
		default:
			object = new DownloadActivity.DummySectionFragment();
			Bundle args = new Bundle();
			args.putInt("section_number", i + 1);
			((Fragment) object).setArguments(args);
		}

		return (Fragment) object;
	}

	public final CharSequence getPageTitle(int i) {
		Object object;
		switch (i) {
		case 0:
			object = "下载中";
			break;
		case 1:
			object = "已下载";
			break;
		default:
			object = "其他";
		}

		return (CharSequence) object;
	}
}
