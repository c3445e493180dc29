/*
 * Handles JPush broadcasts by comparing the intent action against the JPushInterface constants.
 * Registration, custom-message, notification-received and rich-push actions are only logged.
 * Opening a notification starts ChatActivity. openWeb turns a JSON payload into a WebActivity
 * launch, using either an explicit URL or a news id plus the user's display settings.
 */
package com.zaltevel.PocketQin.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.zaltevel.PocketQin.WebActivity;
import com.zaltevel.PocketQin.conveniency.ChatActivity;
import com.zaltevel.PocketQin.utils.SharePreferenceUtil;
import com.zaltevel.PocketQin.utils.cst.CST;
import com.zaltevel.PocketQin.utils.cst.CST_SharePreferName;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// printBundle is evaluated for every broadcast, before the action is checked, so every
		// extra is logged whichever branch runs.
		Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) { 
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收Registration Id : " + regId);
					
		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收UnRegistration Id : " + regId);
			
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "接收到推送下来的通知的ID: " + notifactionId);
			
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "用户点击打开了通知");
			String newsData = bundle.getString(JPushInterface.EXTRA_EXTRA);
			Log.d(TAG, "用户点击打开了通知 连接数据："+newsData);
				// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's Context is not an
				// Activity, and starting an activity from it without a task flag fails.
				Intent i = new Intent(context, ChatActivity.class);  //自定义打开的界面
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				context.startActivity(i);

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // The notification id is stored as an int, so it is read with getInt; Bundle.getString
            // returns null for non-String values.
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else{
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
    
    private void openWeb(String JsonStr, Context context) {
    	String url = null;
    	String id = null;
    	// The URL and the id are parsed in separate try blocks, so a payload missing one key still
    	// yields the other.
    	try {
			JSONObject jsonObj = new JSONObject(JsonStr);
			url = jsonObj.getString(CST.JPUSH_URL);
    	} catch (JSONException e) {
			e.printStackTrace();
		}
    	try {
    		JSONObject jsonObj = new JSONObject(JsonStr);
    		id = jsonObj.getString(CST.JPUSH_ID);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	if(url != null || id != null) {
    		Intent intent = new Intent();
    		// An explicit URL takes priority; the id is only used to build an address when no URL
    		// key was found.
    		if(url != null) {
    			intent.putExtra(CST.JPUSH_URL, url);
    		} else if(id != null){
    			// 根据设置中的夜间模式和字号拼出新闻地址
				SharedPreferences sp = new SharePreferenceUtil(context).getPreferences(
						CST_SharePreferName.NAME_SETTING);
    			// For example, id 42 with night style on and a font size of "2" gives
    			// .../id/42/d/1/f/2; the defaults are d/0 and f/0.
    			url = "http://portal.example/news/content/id/"+id+"/d/"+
    			(sp.getBoolean(CST_SharePreferName.NIGHT_STYLE, false)?"1":"0")+"/f/"+
    			sp.getString(CST_SharePreferName.FRONT_SIZE, "0");
    			
    			intent.putExtra(CST.JPUSH_URL, url);
    		}
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		intent.setClass(context, WebActivity.class);
    		context.startActivity(intent);
    	}
    }
}
