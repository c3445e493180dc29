/*
 * Shows the message thread between this device and the complaint office and lets the user post to
 * it, keyed by the device id sent as unique_code. Network work runs on plain threads that post
 * results to handler. load fetches the whole thread and hands it to show, which refills rows
 * behind the SimpleAdapter. send posts one message; on success the handler clears the input and
 * calls load again, so the new message appears from the server's copy.
 */
package com.zaltevel.PocketQin.conveniency;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.model.ReplyBean;
import com.zaltevel.PocketQin.utils.Methods;
import com.zaltevel.PocketQin.utils.NetworkManager;
import com.zaltevel.PocketQin.utils.StyleSelector;
import com.zaltevel.PocketQin.utils.Validate;
import com.zaltevel.PocketQin.utils.XmlParse;

/**
 * 投诉互动：本机 (启动时以 unique_code 注册) 与投诉受理中心的消息
 */
public class ChatActivity extends Activity {
	private static final String CHAT_LIST = "http://app.example/complaint/chat";
	private static final String CHAT_SEND = "http://app.example/complaint/chat_send";
	private static final String FROM_USER = "user";

	/** 一条消息：from 为 user (本机) 或 office */
	public static class ChatMessage {
		public String from;
		public String content;
		public String add_time;
	}

	private String imei;
	private EditText etContent;
	/**
	 * Backing list of the SimpleAdapter. Each row maps from to the sender label plus time, and
	 * content to the text, matching the adapter's key array.
	 */
	private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StyleSelector.setStyle(this, R.layout.activity_chat);
		Methods.findHeadTitle(this, R.string.chatTitle);
		Methods.findHeadLeftView(this, View.VISIBLE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is sent as unique_code in both requests and decides whose thread is
		// loaded.
		imei = tm.getDeviceId();

		ListView list = (ListView) findViewById(R.id.list_chat);
		adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2, new String[] {
				"from", "content" }, new int[] { android.R.id.text1, android.R.id.text2 });
		list.setAdapter(adapter);
		etContent = (EditText) findViewById(R.id.et_chat_content);
		findViewById(R.id.btn_chat_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String content = etContent.getText().toString().trim();
				// The input is trimmed first, so blank or whitespace-only text shows only the
				// empty hint and sends nothing.
				if ("".equals(content)) {
					Validate.Toast(ChatActivity.this, getResources().getString(R.string.emptyHint));
				} else {
					send(content);
				}
			}
		});

		// Assigned on the main thread before load() runs, because the worker threads post their
		// results to it.
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case R.id.doUpdateSuccess:
					show((List<ChatMessage>) msg.obj);
					break;
				case R.id.doSuccess:
					etContent.setText("");
					load();
					break;
				case R.id.doFail:
					// Shows the server's msg when a reply arrived but its status was not 1.
					// Otherwise it shows the generic failure text.
					Validate.Toast(ChatActivity.this, msg.obj == null
							? getResources().getString(R.string.sendFailed) : msg.obj.toString());
					break;
				}
			}
		};
		load();
	}

	/** 取本机的全部消息 */
	private void load() {
		new Thread() {
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("unique_code", imei);
				List<ChatMessage> list = XmlParse.getXmlList(
						NetworkManager.getXML(CHAT_LIST + Methods.mapToString(map), null),
						ChatMessage.class, "item");
				// A null list posts nothing, so the screen keeps what it last showed.
				if (list != null) {
					handler.obtainMessage(R.id.doUpdateSuccess, list).sendToTarget();
				}
			}
		}.start();
	}

	private void send(final String content) {
		new Thread() {
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("unique_code", imei);
				map.put("content", content);
				ReplyBean reply = (ReplyBean) XmlParse.getXmlObject(
						NetworkManager.getXML(CHAT_SEND, map), ReplyBean.class);
				// Only status "1" counts as success. A missing reply or any other status goes to
				// doFail.
				if (reply != null && "1".equals(reply.getStatus())) {
					handler.sendEmptyMessage(R.id.doSuccess);
				} else {
					handler.obtainMessage(R.id.doFail, reply == null ? null : reply.getMsg())
							.sendToTarget();
				}
			}
		}.start();
	}

	private void show(List<ChatMessage> list) {
		rows.clear();
		for (ChatMessage message : list) {
			Map<String, String> row = new HashMap<String, String>();
			// Messages from user are labelled chatMe and all others chatOffice, followed by two
			// spaces and add_time.
			row.put("from", getResources().getString(FROM_USER.equals(message.from)
					? R.string.chatMe : R.string.chatOffice) + "  " + message.add_time);
			row.put("content", message.content);
			rows.add(row);
		}
		adapter.notifyDataSetChanged();
	}
}
