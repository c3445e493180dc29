/*
 * Launch screen that sets its layout, then records the package name, starts JPush, reads the
 * device ID, opens the news database and sizes the image cache from the memory class. A background
 * thread then waits 2.5 seconds and posts the device ID and push registration ID to the register
 * URL. It then branches on a saved launch flag. On first launch it clears the news preferences,
 * sets the flag and opens ShowPicActivity. Otherwise it bumps a start counter and messages the
 * handler, which opens TabControlActivity and finishes this screen.
 */
package com.zaltevel.PocketQin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;

import com.zaltevel.PocketQin.conveniency.HttpUtilsIN;
import com.zaltevel.PocketQin.news.db.NewsDatabase;
import com.zaltevel.PocketQin.news.util.FileUtils;
import com.zaltevel.PocketQin.news.util.ImageLoader;
import com.zaltevel.PocketQin.utils.Methods;
import com.zaltevel.PocketQin.utils.SharePreferenceUtil;
import com.zaltevel.PocketQin.utils.StyleSelector;
import com.zaltevel.PocketQin.utils.cst.CST_SharePreferName;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends Activity {
	private final static String TAG = "MainActivity";
	private String updateInfo;
	private String url;
	private Handler handler;
	private String registrationid;
	public String registerpath = "http://app.example/complaint/chat_register?";
	private String imei=null;

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart only runs after the activity was stopped, so coming back here jumps to the tab
		// screen rather than repeating the start flow.
		Methods.startActivity(this, TabControlActivity.class, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StyleSelector.setStyle(this, R.layout.main_first_page);
		Methods.solveThreadProblem();
		initActivity();
	}

	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();

	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

	private void initActivity() {
		FileUtils.mAppPackageName = getPackageName();
		JPushInterface.init(this);
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		imei = tm.getDeviceId();
		
		NewsDatabase.getInstance(getApplicationContext());
		int memClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
				.getMemoryClass();
		// memClass is the per-app heap limit in megabytes, passed on unchanged.
		ImageLoader.getInstance().setLruCacheSize(memClass);
		// The handler has to exist before Start runs, since the worker thread sends messages to
		// it.
		routeHandler();
		Start();
	
	}

	public void Start() {
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					// Keeps the first page visible for at least 2.5 seconds before any request or
					// navigation happens.
					Thread.sleep(2500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				int k = new SharePreferenceUtil(MainActivity.this)
						.getPreferences(CST_SharePreferName.NAME_SETTING)
						.getInt(getResources().getString(R.string.apkVersion),
								0);
				// k stays 0 until the first branch below stores 1 under the apkVersion key, so
				// this branch runs once.
				if (k == 0) {
					Map<String, String> params = new HashMap<String, String>();
					registrationid = JPushInterface
							.getRegistrationID(getApplicationContext());
					params.put("unique_code", imei);
					params.put("registration_id", registrationid);
					try {
						String info = HttpUtilsIN
								.sendsubmitPostData(registerpath,
										getApplicationContext(), params,
										"UTF-8");
						Message msg = Message.obtain();
						msg.what = 880;
						msg.obj = info;
						handler.sendMessage(msg);
					} catch (Exception e) {
					}
					// A failed post is swallowed by the empty catch above, and the flow still
					// clears the preferences, sets the flag and navigates.
					SharedPreferences news = getSharedPreferences(CST_SharePreferName.NAME_NEWS,Context.MODE_PRIVATE);
					// commit writes synchronously, which blocks only this worker thread, not the
					// UI.
					news.edit().clear().commit();
					new SharePreferenceUtil(MainActivity.this).setPreferences(
							CST_SharePreferName.NAME_SETTING, getResources()
									.getString(R.string.apkVersion), 1);
					Methods.startActivity(MainActivity.this,ShowPicActivity.class, true);
				} else {
					Map<String, String> params = new HashMap<String, String>();
					registrationid = JPushInterface
							.getRegistrationID(getApplicationContext());
					params.put("unique_code", imei);
					params.put("registration_id", registrationid);
					try {
						HttpUtilsIN.sendsubmitPostData(registerpath,
								getApplicationContext(), params, "UTF-8");
						Message msg = Message.obtain();
						msg.what = 880;
						msg.obj = registrationid;
						handler.sendMessage(msg);
					} catch (Exception e) {
					}
					new SharePreferenceUtil(MainActivity.this).setPreferences(
							CST_SharePreferName.NAME_SETTING,
							CST_SharePreferName.START_TIMES, k + 1);
					Message msg = new Message();
					msg.what = R.id.doSuccess;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	private void routeHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only R.id.doSuccess triggers an action; the 880 messages sent by Start fall
				// through to default and do nothing.
				switch (msg.what) {
				case R.id.doSuccess:
					Intent it = new Intent();
					it.setClass(MainActivity.this, TabControlActivity.class);
					it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(it);
					finish();
					// Called right after finish so the tab screen slides in from the right while
					// this one leaves to the left.
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					break;

				default:
					break;
				}
			}
		};
	}
}
