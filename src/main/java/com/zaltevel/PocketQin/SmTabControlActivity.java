/*
 * Hosts four child activities as tabs (news, yellow page, service, council) behind five custom
 * bottom ImageViews, where the scan button launches CaptureActivity instead of switching tabs.
 * oldIndex numbers the buttons 0 to 4 with scan at 2, while the tabs are numbered 0 to 3. The
 * index is saved in onSaveInstanceState and read back in onCreate to restore both the highlighted
 * button and the tab. A night-style preference decides whether highlights are drawn as image
 * drawables or as backgrounds. Once per process, a background thread checks for an app update and
 * posts the result to a main-thread handler that shows a dialog.
 */
package com.zaltevel.PocketQin;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.zaltevel.PocketQin.Adapter.OnTabActivityResultListener;
import com.zaltevel.PocketQin.Scan.CaptureActivity;
import com.zaltevel.PocketQin.conveniency.CouncilActivity;
import com.zaltevel.PocketQin.conveniency.ReportNewsActivity;
import com.zaltevel.PocketQin.conveniency.ServicePeopleMain;
import com.zaltevel.PocketQin.conveniency.YellowPageMain;
import com.zaltevel.PocketQin.news.NewsMainTabActivity;
import com.zaltevel.PocketQin.utils.AnimCommon;
import com.zaltevel.PocketQin.utils.Log;
import com.zaltevel.PocketQin.utils.Methods;
import com.zaltevel.PocketQin.utils.SharePreferenceUtil;
import com.zaltevel.PocketQin.utils.StyleSelector;
import com.zaltevel.PocketQin.utils.cst.CST;
import com.zaltevel.PocketQin.utils.cst.CST_SharePreferName;

/**
 * 新闻、黄页、"报料"、公示
 */
@SuppressWarnings("deprecation")
public class SmTabControlActivity extends TabActivity implements View.OnClickListener {
	TabHost tabHost;
	TabHost.TabSpec tabSpec;
	/**
	 * Button index of the highlighted tab: 0 news, 1 yellow, 3 traffic, 4 broke; onClick never
	 * sets 2 because scan is not a tab.
	 */
	int oldIndex = 0;
	ImageView ivNews, ivYellow, ivTraffic, ivBroke, ivScan;
	/**
	 * Read once in onCreate, so a style change made elsewhere only shows after the activity is
	 * recreated.
	 */
	private boolean isNightStyle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("TabControlActivity", "onCreate");
		StyleSelector.setStyle(this, R.layout.activity_tab_control_sm);
		if (savedInstanceState != null) {
			oldIndex = savedInstanceState.getInt("INDEX");
			Log.e("TabControlActivity", "onCreate" + oldIndex);
		}

		// Must run before the update thread starts, because GetupdateThread sends its messages to
		// this handler.
		startHandler();

		try {
			// 为方法Methods的变量notificationUrl赋值
			Methods.notificationUrl = (String) getIntent().getExtras().get("NOTIFICATION_URI");

		} catch (Exception e) {

		}
		// The flag is static on Methods and is set right after the thread starts, so recreating
		// this activity (for example after rotation) does not start a second check.
		if (!Methods.isAlreadyCheckVersion) {// 在没有检查过版本的情况下，检查app版本

			updateTask = new GetupdateThread();

			updateTask.running = true;

			updateTask.start();// 开始检查版本更新

			Methods.isAlreadyCheckVersion = true;
		}

		SharedPreferences sp = new SharePreferenceUtil(this).getPreferences(CST_SharePreferName.NAME_SETTING);// 得到设置的配置文件
				isNightStyle = sp.getBoolean(CST_SharePreferName.NIGHT_STYLE, false);
		ivNews = (ImageView) findViewById(R.id.iv_newsBottom_tab);
		ivYellow = (ImageView) findViewById(R.id.iv_yellowBottom_tab);
		ivScan = (ImageView) findViewById(R.id.iv_scanBottom_tab);
		ivTraffic = (ImageView) findViewById(R.id.iv_busBottom_tab);
		ivBroke = (ImageView) findViewById(R.id.iv_brokeBottom_tab);
		// Needs the ImageView fields assigned just above; it gives the restored oldIndex its
		// pressed look before any click happens.
		initPressedButton(oldIndex,isNightStyle);
		tabHost = getTabHost();
		// Clearing first keeps the tab list at exactly four entries if tabs were already present.
		tabHost.clearAllTabs();

