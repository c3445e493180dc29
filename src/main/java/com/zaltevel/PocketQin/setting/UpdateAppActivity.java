/*
 * Shows the progress of an APK download that runs outside this screen, reading the shared counter
 * Methods.downloadCount (0–100). onCreate fills the update text and chooses between the Cancel and
 * Continue buttons. It then starts MyProgressCount, which polls the counter and posts doGetting
 * and finally doSuccess to the static mHandler. On the UI thread, the handler moves the bar and
 * swaps the buttons. Cancel and Continue toggle Methods.openDownload, with Continue also
 * restarting the download service. Install opens the file, records a setting and closes the
 * screen. threadState is shared between the UI thread and the poller.
 */
package com.zaltevel.PocketQin.setting;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.utils.ButtomMenu;
import com.zaltevel.PocketQin.utils.Methods;
import com.zaltevel.PocketQin.utils.SharePreferenceUtil;
import com.zaltevel.PocketQin.utils.StyleSelector;
import com.zaltevel.PocketQin.utils.cst.CST;
import com.zaltevel.PocketQin.utils.cst.CST_SharePreferName;
import com.zaltevel.PocketQin.utils.service.UpgradeService;

public class UpdateAppActivity extends Activity implements View.OnClickListener {
	/**
	 * Static, so each new instance's MyHandler replaces it, and a thread from any instance posts
	 * to the one set last.
	 */
	private static Handler mHandler;
	private Thread mThread;
	/**
	 * Written by the polling thread and read by the handler when doGetting is dispatched, so the
	 * bar shows whatever value it holds at that moment.
	 */
	private int oldProgress = 0; // 旧进度
	private Message msg;
	private RelativeLayout btnCancel;
	private RelativeLayout btnInstall;// 安装
	private LinearLayout mLayoutContent;// 内容布局
	private RelativeLayout btnContinue;
	private TextView tvProgressTitle; // 进度条标题
	private ProgressBar mProgressBar; // APK下载进度条
	private volatile boolean threadState = true;
	private String fileName = null;
	private TextView tvUpdateContent;
	private TextView tvUpdateContent1;
	private String strUpdateInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StyleSelector.setStyle(this, R.layout.activity_app_update);
		new ButtomMenu().findViewButtomMenu(this, 1);
		// The starting intent must carry extras. A missing UPDATE_INFO hides the content block.
		strUpdateInfo = this.getIntent().getExtras()
				.getString(CST.UPDATE_INFO);
		mLayoutContent = (LinearLayout) findViewById(R.id.llyt_updateContent_appUpdate);
		if (strUpdateInfo != null) {
			mLayoutContent.setVisibility(View.VISIBLE);
			tvUpdateContent = (TextView) findViewById(R.id.tv_content_appUpdate);
			tvUpdateContent1 = (TextView) findViewById(R.id.tv_content1_appUpdate);
			// Splits at the first 'W' only. For example, "abcWdefWg" shows "abc" and "defWg", and
			// text without a 'W' leaves both views unfilled.
			if (strUpdateInfo.contains("W")) {
				tvUpdateContent.setText(strUpdateInfo.substring(0,
						strUpdateInfo.indexOf('W')));
				tvUpdateContent1.setText(strUpdateInfo.substring(strUpdateInfo
						.indexOf('W') + 1));
			}
		} else {
			mLayoutContent.setVisibility(View.GONE);
		}

