/*
 * Hosts five screens in a TabHost and switches between them from five bottom image buttons,
 * drawing pressed and normal images in a day or night style read from the settings preferences.
 * The selected position is kept in oldIndex, saved to the instance state and read back in onCreate
 * before initPressedButton and setCurrentTab use it. onCreate also starts a background version
 * check when Methods.isAlreadyCheckVersion is false; that thread stores the download url and text
 * in fields and messages a handler, which shows the update dialog on the thread that built it. A
 * receiver for close-system-dialogs broadcasts ends the process on the home key or recent-apps
 * reasons, and onActivityResult forwards results to the current tab's activity.
 */
package com.zaltevel.PocketQin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.zaltevel.PocketQin.Adapter.OnTabActivityResultListener;
import com.zaltevel.PocketQin.conveniency.CouncilActivity;
import com.zaltevel.PocketQin.conveniency.ReportNewsActivity;
import com.zaltevel.PocketQin.conveniency.ServicePeopleMain;
import com.zaltevel.PocketQin.conveniency.YellowPageMain;
import com.zaltevel.PocketQin.gov.GovListActivity;
import com.zaltevel.PocketQin.news.NewsMainTabActivity;
import com.zaltevel.PocketQin.news.util.FileUtils;
import com.zaltevel.PocketQin.utils.AnimCommon;
import com.zaltevel.PocketQin.utils.Log;
import com.zaltevel.PocketQin.utils.Methods;
import com.zaltevel.PocketQin.utils.SharePreferenceUtil;
import com.zaltevel.PocketQin.utils.StyleSelector;
import com.zaltevel.PocketQin.utils.cst.CST;
import com.zaltevel.PocketQin.utils.cst.CST_SharePreferName;

import java.io.File;

public class TabControlActivity extends TabActivity implements View.OnClickListener {
	// 底部图标
	ImageView ivNews;
	ImageView ivYellow;
	ImageView ivBroke;
	ImageView ivzhengwu;
	ImageView ivTraffic;
	TabHost tabHost;
	TabHost.TabSpec tabSpec;
	/**
	 * Position 0 to 4 of the tab drawn as pressed; it matches the order tabs are added in onCreate
	 * and the case values in onClick, swPic and initPressedButton.
	 */
	int oldIndex = 0;

	// 新版本更新
	private GetupdateThread updateTask;
	/**
	 * Written by GetupdateThread before it messages the handler, then read by the handler when it
	 * builds the update dialog.
	 */
	private String url;
	private String updateInfo;

	/**
	 * Read once in onCreate; night style swaps the image with setImageDrawable, day style changes
	 * the background with setBackgroundResource.
	 */
	private boolean isNightStyle;
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("TabControlActivity", "onCreate");
		StyleSelector.setStyle(this, R.layout.activity_tab_control);
		// Restored before initPressedButton and setCurrentTab run, so a recreated activity opens
		// on the same tab, e.g. saved 3 reopens ServicePeopleMain.
		if (savedInstanceState != null) {
			oldIndex = savedInstanceState.getInt("INDEX");
			Log.e("TabControlActivity", "onCreate" + oldIndex);
		}

		// The handler must exist before the update thread starts, because the thread posts to it.
		startHandler();

		// getExtras can return null when the activity was started without extras; the resulting
		// exception is swallowed and Methods.notificationUrl is left unchanged.
		try {
			// 通知传过来的网址
			Methods.notificationUrl = (String) getIntent().getExtras().get("NOTIFICATION_URI");
		} catch (Exception e) {
			// 这里不处理。没传递Intent的时候，
		}

		// 应用版本检测更新
		if (!Methods.isAlreadyCheckVersion) {
			updateTask = new GetupdateThread();
			updateTask.running = true;
			updateTask.start();
			// The flag is set right after starting the thread, so a later onCreate with the flag
			// still set starts no second check.
			Methods.isAlreadyCheckVersion = true;
		}