		tabHost.addTab(tabHost.newTabSpec("news").setIndicator("News").setContent(new Intent(SmTabControlActivity.this, NewsMainTabActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("yellow").setIndicator("Yellow").setContent(intentConveniency(true)));
		tabHost.addTab(tabHost.newTabSpec("traffic").setIndicator("Traffic").setContent(new Intent(this, ServicePeopleMain.class)));
		tabHost.addTab(tabHost.newTabSpec("broke").setIndicator("Broke").setContent(new Intent(this, CouncilActivity.class)));

		// Converts a button index to a tab index by skipping scan: oldIndex 3 gives tab 2, 4 gives
		// tab 3, and 0 and 1 stay the same.
		tabHost.setCurrentTab(oldIndex > 2 ? oldIndex - 1 : oldIndex);

		ivNews.setOnClickListener(this);
		ivYellow.setOnClickListener(this);
		ivScan.setOnClickListener(this);
		ivTraffic.setOnClickListener(this);
		ivBroke.setOnClickListener(this);

	}

	/**
	 * Builds the intent for ReportNewsActivity with CST.ISREPORT set to true in its extras.
	 */
	private Intent intentReport() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean(CST.ISREPORT, true);// 传递是否要显示标题（报料）
		intent.putExtras(bundle);
		intent.setClass(SmTabControlActivity.this, ReportNewsActivity.class);
		return intent;
	}

	// "黄页"Intent
	private Intent intentConveniency(boolean isLife) {
		System.out.println("System isLife: " + isLife);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean(CST.ISLIFE, isLife);
		intent.putExtras(bundle);
		intent.setClass(SmTabControlActivity.this, YellowPageMain.class);
		return intent;
	}

	@Override
	public void onClick(View v) {
		// For each tab button, swPic first resets the button named by the old oldIndex, then the
		// new button is highlighted and oldIndex updated; reversing that order would reset the
		// newly pressed button.
		switch (v.getId()) {
		case R.id.iv_newsBottom_tab:
			swPic();
			if (isNightStyle) {
				ivNews.setImageDrawable(getResources().getDrawable(R.drawable.night_news_pressed));
				} else {
					ivNews.setBackgroundResource(R.drawable.bg_main_tab_pressed);
				}
			tabHost.setCurrentTabByTag("news");
			oldIndex = 0;
			break;
		case R.id.iv_yellowBottom_tab:
			swPic();
			if (isNightStyle) {
				ivYellow.setImageDrawable(getResources().getDrawable(R.drawable.night_yellow_pressed));
				} else {
					ivYellow.setBackgroundResource(R.drawable.bg_main_tab_pressed);
				}
			tabHost.setCurrentTabByTag("yellow");
			oldIndex = 1;
			break;
		// Scan opens a separate activity and leaves oldIndex alone, so the current tab and its
		// highlight stay as they were.
		case R.id.iv_scanBottom_tab:
			Methods.startActivity(SmTabControlActivity.this, CaptureActivity.class, false);
			break;
		case R.id.iv_busBottom_tab:
			swPic();
			if (isNightStyle) {
				ivTraffic.setImageDrawable(getResources().getDrawable(R.drawable.night_bus_pressed));
				} else {
					ivTraffic.setBackgroundResource(R.drawable.bg_main_tab_pressed);
				}
			tabHost.setCurrentTabByTag("traffic");
			oldIndex = 3;
			break;
		case R.id.iv_brokeBottom_tab:
			swPic();
			if (isNightStyle) {
				ivBroke.setImageDrawable(getResources().getDrawable(R.drawable.night_broke_pressed));
				} else {
					ivBroke.setBackgroundResource(R.drawable.bg_main_tab_pressed);
				}
			tabHost.setCurrentTabByTag("broke");
			oldIndex = 4;
			break;
		default:
			break;
		}

	}

	/**
	 * Restores the unpressed look of the button at oldIndex, using the same property the pressed
	 * look used: the image drawable in night style, the background otherwise.
	 */
	void swPic() {
		Log.e("tabcontrol", "index : " + oldIndex);
		switch (oldIndex) {
		case 0:
			if (isNightStyle) {
				ivNews.setImageDrawable(getResources().getDrawable(R.drawable.night_selector_bg_news));
				} else {
					ivNews.setBackgroundResource(R.drawable.selector_bg_news);
				}
			break;
		case 1:
			if (isNightStyle) {
				ivYellow.setImageDrawable(getResources().getDrawable(R.drawable.night_selector_bg_yellow));
				} else {
					ivYellow.setBackgroundResource(R.drawable.selector_bg_yellow);
				}
			break;
		case 2:
			if (isNightStyle) {
				ivScan.setImageDrawable(getResources().getDrawable(R.drawable.night_scan));
				} else {
				ivScan.setBackgroundResource(R.drawable.selector_bg_scan);
				}
			break;
		case 3:
			if (isNightStyle) {
				ivTraffic.setImageDrawable(getResources().getDrawable(R.drawable.night_selector_bg_bus));
				} else {
					ivTraffic.setBackgroundResource(R.drawable.selector_bg_bus);
				}
			break;
		case 4:
			if (isNightStyle) {
				ivBroke.setImageDrawable(getResources().getDrawable(R.drawable.night_selector_bg_broke));
				} else {
					ivBroke.setBackgroundResource(R.drawable.selector_bg_bus);
				}
			break;
		}
	}

