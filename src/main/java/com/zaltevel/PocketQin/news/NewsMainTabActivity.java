/*
 * Shows the news channels as pages in a ViewPager, each channel built from parallel resource
 * arrays of names, URLs, ids and counts. Item clicks from every page come back through one shared
 * listener. That listener reads the link and title stored as view tags and opens the article in a
 * web view, with the user's display settings written into the address. The adapter is released in
 * onDestroy.
 */
package com.zaltevel.PocketQin.news;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.gov.adapter.NewsPageAdapter;
import com.zaltevel.PocketQin.utils.AnimCommon;
import com.zaltevel.PocketQin.utils.Methods;
import com.zaltevel.PocketQin.utils.NetworkManager;
import com.zaltevel.PocketQin.utils.SharePreferenceUtil;
import com.zaltevel.PocketQin.utils.StyleSelector;
import com.zaltevel.PocketQin.utils.cst.CST_SharePreferName;

/**
 * 新闻 (主界面第一个 Tab)：各栏目的新闻列表，点击打开新闻页
 */
public class NewsMainTabActivity extends FragmentActivity {
	private NewsPageAdapter mAdapter;
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StyleSelector.setStyle(this, R.layout.news_main_tab);
		Methods.findHeadLeftView(this, View.GONE);
		Methods.findHeadTitle(this, R.string.news_title);

		Resources res = getResources();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// The four arrays are matched by index, so every channel needs an entry at the same
		// position in each.
		mAdapter = new NewsPageAdapter(getSupportFragmentManager(),
				res.getStringArray(R.array.news_channel_names),
				res.getStringArray(R.array.news_channel_urls),
				res.getIntArray(R.array.news_channel_ids),
				res.getIntArray(R.array.news_channel_count), mOnClickListener);
		mViewPager.setAdapter(mAdapter);
	}

	/** 新闻页地址带上夜间、字号、无图设置 */
	public void toWebViewNews(String strTitle, String link) {
		SharedPreferences sp = new SharePreferenceUtil(this)
				.getPreferences(CST_SharePreferName.NAME_SETTING);
		// Address segments: d is 1 for night style and 0 otherwise, f is the saved font size
		// (default "0"), and pic is 0 when news images are shown and 1 when they are not.
		String url = "http://news.example/news/content/id/" + link + "/d/"
				+ (sp.getBoolean(CST_SharePreferName.NIGHT_STYLE, false) ? "1" : "0") + "/f/"
				+ sp.getString(CST_SharePreferName.FRONT_SIZE, "0") + "/pic/"
				+ (Methods.isShowNewsPic ? "0" : "1");
		NetworkManager.openWebView(this, url, strTitle, false);
		// Records the slide-in and slide-out pair for the next screen change.
		AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only clicks on a news row are handled. A row whose link tag is missing or empty
			// opens nothing.
			if (v.getId() == R.id.news_item_mainLt) {
				String link = (String) v.getTag(R.id.new_item_link_tag);
				if (!TextUtils.isEmpty(link)) {
					toWebViewNews((String) v.getTag(R.id.new_item_title_tag), link);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Releases the adapter's resources and nulls the field, so a repeated call skips this
		// step.
		if (mAdapter != null) {
			mAdapter.destory();
			mAdapter = null;
		}
		super.onDestroy();
	}
}
