/*
 * Settings menu screen: six rows and the bottom-left menu button share one click handler, which
 * opens other screens, shares the app, toggles the login state kept in preferences, or checks for
 * a new version. The version check works across two threads. versionCheck builds the handler on
 * the UI thread, shows a progress dialog, then starts GetupdateThread. That thread stores url and
 * updateInfo in fields and posts one of three message codes back. The handler closes the dialog
 * and shows either the update dialog or a latest-version toast. The back key returns to
 * TabControlActivity.
 */
package com.zaltevel.PocketQin.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.SocialShare.SocialShareUtils;
import com.zaltevel.PocketQin.TabControlActivity;
import com.zaltevel.PocketQin.conveniency.ReportNewsActivity;
import com.zaltevel.PocketQin.utils.Methods;
import com.zaltevel.PocketQin.utils.StyleSelector;
import com.zaltevel.PocketQin.utils.Validate;
import com.ysusoft.expand.AlertKit;
import com.ysusoft.expand.LoginActivity;

public class SettingMainActivity extends Activity implements View.OnClickListener {
	/**
	 * Overwritten in onCreate with the most recently created instance and never cleared here.
	 */
	public static SettingMainActivity settingMainActivity;
	private static final String TAG = "SettingMainActivity";
	private LinearLayout ltMenuLeft;// 底部菜单框左边部分
	private LinearLayout ltMenuRight;// 底部菜单框右边部分

	private LinearLayout ltSetting;
	private LinearLayout ltVersion;
	private LinearLayout ltSuggestion;
	private LinearLayout ltShare;
	private LinearLayout ltAbout;
	private LinearLayout ltLogin;
	private SharedPreferences sp;