	/***************************************************************************
	 * ***********************************************************************************
	 * *原生设置****************************************************************
	 * *************************************************************************
	 * ***********************************************************************************
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key "INDEX" must match the one read in onCreate for the selected tab to survive
		// recreation.
		outState.putInt("INDEX", oldIndex);
	}

	@Override
	protected void onPause() {
		// AnimCommon.in and out are shared static values; the transition is applied only when both
		// are non-zero and is then cleared, so it is used for a single pause.
		if (AnimCommon.in != 0 && AnimCommon.out != 0) {
			super.overridePendingTransition(AnimCommon.in, AnimCommon.out);
			AnimCommon.clear();
		}
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/***************************************************************************
	 * ***********************************************************************************
	 * *自动更新版本****************************************************************
	 * *************************************************************************
	 * ***********************************************************************************
	 */
	private GetupdateThread updateTask;

	private void startHandler() {
		// Created on the main thread in onCreate, so this Handler is bound to the main looper and
		// the dialog is shown on the UI thread; R.id.doFail messages fall to default and are
		// ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case R.id.doSuccess:
					Methods.checkVersionDialog(SmTabControlActivity.this, false, url, updateInfo);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Written by GetupdateThread and read by the handler on the main thread once R.id.doSuccess
	 * arrives.
	 */
	private String updateInfo;// 新版本名对应的描述

	private String url;// 新版本的下载地址

	private Handler handler;

	/**
	 * Performs a single update lookup: running is set false at the top of the first pass, so the
	 * loop body runs once.
	 */
	class GetupdateThread extends Thread implements Runnable {

		boolean running = true;

		@Override
		public void run() {
			Looper.prepare();
			while (running) {
				running = false;
				String[] apkInfo = Methods.getApkUrl(SmTabControlActivity.this);
				// A null result sends no message, and no dialog appears; otherwise element 0 is
				// the download url and element 1 its description.
				if (apkInfo != null) {
					url = apkInfo[0];
					updateInfo = apkInfo[1];
					// An empty url means no update is available and produces R.id.doFail instead
					// of the dialog.
					if (!"".equals(url)) {
						Message msg = new Message();

						msg.what = R.id.doSuccess;

						handler.sendMessage(msg);
					} else {
						Message msg = new Message();

						msg.what = R.id.doFail;

						handler.sendMessage(msg);
					}
				}
			}
		}
	}

	/***************************************************************************
	 * ***********************************************************************************
	 * *其他方法****************************************************************
	 * *************************************************************************
	 * ***********************************************************************************
	 */

	/**
	 * 根据oldIndex的值，初始化ivXX的默认图片
	 * 
	 * @param index
	 */
	private void initPressedButton(int index,boolean isNightStyle) {
		// There is no case for 2 (scan) or any other value, so such an index leaves every button
		// in its default look.
		switch (index) {
		case 0:
			if (isNightStyle) {
				ivNews.setImageDrawable(getResources().getDrawable(R.drawable.night_news_pressed));
				} else {
					ivNews.setBackgroundResource(R.drawable.bg_main_tab_pressed);
				}
			break;
		case 1:
			if (isNightStyle) {
				ivYellow.setImageDrawable(getResources().getDrawable(R.drawable.night_yellow_pressed));
				} else {
					ivYellow.setBackgroundResource(R.drawable.bg_main_tab_pressed);
				}
			break;
		case 3:
			if (isNightStyle) {
				ivTraffic.setImageDrawable(getResources().getDrawable(R.drawable.night_bus_pressed));
				} else {
					ivTraffic.setBackgroundResource(R.drawable.bg_main_tab_pressed);
				}
			break;
		case 4:
			if (isNightStyle) {
				ivBroke.setImageDrawable(getResources().getDrawable(R.drawable.night_broke_pressed));
				} else {
					ivBroke.setBackgroundResource(R.drawable.bg_main_tab_pressed);
				}
			break;
		}
	}

	// 将结果转发给当前的子Activity
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("返回TabActivity", requestCode + "");
		android.util.Log.e("Main", "onActivityResult");
		// Results come back to this host activity, so they are passed on to whichever child is
		// currently shown, but only if that child implements OnTabActivityResultListener.
		Activity subActivity = getLocalActivityManager().getCurrentActivity();
		if (subActivity instanceof OnTabActivityResultListener) {
			OnTabActivityResultListener listener = (OnTabActivityResultListener) subActivity;
			listener.onTabActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