		SharePreferenceUtil spu = new SharePreferenceUtil(TabControlActivity.this);
		SharedPreferences sp = spu.getPreferences(CST_SharePreferName.NAME_SETTING);
		isNightStyle = sp.getBoolean(CST_SharePreferName.NIGHT_STYLE, false);
		Methods.tabControlActivity = this;

		ivNews = (ImageView) findViewById(R.id.iv_newsBottom_tab);
		ivYellow = (ImageView) findViewById(R.id.iv_yellowBottom_tab);
		ivzhengwu = (ImageView) findViewById(R.id.iv_zhengwuBottom_tab);
		ivTraffic = (ImageView) findViewById(R.id.iv_busBottom_tab);
		ivBroke = (ImageView) findViewById(R.id.iv_brokeBottom_tab);
		// The image views must be found above, or this call would act on null fields.
		initPressedButton(oldIndex, isNightStyle);

		tabHost = getTabHost();
		tabHost.clearAllTabs();// 清空之前的TabHost
		// These tag strings must equal the ones passed to setCurrentTabByTag in onClick, and the
		// add order gives the indices 0 to 4 that oldIndex uses.
		tabHost.addTab(tabHost.newTabSpec("news").setIndicator("News") // 0
				.setContent(new Intent(this, NewsMainTabActivity.class)));

		tabHost.addTab(tabHost.newTabSpec("yellow").setIndicator("Yellow") // 1
				.setContent(new Intent(this, LiveActivity.class)));

		tabHost.addTab(tabHost.newTabSpec("zhengwu").setIndicator("zhengwu") // 2
				.setContent(new Intent(this, GovListActivity.class)));

		tabHost.addTab(tabHost.newTabSpec("traffic").setIndicator("Traffic") // 3
				.setContent(new Intent(this, ServicePeopleMain.class)));

		tabHost.addTab(tabHost.newTabSpec("broke").setIndicator("Broke") // 4
				.setContent(new Intent(this, CouncilActivity.class)));

		tabHost.setCurrentTab(oldIndex);

		ivNews.setOnClickListener(this);
		ivYellow.setOnClickListener(this);
		ivzhengwu.setOnClickListener(this);
		ivTraffic.setOnClickListener(this);
		ivBroke.setOnClickListener(this);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	/**
	 * Home键退出。
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		// Extra key and the two reason values compared in onReceive; any other reason is ignored.
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";// home key
		String SYSTEM_HOME_KEY_LONG = "recentapps";// long home key

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				// TextUtils.equals returns false for a null reason, so a broadcast without that
				// extra does nothing.
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY) || TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
					closeserviceandelse();
				}
			}
		}
	};

	/**
	 * Passes the directory from Methods.getAutoDirectory to Methods.deleteFile, then ends this
	 * process by pid.
	 */
	public void closeserviceandelse() {
		// 删除临时文件
		Methods.deleteFile(new File(Methods.getAutoDirectory(true, false)));

		android.os.Process.killProcess(android.os.Process.myPid());
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Picks restartPackage below FROYO and killBackgroundProcesses from FROYO on, both with
		// FileUtils.mAppPackageName.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			am.restartPackage(FileUtils.mAppPackageName);
		}
		else {
			am.killBackgroundProcesses(FileUtils.mAppPackageName);
		}

