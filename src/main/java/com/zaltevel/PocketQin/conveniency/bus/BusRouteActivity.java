/*
 * Shows the stops of one bus route in one driving direction, then the buses running on it, loading
 * both over HTTP on worker threads. onCreate fills the header from the "argument" bundle and
 * builds a Handler that steps through the load on the UI thread. A doGetting message starts
 * ReadDataThread, whose doSuccess result fills the ListView adapter and then starts ReadBusThread,
 * whose 10000 result hands the buses to that adapter. The route id, the direction and both result
 * lists are fields shared between the threads and the handler.
 */
package com.zaltevel.PocketQin.conveniency.bus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.conveniency.bus.adapter.ListAdapter;
import com.zaltevel.PocketQin.conveniency.bus.model.Bus;
import com.zaltevel.PocketQin.conveniency.bus.model.BusStop;
import com.zaltevel.PocketQin.utils.NetworkManager;
import com.zaltevel.PocketQin.utils.StyleSelector;
import com.zaltevel.PocketQin.utils.Validate;
import com.zaltevel.PocketQin.utils.XmlParse;

import java.util.ArrayList;
import java.util.HashMap;

public class BusRouteActivity extends Activity {
	private Handler handler;
	private Integer id;// 线路编号
	/**
	 * Holds 0 or 1, flipped by changeButton and sent to the server as the "direction" parameter.
	 */
	private Integer drivingdirection = 0;// 方向
	/**
	 * Written by the worker threads and read by the handler after their success message arrives.
	 */
	private ArrayList<BusStop> busstopList = null;
	private ArrayList<Bus> buslist = null;
	private ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StyleSelector.setStyle(this, R.layout.activity_bus_main);
		TextView routenameView = (TextView) findViewById(R.id.routename);
		TextView txtdjTime = (TextView) findViewById(R.id.txtdjtime);// 冬季运营时间
		TextView txtxjTime = (TextView) findViewById(R.id.txtxjtime);// 夏季运营时间

		Bundle bundle = getIntent().getBundleExtra("argument");
		String routename = "";
		String winterstarttime = "6:00", winterendtime = "19:00";
		String summerstarttime = "6:00", summerendtime = "21:00";

		if (bundle != null) {
			id = bundle.getInt("id");
			routename = bundle.getString("name");

			winterstarttime = bundle.getString("winterstarttime");
			winterendtime = bundle.getString("winterendtime");
			summerstarttime = bundle.getString("summerstarttime");
			summerendtime = bundle.getString("summerendtime");
		}
		routenameView.setText(routename);
		txtdjTime.setText(winterstarttime + "-" + winterendtime);
		txtxjTime.setText(summerstarttime + "-" + summerendtime);
		final ListView sitelistview = (ListView) findViewById(R.id.bussitelist);
		final TextView txtDirectionInfo = (TextView) findViewById(R.id.txtDirectionInfo);
		// Built in onCreate on the main thread, so it binds to the main looper and handleMessage
		// may touch the views.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case R.id.doGetting:
					// 创建progressdialog
					Validate.createProgressDialog(BusRouteActivity.this);
					Log.e("test handler", "get info");
					// Gets the current id and direction as constructor arguments, so the stop
					// query uses the direction in force when loading began.
					new ReadDataThread(id, drivingdirection).start();
					break;
				case R.id.doSuccess:
					Validate.closeProgressDialog();
					// Joins the first and last stop names, e.g. stops A, B, C give "A-C"; the list
					// is non-empty because doSuccess is sent only when it has items.
					txtDirectionInfo.setText(busstopList.get(0).getName()
							+ "-"
							+ busstopList.get(busstopList.size() - 1)
									.getName());
					final int currentposition = 3;// 当前polestation，之后再处理
					ListAdapter adapter = (ListAdapter) sitelistview
							.getAdapter();
					// An adapter exists only on later loads, such as after a direction change; the
					// adapter's stop name is looked up in the new list, e.g. found at index 5
					// gives sel 5, otherwise sel stays 3.
					if (adapter != null) {
						String stopname = adapter.getStopName();
						int sel = 3;
						if (!"".equals(stopname)) {
							for (int i = 0; i < busstopList.size(); i++) {
								BusStop stop = busstopList.get(i);
								if (stopname.equals(stop.getName())) {
									sel = i;
									break;
								}
							}
						}
						adapter.setData(busstopList, drivingdirection, sel);
						adapter.notifyDataSetChanged();
						if (sitelistview != null) {
							sitelistview.setSelection(sel);
						}
					} else {
						// On the first load the starting position is the fixed value 3.
						ListAdapter siteadapter = new ListAdapter(
								BusRouteActivity.this, busstopList, id,
								drivingdirection, currentposition);
						if (sitelistview != null) {
							sitelistview.setDividerHeight(0);
							sitelistview.setAdapter(siteadapter);
						}
					}

