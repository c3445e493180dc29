/*
 * Pages through channels, with one NewsListFragment per channel that loads numbered pages of news
 * from its URL into a pull-to-refresh list. The adapter's arrays are indexed by page position and
 * passed to the fragment as arguments. The click listener is pushed into each fragment in
 * instantiateItem, since a Bundle cannot carry it. Each fragment fetches on a worker thread and
 * picks a parser from the URL. Its handler then replaces the list on refresh or appends on more.
 */
package com.zaltevel.PocketQin.gov.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.news.adapter.NewsListAdapter;
import com.zaltevel.PocketQin.news.bean.NewsItem;
import com.zaltevel.PocketQin.news.db.NewsDatabase;
import com.zaltevel.PocketQin.news.util.RssReader;
import com.zaltevel.PocketQin.utils.NetworkManager;
import com.zaltevel.PocketQin.utils.pullrefresh.PullDownView;

import java.util.ArrayList;

/**
 * 栏目分页：每页一个新闻列表 (NewsListAdapter)，地址为栏目地址加页码 (从 0 开始)，下拉刷新、底部更多。
 * 新闻、职能部门、领导动态共用；行的点击交给 onClickListener。
 */
public class NewsPageAdapter extends FragmentPagerAdapter {
	/**
	 * channelUrls, ids and topicCount must be at least as long as channelNames. getCount uses that
	 * array's length, and getItem indexes all of them.
	 */
	private String[] channelNames;
	private String[] channelUrls;
	private int[] ids;
	private int[] topicCount;
	private View.OnClickListener mOnClickListener;

	public NewsPageAdapter(FragmentManager fm, String[] channelNames, String[] channelUrls,
			int[] ids, int[] topicCount, View.OnClickListener onClickListener) {
		super(fm);
		this.channelNames = channelNames;
		this.channelUrls = channelUrls;
		this.ids = ids;
		this.topicCount = topicCount;
		this.mOnClickListener = onClickListener;
	}

	@Override
	public Fragment getItem(int position) {
		NewsListFragment fragment = new NewsListFragment();
		Bundle args = new Bundle();
		args.putString("url", channelUrls[position]);
		args.putInt("id", ids[position]);
		args.putInt("count", topicCount[position]);
		fragment.setArguments(args);
		return fragment;
	}

	/** 新建的和恢复的页都取当前的点击监听 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		NewsListFragment fragment = (NewsListFragment) super.instantiateItem(container, position);
		fragment.mOnClickListener = mOnClickListener;
		return fragment;
	}

	@Override
	public int getCount() {
		return channelNames.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return channelNames[position];
	}

	/**
	 * Only the adapter drops its listener. Fragments that already received it keep their own
	 * reference.
	 */
	public void destory() {
		mOnClickListener = null;
	}

	/** 一个栏目的新闻列表 */
	public static class NewsListFragment extends Fragment implements
			PullDownView.OnPullDownListener, View.OnClickListener {
		private String mUrl;
		private int mChannelId;
		/**
		 * Index of the last page appended by more. A refresh always fetches page 0, and more
		 * fetches mPage + 1.
		 */
		private int mPage = 0;
		private View.OnClickListener mOnClickListener;
		private PullDownView mPullDownView;
		private NewsListAdapter mAdapter;

		private Handler mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// After onDestroyView the adapter is null, so results that arrive late are
				// dropped.
				if (mAdapter == null) {
					return;
				}
				ArrayList<NewsItem> items = (ArrayList<NewsItem>) msg.obj;
				if (msg.what == R.id.doSuccess) {
					mAdapter.setDate(items);
					mPullDownView.RefreshComplete();
				} else {
					// mPage advances only when the page returned items, so an empty or failed page
					// is requested again on the next more. For example, with mPage 2, more loads
					// page 3 and sets mPage to 3 only if items came back.
					if (items != null && items.size() > 0) {
						mPage = msg.arg1;
						mAdapter.addDate(items);
					}
					mPullDownView.notifyDidMore();
				}
				mAdapter.notifyDataSetChanged();
			}
		};

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			mUrl = getArguments().getString("url");
			mChannelId = getArguments().getInt("id");
			// Called for its effect before the list adapter is built. The returned instance is not
			// kept.
			NewsDatabase.getInstance(getActivity());
			mPullDownView = new PullDownView(getActivity());
			mPullDownView.setOnPullDownListener(this);
			mAdapter = new NewsListAdapter(mChannelId, getArguments().getInt("count"),
					getActivity(), this);
			mPullDownView.getListView().setAdapter(mAdapter);
			mPullDownView.setShowFooter();
			// Page 0 is fetched again every time the view is created.
			load(false);
			return mPullDownView;
		}

		@Override
		public void onDestroyView() {
			mAdapter = null;
			super.onDestroyView();
		}

		@Override
		public void onClick(View v) {
			if (mOnClickListener != null) {
				mOnClickListener.onClick(v);
			}
		}

		@Override
		public void onRefresh() {
			load(false);
		}

		@Override
		public void onMore() {
			load(true);
		}

		/** 取第 0 页 (刷新) 或下一页；已显示的新闻不再加入 */
		private void load(final boolean more) {
			final int page = more ? mPage + 1 : 0;
			// A snapshot is copied on the main thread so the worker never reads the adapter's live
			// list. The parser receives it so it can skip news already shown.
			final ArrayList<NewsItem> existed = mAdapter.getDate() == null ? new ArrayList<NewsItem>()
					: new ArrayList<NewsItem>(mAdapter.getDate());
			// mUrl must end where the page number goes. With page 3, the request is mUrl + "3".
			final String url = mUrl + page;
			new Thread() {
				@Override
				public void run() {
					String xml = NetworkManager.getXML(url, null);
					ArrayList<NewsItem> items = null;
					if (xml != null) {
						// The parser is chosen by path: department and leader channels have their
						// own formats, and everything else is parsed as plain news.
						if (url.contains("/department/")) {
							items = RssReader.govpullParseXML(existed, xml, mChannelId);
						} else if (url.contains("/leader/")) {
							items = RssReader.lddtpullParseXML(existed, xml, mChannelId);
						} else {
							items = RssReader.pullParseXML(existed, xml, mChannelId);
						}
					}
					// what tells refresh from more, and arg1 carries the page so the handler can
					// record it.
					mHandler.obtainMessage(more ? R.id.doUpdateSuccess : R.id.doSuccess, page, 0,
							items).sendToTarget();
				}
			}.start();
		}
	}
}