		System.exit(0);
	}

	/**
	 * Builds an intent for ReportNewsActivity carrying CST.ISREPORT set to true.
	 */
	private Intent intentReport() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean(CST.ISREPORT, true);
		intent.putExtras(bundle);
		intent.setClass(this, ReportNewsActivity.class);
		return intent;
	}

	/**
	 * Builds an intent for YellowPageMain whose CST.ISLIFE extra carries isLife.
	 */
	private Intent intentConveniency(boolean isLife) {
		System.out.println("System isLife: " + isLife);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean(CST.ISLIFE, isLife);
		intent.putExtras(bundle);
		intent.setClass(this, YellowPageMain.class);
		return intent;
	}

	/**
	 * Each case first calls swPic, which reads the old oldIndex to restore the previous button,
	 * then draws this button pressed, switches tab and only then overwrites oldIndex. For example,
	 * with oldIndex 0 a tap on the zhengwu button restores the news image, presses zhengwu and
	 * sets oldIndex to 2.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_newsBottom_tab:
			swPic();
			if (isNightStyle) {
				ivNews.setImageDrawable(getResources().getDrawable(R.drawable.night_news_pressed));
			}
			else {
				ivNews.setBackgroundResource(R.drawable.bg_main_tab_pressed);
			}
			tabHost.setCurrentTabByTag("news");
			oldIndex = 0;
			break;

		case R.id.iv_yellowBottom_tab:
			swPic();
			if (isNightStyle) {
				ivYellow.setImageDrawable(getResources().getDrawable(R.drawable.night_yellow_pressed));
			}
			else {
				ivYellow.setBackgroundResource(R.drawable.bg_main_tab_pressed);
			}
			tabHost.setCurrentTabByTag("yellow");
			oldIndex = 1;
			break;

		case R.id.iv_zhengwuBottom_tab:
			swPic();
			if (isNightStyle) {
				ivzhengwu.setImageDrawable(getResources().getDrawable(R.drawable.night_scan_pressed));
			}
			else {
				ivzhengwu.setBackgroundResource(R.drawable.bg_main_tab_pressed);
			}
			tabHost.setCurrentTabByTag("zhengwu");
			oldIndex = 2;
			break;

		case R.id.iv_busBottom_tab:
			swPic();
			if (isNightStyle) {
				ivTraffic.setImageDrawable(getResources().getDrawable(R.drawable.night_bus_pressed));
			}
			else {
				ivTraffic.setBackgroundResource(R.drawable.bg_main_tab_pressed);
			}
			tabHost.setCurrentTabByTag("traffic");
			oldIndex = 3;
			break;

		case R.id.iv_brokeBottom_tab:
			swPic();
			if (isNightStyle) {
				ivBroke.setImageDrawable(getResources().getDrawable(R.drawable.night_broke_pressed));
			}
			else {
				ivBroke.setBackgroundResource(R.drawable.bg_main_tab_pressed);
			}
			tabHost.setCurrentTabByTag("broke");
			oldIndex = 4;
			break;
		}
	}

	/**
	 * 恢复上一个选中的底部图标的背景图。
	 */
	void swPic() {
		// Relies on oldIndex still holding the previous tab, so callers must run this before
		// updating it; an index outside 0 to 4 changes nothing.
		Log.e("tabcontrol", "index : " + oldIndex);
		switch (oldIndex) {
		case 0:
			if (isNightStyle) {
				ivNews.setImageDrawable(getResources().getDrawable(R.drawable.night_selector_bg_news));
			}
			else {
				ivNews.setBackgroundResource(R.drawable.selector_bg_news);
			}
			break;
		case 1:
			if (isNightStyle) {
				ivYellow.setImageDrawable(getResources().getDrawable(R.drawable.night_selector_bg_yellow));
			}
			else {
				ivYellow.setBackgroundResource(R.drawable.selector_bg_yellow);
			}
			break;
		case 2:
			if (isNightStyle) {
				ivzhengwu.setImageDrawable(getResources().getDrawable(R.drawable.night_scan));
			}
			else {
				ivzhengwu.setBackgroundResource(R.drawable.selector_bg_scan);
			}
			break;
		case 3:
			if (isNightStyle) {
				ivTraffic.setImageDrawable(getResources().getDrawable(R.drawable.night_selector_bg_bus));
			}
			else {
				ivTraffic.setBackgroundResource(R.drawable.selector_bg_bus);
			}
			break;
		case 4:
			if (isNightStyle) {
				ivBroke.setImageDrawable(getResources().getDrawable(R.drawable.night_selector_bg_broke));
			}
			else {
				ivBroke.setBackgroundResource(R.drawable.selector_bg_bus);
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Same "INDEX" key that onCreate reads back.
		outState.putInt("INDEX", oldIndex);
	}

	@Override
	protected void onPause() {
		// Applies a transition only when both AnimCommon values are nonzero, then calls
		// AnimCommon.clear before the normal pause runs.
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
		unregisterReceiver(mHomeKeyEventReceiver);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void startHandler() {
		// Created with the no-argument constructor during onCreate, so handleMessage runs on the
		// thread that ran onCreate; a doSuccess message shows the update dialog with the url and
		// updateInfo fields.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case R.id.doSuccess:
					/**
					 * 告诉用户版本更新
					 */
					Methods.checkVersionDialog(TabControlActivity.this, false, url, updateInfo);
					break;
				}
			}
		};
	}

	/**
	 * The loop body runs once, because running is set to false at the top of the first pass.
	 */
	class GetupdateThread extends Thread implements Runnable {
		boolean running = true;

		@Override
		public void run() {
			Looper.prepare();
			while (running) {
				running = false;
				// A null result sends no message; an empty url sends doFail; any other url sends
				// doSuccess, with url and updateInfo stored before sending.
				String[] apkInfo = Methods.getApkUrl(TabControlActivity.this);
				if (apkInfo != null) {
					url = apkInfo[0];
					updateInfo = apkInfo[1];
					if (!"".equals(url)) {
						// 检測至新版本
						Message msg = new Message();
						msg.what = R.id.doSuccess;
						handler.sendMessage(msg);
					}
					else {
						// 未检測至新版本
						Message msg = new Message();
						msg.what = R.id.doFail;
						handler.sendMessage(msg);
					}
				}
			}
		}
	}

	/**
	 * 设置底端图标按钮。
	 */
	private void initPressedButton(int index, boolean isNight) {
		// Draws only the button for index as pressed, using the same drawables as onClick; an
		// index outside 0 to 4 leaves every button as the layout set it.
		switch (index) {
		case 0:
			if (isNight) {
				ivNews.setImageDrawable(getResources().getDrawable(R.drawable.night_news_pressed));
			}
			else {
				ivNews.setBackgroundResource(R.drawable.bg_main_tab_pressed);
			}

			break;

		case 1:
			if (isNight) {
				ivYellow.setImageDrawable(getResources().getDrawable(R.drawable.night_yellow_pressed));
			}
			else {
				ivYellow.setBackgroundResource(R.drawable.bg_main_tab_pressed);
			}
			break;

		case 2:
			if (isNight) {
				ivzhengwu.setImageDrawable(getResources().getDrawable(R.drawable.night_scan_pressed));
			}
			else {
				ivzhengwu.setBackgroundResource(R.drawable.bg_main_tab_pressed);
			}
			break;

		case 3:
			if (isNight) {
				ivTraffic.setImageDrawable(getResources().getDrawable(R.drawable.night_bus_pressed));
			}
			else {
				ivTraffic.setBackgroundResource(R.drawable.bg_main_tab_pressed);
			}
			break;

		case 4:
			if (isNight) {
				ivBroke.setImageDrawable(getResources().getDrawable(R.drawable.night_broke_pressed));
			}
			else {
				ivBroke.setBackgroundResource(R.drawable.bg_main_tab_pressed);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.v("返回TabActivity", requestCode + "");
		android.util.Log.e("Main", "onActivityResult");
		// The activity shown in the current tab; results are passed on only when it implements
		// OnTabActivityResultListener, and the base class still receives them afterwards.
		Activity subActivity = this.getLocalActivityManager().getCurrentActivity();

		if (subActivity instanceof OnTabActivityResultListener) {

			// 利用接口间接调用子Activity的方法

			OnTabActivityResultListener listener = (OnTabActivityResultListener) subActivity;
			listener.onTabActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);

	}
}
