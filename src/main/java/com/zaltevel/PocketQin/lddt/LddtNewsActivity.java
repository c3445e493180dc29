/*
 * Shows one leader's news as swipeable channel pages and links to that leader's message board.
 * onCreate reads the leader id from the launching intent and resets the leader preferences file so
 * that it holds only this id. It loads the channel names, URLs, ids and counts from resource
 * arrays and tailors the first channel to the leader. One shared click listener handles back,
 * reply and news-item taps, and the adapter passes it on to the pages. onDestroy releases the
 * adapter, pager and listener.
 */
package com.zaltevel.PocketQin.lddt;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.gov.GovWebActivity;
import com.zaltevel.PocketQin.gov.adapter.NewsPageAdapter;
import com.zaltevel.PocketQin.news.bean.NewsItem;
import com.zaltevel.PocketQin.utils.AnimCommon;
import com.zaltevel.PocketQin.utils.SharePreferenceUtil;
import com.zaltevel.PocketQin.utils.cst.CST;
import com.zaltevel.PocketQin.utils.cst.CST_SharePreferName;

public class LddtNewsActivity extends FragmentActivity {
	private final static String fTag = "LddtNewsActivity";
	private static final long DIFF_DEFAULT_BACK_TIME = 2000;
	private long mBackTime = -1;
	
	//领导id
	private int leader = 0;
	
	/**
	 * These empty defaults are replaced from resources in onCreate; the four arrays are parallel
	 * and indexed by channel.
	 */
	private String[] channelNames = new String[]{};
	private String[] channelUrls = new String[]{};
	private int[] ids = new int[]{};
	private int[] topicCount = new int[]{};
	
	private NewsPageAdapter mAdapter;
	private ViewPager mViewPager;
	private View backView;  //返回
	private View replyView = null;   //留言
	private View mUpdateView;
	private NewsItem mNewsItem;
	
	public void toWebViewNews(final String strTitle, final String strUrl) {
		
		Intent mIntent = new Intent(LddtNewsActivity.this, GovWebActivity.class);
		// CLEAR_TOP reuses an existing GovWebActivity in the task instead of stacking another
		// copy.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mIntent.putExtra(CST.STR_URL, strUrl);
		mIntent.putExtra(CST.STR_TITLE, strTitle);
		startActivity(mIntent);
		
		AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both fields are reset on every click, so after a back or reply tap they no longer
			// hold the previously opened item.
			mUpdateView = null;
			mNewsItem = null;
			switch (v.getId()) {
			case R.id.llyt_back_web:  //后退
				finish();
				break;
			case R.id.llyt_reply_web:  //留言
				Intent mIntent = new Intent(LddtNewsActivity.this, LddtLyListActivity.class);
				mIntent.putExtra("leaderid", leader + "");
				LddtNewsActivity.this.startActivity(mIntent);
				break;
			case R.id.news_item_mainLt:
				Log.e(fTag, "news_item_mainLt");
				// The link and title are read from view tags placed on the item view; the link tag
				// holds only the article id.
				String link = (String) (v.getTag(R.id.new_item_link_tag));
				String title = (String) (v.getTag(R.id.new_item_title_tag));
				mUpdateView = v;
				if (TextUtils.isEmpty(link)) {
					Toast.makeText(LddtNewsActivity.this.getApplicationContext(), "item没有连接",
							Toast.LENGTH_SHORT).show();
				} else {
					// For example, link tag 15 becomes .../news_show/id/15.
					link = "http://portal.example/leader/news_show/id/" + link;
					mNewsItem = (NewsItem) (v.getTag(R.id.new_item_obj));
					toWebViewNews(title, link);
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lddt_news_main);
		
		//获取传递数据
		Intent intent = this.getIntent();
		// The extra must be a numeric string; a missing or non-numeric value makes parseInt throw
		// and onCreate fails.
		leader = Integer.parseInt(intent.getStringExtra("leaderid"));
		
		//清除缓存
		SharedPreferences preferences = getSharedPreferences(CST_SharePreferName.leader, MODE_PRIVATE);
        Editor editor = preferences.edit();
        // The file is cleared before the new id is written, so the keys of a previously viewed
        // leader do not remain.
        editor.clear();  
        editor.commit();
        
        new SharePreferenceUtil(this).setPreferences(CST_SharePreferName.leader,"leaderid", 
        		leader+"");
	
		replyView = findViewById(R.id.llyt_reply_web);
		replyView.setOnClickListener(mOnClickListener);
		backView = findViewById(R.id.llyt_back_web);
		backView.setOnClickListener(mOnClickListener);
		Resources res = getResources();
		// 栏目数据
		channelNames = res.getStringArray(R.array.lddt_channel_names);
		channelUrls = res.getStringArray(R.array.lddt_channel_urls);
		ids = res.getIntArray(R.array.lddt_channel_ids);
		topicCount = res.getIntArray(R.array.lddt_channel_count);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// Up to 8 pages on each side of the current page are kept alive, so their lists are not
		// reloaded while swiping.
		mViewPager.setOffscreenPageLimit(8);
		
		//地址连接
		channelUrls[0] = channelUrls[0]+"/leaderid/"+leader+"/p/";                    
		// The first channel id is offset by the leader id, so base 100 with leader 7 gives 107 and
		// each leader's page has its own id.
		ids[0] = ids[0]+leader;
		//定义适配器
		mAdapter = new NewsPageAdapter(getSupportFragmentManager(), channelNames, channelUrls, ids,
				topicCount, mOnClickListener);
		mViewPager.setAdapter(mAdapter);
		
	}

	@Override
	protected void onDestroy() {
		if (mAdapter != null) {
			mAdapter.destory();
			mAdapter = null;
		}
		if (mViewPager != null) {
			mViewPager.destroyDrawingCache();
			mViewPager = null;
		}
		
		// The listener is cleared after the adapter is destroyed, so nothing still held by the
		// pages can reach it.
		mOnClickListener = null;
		super.onDestroy();
		
		int myPid = android.os.Process.myPid();
		Log.d(fTag, "exit.myPid = " + myPid);
	}
}