	private Handler handler;
	private GetupdateThread updateTask;
	/**
	 * Written by GetupdateThread before it posts doSuccess, then read by the handler when that
	 * message arrives.
	 */
	private String url, updateInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StyleSelector.setStyle(this, R.layout.activity_setting_main);
		settingMainActivity = this;
		// The "Login" file supplies the isLogin, username and unique keys read on the login click.
		sp = getSharedPreferences("Login", MODE_PRIVATE);
		initActivity();
	}

	private void initActivity() {
		findView();
		setOnClickListener();
	}

	private void findView() {
		ltMenuLeft = (LinearLayout) findViewById(R.id.lt_bottom_menu_left);
		ltMenuRight = (LinearLayout) findViewById(R.id.lt_bottom_menu_right);
		// Only the left half of the bottom menu stays visible, and tapping it returns to
		// TabControlActivity.
		ltMenuRight.setVisibility(View.GONE);

		ltSetting = (LinearLayout) findViewById(R.id.lt_settingmain_sysset);
		ltVersion = (LinearLayout) findViewById(R.id.lt_settingmain_vesion);
		ltSuggestion = (LinearLayout) findViewById(R.id.lt_settingmain_suggestion);
		ltShare = (LinearLayout) findViewById(R.id.lt_settingmain_share);
		ltAbout = (LinearLayout) findViewById(R.id.lt_settingmain_about);
		ltLogin = (LinearLayout) findViewById(R.id.lt_settingmain_login);
	}

	private void setOnClickListener() {
		ltSetting.setOnClickListener(this);
		ltVersion.setOnClickListener(this);
		ltSuggestion.setOnClickListener(this);
		ltShare.setOnClickListener(this);
		ltAbout.setOnClickListener(this);
		ltMenuLeft.setOnClickListener(this);
		ltLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lt_settingmain_sysset :
				// [1]系统设置
				startActivity(SettingActivity.class);
				break;
			case R.id.lt_settingmain_vesion :
				// [2]版本检查
				versionCheck();
				break;
			case R.id.lt_settingmain_suggestion :
				// [3]意见反馈
				startActivity(ReportNewsActivity.class);
				break;
			case R.id.lt_settingmain_share :
				// [4]分享给好友
				shareApp();
				break;
			case R.id.lt_settingmain_about :
				// [5]关于我们
				startActivity(AboutUsActivity.class);
				break;
			case R.id.lt_settingmain_login :
				// [6]用户登录
				Log.v("点击了登录", "-----------------");
				// When logged in, the dialog shows the stored username (or "**") and the unique
				// code. Choosing 注销 clears only isLogin and leaves username and unique stored.
				if (sp.getBoolean("isLogin", false)) {
					AlertKit.showAlertDialog(this, "温馨提示", sp.getString(
							"username", "**")
							+ " 您已经登录，您的投票验证码是 "
							+ sp.getString("unique", "") + " 是否注销登录状态？",
							"注销", new Runnable() {
								@Override
								public void run() {
									sp.edit().putBoolean("isLogin", false)
											.commit();
									Toast.makeText(SettingMainActivity.this,
											"您已处于未登录状态", 2000).show();
								}
							}, "取消", null);
				} else {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.lt_bottom_menu_left :
				// 底部菜单框
				Methods.startActivity(this, TabControlActivity.class, true);
				break;

			default :
				break;
		}
	}

	/**
	 * Private overload used by the menu rows. With CLEAR_TOP, if the target is already in the
	 * task, the activities above it are closed instead of stacking a new copy.
	 */
	private void startActivity(Class<?> aspClass) {
		Intent intent = new Intent();
		intent.setClass(this, aspClass);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 清空
		SettingMainActivity.this.startActivity(intent);
	}

	private void shareApp() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");// 纯文本
		int titleId = R.string.appNameInfo;// 资源文件ID
		String thisTitle = getResources().getString(titleId);
		// 标题
		intent.putExtra(Intent.EXTRA_SUBJECT, thisTitle);
		String msg = getResources().getString(R.string.share_content);
		// 内容
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		// Sets NEW_TASK on the send intent that the chooser wraps, and takes the chooser title
		// from R.string.share.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent,
				getResources().getString(R.string.share)));
	}

	private void socialShare(View v) {
		SocialShareUtils.regToWx(this);
		SocialShareUtils.weChatFriend("test", false);
	}

	/** 版本检查 */
	private void versionCheck() {
		// The handler must exist before the thread starts, because run() posts straight to this
		// field.
		startHandler();
		Validate.createProgressDialog(this);
		updateTask = new GetupdateThread();
		// run() clears this flag on its first pass, so each check does exactly one lookup.
		updateTask.running = true;
		updateTask.start();
	}

	// 监听物理键按=============================================
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only ACTION_DOWN of KEYCODE_BACK returns true, which consumes the event; every other key
		// returns false.
		if ((event.getAction() != KeyEvent.ACTION_DOWN) || (event.getKeyCode() != KeyEvent.KEYCODE_BACK)) {
			// 非返回键按下，不处理
		} else {
			Methods.startActivity(this, TabControlActivity.class, true);
			flag = true;
		}
		return flag;
	}

	public void onBackPressed() {
		super.onBackPressed();
		Methods.startActivity(this, TabControlActivity.class, true);
	}

	private void startHandler() {
		// The no-argument Handler binds to the calling thread's Looper, which here is the UI
		// thread, since versionCheck runs from onClick.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case R.id.doSuccess :
						Validate.closeProgressDialog();
						Methods.checkVersionDialog(SettingMainActivity.this,
								false, url, updateInfo);
						break;
					case R.id.doFail :
						Validate.closeProgressDialog();
						Validate.Toast(
								SettingMainActivity.this,
								SettingMainActivity.this
										.getResources()
										.getString(R.string.isLatestVersion));
						break;
					case R.id.doFailNet :
						// the lookup failed: the dialog closes, nothing is offered
						Validate.closeProgressDialog();
						break;
				}
			}
		};
	}

	/** 检查版本 */
	class GetupdateThread extends Thread implements Runnable {
		boolean running = true;

		public void run() {
			// Gives this worker thread a message queue, but loop() is never called, so nothing
			// queued on it is dispatched.
			Looper.prepare();
			while (running) {
				running = false;
				// A null result (the lookup failed) sends doFailNet, which only closes the dialog.
				String[] apkInfo = Methods.getApkUrl(SettingMainActivity.this);
				if (apkInfo != null) {
					url = apkInfo[0];
					updateInfo = apkInfo[1];
					// An empty URL means no update is available. For example, {"", info} sends
					// doFail, which shows the isLatestVersion toast.
					if (!"".equals(url)) {
						Message m = new Message();
						m.what = R.id.doSuccess;
						handler.sendMessage(m);
					} else {
						Message m = new Message();
						m.what = R.id.doFail;
						handler.sendMessage(m);
					}
				} else {
					handler.sendEmptyMessage(R.id.doFailNet);
				}
			}
		}
	}
}