		MyHandler();
		// {取消按钮
		btnCancel = (RelativeLayout) findViewById(R.id.btn_appCancel);
		btnCancel.setOnClickListener(this);
		// [1]标题
		Methods.findHeadTitle(this, R.string.downloadApk);
		// {安装按钮
		btnInstall = (RelativeLayout) findViewById(R.id.btn_appUpdate);
		btnInstall.setOnClickListener(this);
		// {继续更新按钮
		btnContinue = (RelativeLayout) findViewById(R.id.btn_appContinue);
		btnContinue.setOnClickListener(this);
		// {标题显示
		tvProgressTitle = (TextView) findViewById(R.id.tv_appUpdate);
		// {进度条
		mProgressBar = (ProgressBar) findViewById(R.id.pb_appUpdate);
		// {设置是否显示继续更新按钮
		if (Methods.isServiceRunning(this.getApplicationContext(),
				UpgradeService.class) || Methods.isFirstShowUpdateAppActivity) {
			btnCancel.setVisibility(View.VISIBLE);
			btnContinue.setVisibility(View.GONE);
		} else {
			btnCancel.setVisibility(View.GONE);
			btnContinue.setVisibility(View.VISIBLE);
		}
		// {开启线程 (stopped in onDestroy)
		mThread = new Thread(new MyProgressCount());
		mThread.start();
		fileName = Methods.apkDownFile.getName();
	}

	@Override
	protected void onDestroy() {
		// Ends both polling loops in MyProgressCount so the thread stops with the screen.
		threadState = false;
		super.onDestroy();
	}

	// {按钮的点击响应==================================================================
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// [1]取消按钮
			case R.id.btn_appCancel :
				// Cancel is ignored once the counter passes 95. For example, at 96 a click does
				// nothing.
				if (Methods.downloadCount <= 95) {// 结束下载Task
					new Thread(new MyCancelDownload()).start();
					Methods.isFirstShowUpdateAppActivity = false;
				}
				break;
			// {继续更新
			case R.id.btn_appContinue :
				Methods.openDownload = true;
				Methods.startAPKdownLoadService(this, Methods.httpUrl,
						strUpdateInfo, false);
				btnContinue.setVisibility(View.GONE);
				btnCancel.setVisibility(View.VISIBLE);
				break;
			// {安装
			case R.id.btn_appUpdate :
				// Opens the downloaded file, sets SHOW_3PIC in the setting preferences, then
				// finishes this screen.
				Methods.APKopenFile(this, Methods.apkDownFile);
				SharePreferenceUtil sharePreferenceUtil = new SharePreferenceUtil(
						this);
				sharePreferenceUtil.setPreferences(
						CST_SharePreferName.NAME_SETTING,
						CST_SharePreferName.SHOW_3PIC, true);
				finish();
				break;
		}
	}

	// {Handler消息处理=================================================================

	void MyHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case R.id.doGetting :
						mProgressBar.setProgress(oldProgress);
						tvProgressTitle.setText(fileName + "下载进度：" + oldProgress
								+ "%");
						break;
					case R.id.doSuccess :
						// Stops the poller and leaves only the install button, with the bar forced
						// to 100.
						threadState = false;
						btnCancel.setVisibility(View.GONE);
						mProgressBar.setProgress(100);
						tvProgressTitle.setText(fileName + "已下载完成，请点击安装按钮!");
						btnInstall.setVisibility(View.VISIBLE);
						btnCancel.setVisibility(View.GONE);
						btnContinue.setVisibility(View.GONE);
						break;
					case R.id.doCancel :
						btnCancel.setVisibility(View.GONE);
						btnContinue.setVisibility(View.VISIBLE);
						break;
				}
			}
		};
	}

	// {进度条线程=====================================================================
	// 更新进度条----------------------------------------------------------
	class MyProgressCount implements Runnable {
		public void run() {
			// threadState is cleared once doSuccess is sent, or when the screen is destroyed.
			while (threadState) {
				// [1]下载开始
				oldProgress = Methods.downloadCount;
				msg = new Message();
				msg.what = R.id.doGetting;
				mHandler.sendMessage(msg);
				// [2]正在下载中
				while (threadState && Methods.downloadCount < 100) {
					// Publishes only when the counter is at least 2 ahead. For example, with old
					// 10, a counter of 11 posts nothing and 12 posts and sets old to 12.
					if (Methods.downloadCount - 1 > oldProgress) {
						oldProgress = Methods.downloadCount;
						msg = new Message();
						msg.what = R.id.doGetting;
						mHandler.sendMessage(msg);
					}
				}
				// [3]下载完成 (a destroyed screen posts nothing: mHandler may be a newer screen's)
				if (threadState) {
					msg = new Message();
					msg.what = R.id.doSuccess;
					mHandler.sendMessage(msg);
				}
				// Makes the outer loop run once, whether it ended by reaching 100 or by
				// threadState being cleared.
				threadState = false;
			}
		}
	}

	// 取消下载----------------------------------------------------------
	class MyCancelDownload implements Runnable {
		public void run() {
			// Clears the shared download flag, then posts doCancel so the UI thread swaps Cancel
			// for Continue.
			Methods.openDownload = false;
			msg = new Message();
			msg.what = R.id.doCancel;
			mHandler.sendMessage(msg);
		}
	}
}