					// 公交站加载后，紧接着加载该线路车辆车况
					new ReadBusThread().start();
					break;
				case R.id.doFail:
					Validate.closeProgressDialog();
					break;
				// The bus query gave no items, so only the dialog closes and the adapter keeps
				// whatever buses it showed before.
				case 9999:{
					Validate.closeProgressDialog();
					break;
				}
				// ReadBusThread assigns buslist before sending this message, so the adapter
				// receives the new list.
				case 10000:
					Validate.closeProgressDialog();
					ListAdapter siteadapter = (ListAdapter) sitelistview
							.getAdapter();
					if (siteadapter != null) {
						siteadapter.setBusList(buslist);
						siteadapter.notifyDataSetChanged();
					}
					break;
				}
			}
		};

		startGetData();

		ImageView changeButton = (ImageView) findViewById(R.id.changeButton);
		changeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips 0 to 1 and 1 to 0; any other value would become 0. The stops are then
				// reloaded for the new direction.
				int direction = 0;
				if (drivingdirection == 0) {
					direction = 1;
				}
				if (drivingdirection == 1) {
					direction = 0;
				}
				drivingdirection = direction;
				startGetData();
			}
		});

		ImageView refreshButton = (ImageView) findViewById(R.id.refreshbutton);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This path skips doGetting, so it opens the dialog itself; message 9999 or 10000
				// closes it.
				Validate.createProgressDialog(BusRouteActivity.this);
				new ReadBusThread().start();
			}
		});

		LinearLayout returnButton = (LinearLayout) findViewById(R.id.returnButton);
		returnButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Offline, only a toast appears and nothing loads; online, the load starts through the
	 * handler's doGetting case.
	 */
	private void startGetData() {
		if (NetworkManager.isOnLine(this)) {
			Message msg = new Message();
			msg.what = R.id.doGetting;
			handler.sendMessage(msg);
		} else {
			Validate.Toast(this, "No networking!");
		}
	}

	/**
	 * Reads the outer id and drivingdirection when run starts, not values captured at creation.
	 */
	public class ReadBusThread extends Thread {
		public void run() {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gpsnumber", id.toString());
			params.put("direction", drivingdirection.toString());
			String resultStr = NetworkManager
					.getXMLForPost(
							"http://" + System.getProperty("pocketqin.bus.host", "192.168.1.106:8080") + "/webproject/bus/busAction_getAllBusOfTheRoad.do",
							params);
			ArrayList<Bus> bustemplist = (ArrayList<Bus>) XmlParse.getXmlList(
					resultStr, Bus.class, "item");
			// A null or empty parse sends 9999 without touching buslist, so the last good list
			// stays.
			if (bustemplist != null && bustemplist.size() > 0) {
				buslist = bustemplist;
				handler.sendEmptyMessage(10000);
			} else {
				handler.sendEmptyMessage(9999);
			}

		}
	}

	public class ReadDataThread extends Thread {
		private Integer gpsnumber;
		/**
		 * Shadows the outer field, so a direction change after the thread starts does not alter
		 * this query.
		 */
		private Integer drivingdirection;

		public ReadDataThread(Integer gpsnumber, Integer drivingdirection) {
			this.gpsnumber = gpsnumber;
			this.drivingdirection = drivingdirection;
		}

		public void run() {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gpsnumber", gpsnumber.toString());
			params.put("direction", drivingdirection.toString());
			String resultStr = NetworkManager
					.getXMLForPost(
							"http://" + System.getProperty("pocketqin.bus.host", "192.168.1.106:8080") + "/webproject/bus/busAction_getAllStopsByRouteAndDirection.do",
							params);
			// Assigns the shared field directly; on failure doFail only closes the dialog.
			busstopList = (ArrayList<BusStop>) XmlParse.getXmlList(resultStr,
					BusStop.class, "item");
			if (busstopList != null && busstopList.size() > 0) {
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
