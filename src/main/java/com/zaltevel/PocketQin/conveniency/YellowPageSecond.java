/*
 * Shows the sub-categories of one yellow-page category. onCreate reads the category id and a
 * shop/service switch from the intent and picks the matching endpoint. A one-shot worker thread
 * then fetches and parses the XML into list and posts doSuccess or doFail to a UI-thread Handler.
 * On success the names are bound to a SimpleAdapter, and tapping a row opens YellowPageActivity
 * with the parent id, the row's id and the switch.
 */
package com.zaltevel.PocketQin.conveniency;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.model.YPageSecond;
import com.zaltevel.PocketQin.utils.ButtomMenu;
import com.zaltevel.PocketQin.utils.Methods;
import com.zaltevel.PocketQin.utils.NetworkManager;
import com.zaltevel.PocketQin.utils.StyleSelector;
import com.zaltevel.PocketQin.utils.Validate;
import com.zaltevel.PocketQin.utils.XmlParse;
import com.zaltevel.PocketQin.utils.cst.CST;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class YellowPageSecond extends Activity {
	/**
	 * Map key for a row's id; it is kept in the map but not bound to any view.
	 */
	private static final String REALID = "realID";
	private static final String TAG = "YellowPageSecond";
	/**
	 * Used both as the request parameter name and as the map key holding the displayed name.
	 */
	private final static String TID = "id";
	private Handler handler;
	private getYPSecondThread ypTask;
	private List<YPageSecond> list;
	private ListView listYpSencond;
	private ArrayList<HashMap<String, String>> listItem;
	private SimpleAdapter listItemAdapter;
	/**
	 * Stays empty when the intent has no extras, so the request then carries an empty id.
	 */
	private String tID = "";
	private Bundle thisBundle;
	private LinearLayout ltButtomMenu;
	private boolean isLife = true;
	private String requestUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StyleSelector.setStyle(this,
				R.layout.server_yellow_page2);
		iniaActivity();
	}

	/**
	 * 
	 * @describe 初始化组件
	 */
	private void iniaActivity() {
		ltButtomMenu = (LinearLayout) this
				.findViewById(R.id.lt_yp_second_menu);
		ButtomMenu btmMenu = new ButtomMenu();
		btmMenu.findViewButtom2Main(this, 1);
		listYpSencond = (ListView) this.findViewById(R.id.listYpSecond);
		thisBundle = getIntent().getExtras();
		if (thisBundle != null) {
			tID = thisBundle.getString(CST.YEP_SECOND_ID);
			// getInt yields 0 when the key is absent, so only an explicit 1 selects the service
			// endpoint and every other value keeps the shop endpoint.
			int i = thisBundle.getInt(CST.ISLIFE);
			if (i == 1) {
				this.isLife = false;
			} else {
				this.isLife = true;
			}
		}
		if (isLife) {
			requestUrl = "http://api.example/shop/cat";
		} else {
			requestUrl = "http://api.example/service/cat";
		}
		// The handler must exist before startGetData, which sends doGetting through it at once.
		routeHandler();
		startGetData();
	}

	/**
	 * 有网络时启动线程获取数据，否则提示无网络
	 */
	private void startGetData() {
		if (NetworkManager.isOnLine(this)) {
			Message msg = new Message();
			msg.what = R.id.doGetting;
			handler.sendMessage(msg);

			ypTask = new getYPSecondThread();
			ypTask.running = true;
			ypTask.start();
		} else {
			Validate.Toast(this, "No networking!");
		}
	}

	/**
	 * 
	 * @describe 网络设置句柄
	 */
	private void routeHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case R.id.doGetting:
					Validate.createProgressDialog(YellowPageSecond.this);
					Log.e("test handler", "get info");
					break;
				case R.id.doSuccess:
					Validate.closeProgressDialog();
					Log.e("test handler", "get success");
					setListView();
					break;
				case R.id.doFail:
					Validate.closeProgressDialog();
					break;
				}
			}
		};
	}

	/**
	 * 
	 * @describe 创建列表
	 */
	private void setListView() {
		listItem = new ArrayList<HashMap<String, String>>();
		// list was assigned by the worker before it posted doSuccess; row i of listItem matches
		// list entry i, so a click position indexes listItem directly.
		for (int i = 0; i < list.size(); i++) {
			HashMap<String, String> mapItem = new HashMap<String, String>();
			mapItem.put(TID, list.get(i).getName());
			mapItem.put(REALID, list.get(i).getId());
			listItem.add(mapItem);
		}
		listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.listitem_yellow_page_second,
				new String[] { TID },
				new int[] { R.id.item_tv_yp_id });

		listYpSencond.setAdapter(listItemAdapter);
		listYpSencond.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(TAG, view + "        " + position);
				checkYellowPageInfo(listItem.get(position)
						.get(REALID));
			}
		});
		Log.e(TAG, "setlist");
	}

	private void checkYellowPageInfo(String realid) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString(CST.YEP_FIRST_ID, tID);
		bundle.putString(CST.YEP_SECOND_ID, realid);
		bundle.putBoolean(CST.BOOLEAN_ISLIFE, isLife);
		// The switch is sent twice: as a boolean and as an int, 0 for shop and 1 for service,
		// matching how ISLIFE is read in iniaActivity.
		bundle.putInt(CST.ISLIFE, isLife ? 0 : 1);
		intent.putExtras(bundle);
		intent.setClass(this, YellowPageActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	class getYPSecondThread extends Thread implements Runnable {
		boolean running = true;

		public void run() {
			// Gives the worker a message queue; the loop body runs once because running is cleared
			// first.
			Looper.prepare();
			while (running) {
				running = false;
				String requestUrl = "";
				HashMap<String, String> map = new HashMap<String, String>();
				// The category id from the intent becomes the id parameter appended to the chosen
				// endpoint.
				map.put(TID, tID);
				requestUrl = YellowPageSecond.this.requestUrl
						+ Methods.mapToString(map);
				String xml = NetworkManager.getXML(requestUrl, null);
				list = XmlParse.getXmlList(xml, YPageSecond.class, "item");
				// A null parse result (failed request or unreadable answer) posts doFail, which
				// closes the progress dialog. Even an empty list counts as success.
				if (null != list) {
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
