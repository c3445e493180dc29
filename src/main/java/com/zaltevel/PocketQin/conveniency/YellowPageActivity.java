/*
 * Shows a paged list of directory entries (shops, services or bus routes) loaded as XML from a
 * server, with keyword search, pull-to-refresh and "more" paging, and lets the user open an
 * entry's web page or route details or call its numbers. onCreate reads intent extras into the
 * mode flags isLife, isBus and isSearch, builds the Handler, and then startGetData starts a worker
 * thread. That thread runs getDataFromNet, which picks the request from the flags and pageCount,
 * and getData, which turns parsed items into row maps and sets isFinish. It then messages the
 * Handler, which builds the list and adapter on the UI thread. The adapter reads the shared field
 * mData, which the initial load, refresh and onMore replace or extend.
 */
package com.zaltevel.PocketQin.conveniency;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.WebActivity;
import com.zaltevel.PocketQin.conveniency.bus.BusRouteActivity;
import com.zaltevel.PocketQin.model.YellowPageInfo;
import com.zaltevel.PocketQin.utils.ButtomMenu;
import com.zaltevel.PocketQin.utils.Methods;
import com.zaltevel.PocketQin.utils.ModelDialog;
import com.zaltevel.PocketQin.utils.NetworkManager;
import com.zaltevel.PocketQin.utils.SharePreferenceUtil;
import com.zaltevel.PocketQin.utils.StyleSelector;
import com.zaltevel.PocketQin.utils.Validate;
import com.zaltevel.PocketQin.utils.XmlParse;
import com.zaltevel.PocketQin.utils.cst.CST;
import com.zaltevel.PocketQin.utils.cst.CST_SharePreferName;
import com.zaltevel.PocketQin.utils.pullrefresh.PullDownView;
import com.zaltevel.PocketQin.utils.pullrefresh.PullDownView.OnPullDownListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YellowPageActivity extends Activity implements OnPullDownListener,
		OnClickListener {
	private final static String TAG = "YellowPageActivity";

	/**
	 * XML item
	 */
	private final static String ITEM_T = "t";
	/**
	 * Request parameter for the second-level id; it is sent only on non-search, non-bus index
	 * requests.
	 */
	private final static String ITEM_T2 = "id";
	/**
	 * Request parameter carrying the search keyword; it is added only when isSearch is set.
	 */
	private final static String ITEM_KEYWORD = "word";
	/**
	 * Request parameter carrying pageCount; every request that sends the map includes it.
	 */
	private final static String ITEM_PID = "p";
	private final static String ITEM_URL = "url";
	/**
	 * Row-map key for the entry id; it builds the shop content link and is parsed as an int for
	 * bus route details.
	 */
	private final static String ITEM_ID = "ItemID";
	/**
	 * Row-map keys for name, address and phone; ITEM_TEL is also the column key of the phone
	 * dialog's rows.
	 */
	private final static String ITEM_ORG_NAME = "orgName";
	private final static String ITEM_ADR = "orgAdr";
	private final static String ITEM_TEL = "orgTel";

	/**
	 * ListView of business
	 */
	private PullDownView pListYellowPage;
	/**
	 * Taken from pListYellowPage in setListView, so it is null until the first doSuccess.
	 */
	private ListView listYellowPage;
	/**
	 * Rows the adapter reads by position; null or empty shows the error hint instead of entries.
	 */
	private List<Map<String, Object>> mData;
	private YellowPageAdapter adapter;

	/**
	 * Bottom menu
	 */
	private LinearLayout ltButtomMenu;

	/**
	 * Search bar
	 */
	private EditText etSearch;
	private Button btnSearch;

	/**
	 * Error hint
	 */
	private TextView tvErrorHint;

	/**
	 * Data
	 */
	private List<YellowPageInfo> listYpInfo;
	private Bundle thisBundle;
	/**
	 * Created in routeHandler on the thread running onCreate, so its messages are handled there
	 * while worker threads send to it.
	 */
	private Handler handler;

	/**
	 * Parameter for web
	 */
	private String t = "";
	/**
	 * Sent as ITEM_T2 on non-search index requests.
	 */
	private String t2 = "";
	/**
	 * A non-null value from the extras, even an empty one, turns on search mode.
	 */
	private String keyword = "";

	/**
	 * If or not is life
	 */
	private boolean isLife = true;
	/**
	 * Whether the last page has been loaded
	 */
	private boolean isFinish = false;

	/**
	 * paging count
	 */
	private int pageCount = 0;
	private boolean isMore = false;

	private getYellowPageThread yTask;

	/**
	 * Set by a keyword extra or by the search button; it switches requests to the search
	 * endpoints.
	 */
	private boolean isSearch = false;

	/**
	 * Set only when the extras give type 3; bus mode hides phone views, uses bus endpoints and
	 * opens route details on tap.
	 */
	private boolean isBus = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 根据夜间模式设置样式
		StyleSelector.setStyle(this, R.layout.server_yellow_page);
		initActivity();
	}

	/**
	 * Initialize Activity
	 */
	private void initActivity() {
		// Binds the views, reads the mode from the extras, builds the handler and starts the first
		// load, in that order.
		etSearch = (EditText) findViewById(R.id.editText_yp_search);
		btnSearch = (Button) findViewById(R.id.btn_yp_search);
		btnSearch.setOnClickListener(this);

		tvErrorHint = (TextView) findViewById(R.id.tv_yp_error_hint);

		ltButtomMenu = (LinearLayout) findViewById(R.id.lt_yp_bottom_menu);
		pListYellowPage = (PullDownView) findViewById(R.id.list_yellow_page);

		ltButtomMenu.setVisibility(LinearLayout.VISIBLE);
		// 设置底部按钮
		new ButtomMenu().findViewButtomMenu(YellowPageActivity.this, 2);

		thisBundle = this.getIntent().getExtras();
		// Without extras the defaults stay: shop mode, no search, empty ids.
		if (thisBundle != null) {
			// 一级id
			t = thisBundle.getString(CST.YEP_FIRST_ID);
			// 二级id
			t2 = thisBundle.getString(CST.YEP_SECOND_ID);
			// 是否是大学生活
			boolean isLifeSend = thisBundle.getBoolean(CST.BOOLEAN_ISLIFE);
			// A true boolean extra wins; otherwise the int type decides: 1 gives service mode, 3
			// gives bus mode, and any other value, including a missing one (0), gives shop mode.
			if (isLifeSend) {
				isLife = true;
			} else {
				int type = thisBundle.getInt(CST.ISLIFE);
				if (type == 1) {
					isLife = false;
				} else if (type == 3) {
					isLife = false;
					isBus = true;
				} else {
					isLife = true;
				}
			}

			keyword = thisBundle.getString(CST.YEP_SEARCH_KEY);
			if (keyword != null) {
				isSearch = true;
			}
		}

		// Must run before startGetData, which sends to handler at once.
		routeHandler();

		startGetData();
	}

	private void startGetData() {
		// When offline only a toast is shown; no thread starts and the list is left as it is.
		if (NetworkManager.isOnLine(this)) {
			// 数据加载中
			Message msg = new Message();
			// doGetting makes the handler show the progress dialog before the fetch begins.
			msg.what = R.id.doGetting;
			handler.sendMessage(msg);
			// 此部分为从网络进行加载数据，使用另一个线程
			yTask = new getYellowPageThread();
			yTask.running = true;
			yTask.start();
		} else {
			Validate.Toast(this, "No networking!");
		}
	}

	/**
	 * Converts parsed items into list rows; fewer than 30 rows marks the
	 * last page.
	 * 
	 * @param listYP
	 * @return rows, or null when listYP is null
	 */
	@SuppressWarnings("null")
	private List<Map<String, Object>> getData(List<YellowPageInfo> listYP) {
		// Each item becomes one map holding the directory fields plus the four bus timetable
		// values that openRouteInfo passes on.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (listYP != null) {
			Map<String, Object> map;
			for (YellowPageInfo ypInfo : listYP) {
				map = new HashMap<String, Object>();
				map.put(ITEM_ORG_NAME, ypInfo.getName());
				map.put(ITEM_ADR, ypInfo.getAddress());
				map.put(ITEM_TEL, ypInfo.getTel());
				map.put(ITEM_URL, ypInfo.getUrl());
				map.put(ITEM_ID, ypInfo.getId());
				// 为公交路线添加内容
				map.put("winterstarttime", ypInfo.getWinterstarttime());
				map.put("winterendtime", ypInfo.getWinterendtime());
				map.put("summerstarttime", ypInfo.getSummerstarttime());
				map.put("summerendtime", ypInfo.getSummerendtime());
				list.add(map);
			}

			// A full page of 30 rows leaves isFinish unchanged; for example 12 rows means no
			// further page, so isFinish becomes true.
			if (list.size() < 30) {
				isFinish = true;
			}

			return list;
		} else {
			isFinish = true;
			return null;
		}
	}

	private List<YellowPageInfo> getDataFromNet() {
		String xml;
		// One of five requests is chosen from isSearch, isLife and isBus; for example a bus search
		// POSTs the keyword and page, while a shop index GETs the page and second-level id.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(ITEM_PID, String.valueOf(pageCount));
		if (isSearch) {
			map.put(ITEM_KEYWORD, keyword);
			if (isLife) {
				// Methods.mapToString turns the parameter map into text appended to the URL for
				// the GET requests.
				xml = NetworkManager.getXML("http://pocket.app.example/shop/search" + Methods.mapToString(map), null);
			} else {
				if (isBus) {
					// Bus requests go by POST to a host read from the pocketqin.bus.host system
					// property, with a fixed default when it is unset.
					xml=NetworkManager.getXMLForPost("http://" + System.getProperty("pocketqin.bus.host", "192.168.1.106:8080") + "/webproject/bus/busAction_getRoutesByFuzzyQuery.do", map);
				} else {
					xml = NetworkManager.getXML("http://pocket.app.example/service/search"
							+ Methods.mapToString(map), null);
				}
			}
		} else {
			if (!isBus) {
				map.put(ITEM_T2, t2);
				if (isLife) {
					xml = NetworkManager.getXML("http://pocket.app.example/shop/index" + Methods.mapToString(map), null);
				} else {
					xml = NetworkManager.getXML("http://pocket.app.example/service/index" + Methods.mapToString(map), null);
				}
			} else {
				// The all-routes request sends no parameters, so pageCount has no effect in
				// non-search bus mode.
				xml=NetworkManager.getXMLForPost("http://" + System.getProperty("pocketqin.bus.host", "192.168.1.106:8080") + "/webproject/bus/busAction_getAllRoutes.do", null);
			}
		}

		// Each "item" element is parsed into a YellowPageInfo; a null result is treated by the
		// worker as a failed load.
		return XmlParse.getXmlList(xml,
				YellowPageInfo.class, "item");
	}

	private void routeHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case R.id.doGetting:
					// Shows the progress dialog that doSuccess and doFail close.
					Validate.createProgressDialog(YellowPageActivity.this);
					Log.e("test handler", "get info");
					break;
				case R.id.doSuccess:
					Validate.closeProgressDialog();
					Log.e("test handler", "get success");
					// The rows come from msg.obj, and setListView builds a fresh adapter over
					// them, so each initial load or search replaces the whole list.
					mData = (List<Map<String, Object>>) msg.obj;

					setListView();
					adapter.notifyDataSetChanged();

					if (mData != null) {
						if (mData.size() == 0) {
							tvErrorHint.setVisibility(View.VISIBLE);
						} else {
							tvErrorHint.setVisibility(View.GONE);
						}
					} else {
						tvErrorHint.setVisibility(View.VISIBLE);
					}
					break;
				// Used by refresh and onMore after mData has been replaced or extended; it ends
				// the pull animation and redraws.
				case R.id.doUpdateSuccess:
					pListYellowPage.RefreshComplete();
					adapter.notifyDataSetChanged();
					break;
				case R.id.doFail:
					Validate.closeProgressDialog();
					// The list is hidden, and the hint shows unless earlier rows exist.
					pListYellowPage.setVisibility(View.GONE);

					if (mData != null) {
						if (mData.size() == 0) {
							tvErrorHint.setVisibility(View.VISIBLE);
						} else {
							tvErrorHint.setVisibility(View.GONE);
						}
					} else {
						tvErrorHint.setVisibility(View.VISIBLE);
					}
					break;
				}
			}

		};
	}

	/**
	 * Set ListView of business
	 */
	private void setListView() {
		// Runs on every doSuccess, so the listener, adapter, footer and touch handler are set
		// again each time.
		pListYellowPage.setVisibility(View.VISIBLE);
		pListYellowPage.setOnPullDownListener(this);
		listYellowPage = pListYellowPage.getListView();
		listYellowPage.setDividerHeight(0);
		adapter = new YellowPageAdapter(this);
		listYellowPage.setAdapter(adapter);

		// Shows the footer that lets the user ask for more, which leads to onMore.
		pListYellowPage.setShowFooter();

		listYellowPage.setOnTouchListener(new OnTouchListener() {

			private int mMotionY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any finger movement over the list hides the soft keyboard opened by the search
				// box.
				int y = (int) event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mMotionY = y;
					break;
				case MotionEvent.ACTION_MOVE:
					int deltaY = y - mMotionY;
					InputMethodManager imm = (InputMethodManager) YellowPageActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							etSearch.getApplicationWindowToken(), 0);
					break;
				default:
					break;
				}

				// Returning false leaves the event to the list, so scrolling and item clicks still
				// work.
				return false;
			}
		});

		Log.e(TAG, "setlist");
	}

	/**
	 * ListView in PullDownView, refresh
	 */
	@Override
	public void onRefresh() {
		// The fetch runs off the UI thread after a 500 ms pause, restarting from page 0.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				pageCount = 0;

				listYpInfo = getDataFromNet();
				// mData, which the list reads, is replaced on the UI thread just before the
				// notify of doUpdateSuccess.
				final List<Map<String, Object>> data = getData(listYpInfo);
				handler.post(new Runnable() {
					public void run() {
						mData = data;
					}
				});

				Message msg = new Message();
				msg.what = R.id.doUpdateSuccess;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * ListView in PullDownView, press More
	 */
	@Override
	public void onMore() {
		// Moves to the next page before fetching; for example after the first page (0) the request
		// carries p=1.
		pageCount++;

		listYpInfo = getDataFromNet();
		List<Map<String, Object>> moreData = getData(listYpInfo);
		if (moreData != null && mData == null) {
			// an earlier load found no list: the page that came is the list
			mData = moreData;
		} else if (moreData != null) {
			mData.addAll(moreData);
		}

		// Tells PullDownView the load has finished so it can reset its footer.
		pListYellowPage.notifyDidMore();
		Message msg = new Message();
		msg.what = R.id.doUpdateSuccess;
		handler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_yp_search:
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etSearch.getApplicationWindowToken(), 0);

			// The trimmed text becomes the keyword; an empty box still searches, restarting from
			// page 0.
			isSearch = true;
			keyword = etSearch.getText().toString().trim();
			pageCount = 0;
			startGetData();
			break;
		}
	}

	/**
	 * The loop body runs once, because running is cleared on entry; Looper.prepare gives the
	 * thread a looper of its own.
	 */
	class getYellowPageThread extends Thread implements Runnable {

		boolean running = true;

		public void run() {
			Looper.prepare();
			while (running) {
				running = false;

				listYpInfo = getDataFromNet();
				// The rows go to the UI thread with doSuccess, which makes them mData there.
				List<Map<String, Object>> data = mData;

				if (listYpInfo != null) {
					if (isMore) {
						mData.addAll(getData(listYpInfo));
					} else {
						// A non-null fetch replaces data with the new page; getData also updates
						// isFinish.
						data = getData(listYpInfo);
					}
				} else {
					Message msg = new Message();
					msg.what = R.id.doFail;
					handler.sendMessage(msg);
				}

				if (data != null) {
					Message msg = new Message();
					msg.what = R.id.doSuccess;
					msg.obj = data;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = R.id.doFail;
					handler.sendMessage(msg);
				}
			}
		}
	}

	public class YellowPageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public YellowPageAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// With no rows the list shows nothing rather than failing.
			return mData != null ? mData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from mData by position, so getItem is not used for data.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			YpHolder holder;
			// Views are inflated only when none is recycled; the holder kept in the tag saves
			// repeated lookups, and tel and call visibility is set once per inflation from isBus.
			if (convertView == null) {
				holder = new YpHolder();

				convertView = mInflater.inflate(
						R.layout.listitem_yellow_page, null);
				holder.ItemCheckInfo = (ImageView) convertView
						.findViewById(R.id.item_yp_ypInfo);
				holder.ItemCompanyName = (TextView) convertView
						.findViewById(R.id.item_yp_company_name);
				holder.ItemAdr = (TextView) convertView
						.findViewById(R.id.item_yp_adr);
				holder.ItemTel = (TextView) convertView
						.findViewById(R.id.item_yp_tel);
				holder.ItemBtnCall = (Button) convertView
						.findViewById(R.id.item_button_yp_call);
				holder.ItemLtInfo = (LinearLayout) convertView
						.findViewById(R.id.item_yp_yplt);

				if (isBus) {
					holder.ItemTel.setVisibility(View.GONE);
					holder.ItemBtnCall.setVisibility(View.GONE);
				} else {
					holder.ItemTel.setVisibility(View.VISIBLE);
					holder.ItemBtnCall.setVisibility(View.VISIBLE);
				}

				convertView.setTag(holder);
			} else {
				holder = (YpHolder) convertView.getTag();
			}

			try {
				if (mData != null) {
					holder.ItemCompanyName.setText((String) mData.get(position)
							.get(ITEM_ORG_NAME));
					// An empty address hides the address line; otherwise a mode-specific label
					// string is put before it.
					if ((mData.get(position).get(ITEM_ADR)).equals("")) {
						holder.ItemAdr.setVisibility(View.GONE);
					} else {
						holder.ItemAdr.setVisibility(View.VISIBLE);
						if (isBus) {
							holder.ItemAdr.setText(getString(R.string.adr_end_start)
									+ mData.get(position).get(
											ITEM_ADR));
						} else {
							holder.ItemAdr.setText(getString(R.string.adr_)
									+ mData.get(position).get(
											ITEM_ADR));
						}
					}
					holder.ItemTel.setText(getString(R.string.telNum_)
							+ mData.get(position).get(ITEM_TEL));

					// In shop mode a tap opens the entry's content page built from its id; in bus
					// mode it opens route details; service mode sets no row listener here.
					if (isLife) {
						holder.ItemCheckInfo.setVisibility(View.VISIBLE);
						holder.ItemLtInfo
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										if (mData.get(position).get(ITEM_ID) != null) {
											openWeb("http://pocket.app.example/shop/content/id/"
													+ mData.get(position).get(ITEM_ID)
															.toString());
										}
									}
								});
					} else {
						if (isBus) {
							holder.ItemCheckInfo.setVisibility(View.VISIBLE);
							holder.ItemLtInfo
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											openRouteInfo(position);
										}
									});
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The call button falls back to "org" and CST.MEDIA_NUMBER when name or number is
			// missing, then splits the number text into separate numbers for the dialog.
			holder.ItemBtnCall.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String org = "org";
					String tel = CST.MEDIA_NUMBER;
					if (mData.get(position).get(ITEM_ORG_NAME) != null) {
						org = mData.get(position).get(ITEM_ORG_NAME).toString();
					}
					if (mData.get(position).get(ITEM_TEL) != null) {
						tel = mData.get(position).get(ITEM_TEL).toString();
					}

					createPhoneCallDialog(YellowPageActivity.this,
							readTelNum(tel), org);
				}
			});

			return convertView;
		}
	}

	/**
	 * adapter holder
	 */
	public final class YpHolder {
		public ImageView ItemCheckInfo;
		public TextView ItemCompanyName;
		public TextView ItemAdr;
		public TextView ItemTel;
		public Button ItemBtnCall;
		public LinearLayout ItemLtInfo;
	}

	/**
	 * 号码对话框
	 * 
	 * @param activity
	 * @param listStr
	 * @param company
	 */
	public static void createPhoneCallDialog(final Activity activity,
			final List<String> listStr, final String company) {
		// Builds a dialog listing one row per number; the title is the company name, or the
		// default phone label when the name is empty.
		final Dialog mDialog = new ModelDialog(activity, R.layout.dialog_model,
				R.style.Theme_dialog, true);
		TextView tvTitle = (TextView) mDialog
				.findViewById(R.id.tv_dialogModel_title);
		tvTitle.setText("".equals(company) ? activity.getResources().getString(
				R.string.telNum) : company);
		TextView tvContent = (TextView) mDialog
				.findViewById(R.id.tv_content_dialogModel);
		// The text body and both buttons are hidden, so choosing a number or dismissing the dialog
		// are the only ways to close it.
		tvContent.setVisibility(View.GONE);

		ListView listPhone = (ListView) mDialog
				.findViewById(R.id.list_dialogModel);
		listPhone.setFocusable(true);
		listPhone.requestFocus();
		listPhone.setVisibility(View.VISIBLE);
		listPhone.setDividerHeight(0);
		listPhone.setCacheColorHint(R.color.transparent);

		HashMap<String, String> mapItem;
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < listStr.size(); i++) {
			mapItem = new HashMap<String, String>();
			mapItem.put(ITEM_TEL, listStr.get(i));
			listItem.add(mapItem);
		}
		SimpleAdapter listItemAdapter = new SimpleAdapter(activity, listItem,
				R.layout.listitem_phone_call, new String[] { ITEM_TEL },
				new int[] { R.id.listitem_tv_telNum });

		listPhone.setAdapter(listItemAdapter);
		listPhone.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The dialog closes first, then ACTION_CALL dials the chosen number directly,
				// which needs the CALL_PHONE permission.
				mDialog.dismiss();

				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ listStr.get(position).toString()));
				activity.startActivity(intent);
			}
		});

		Button btnOk = (Button) mDialog.findViewById(R.id.btn_ok_dialogModel);
		btnOk.setVisibility(View.GONE);
		Button btnNo = (Button) mDialog
				.findViewById(R.id.btn_cancel_dialogModel);
		btnNo.setVisibility(View.GONE);

		mDialog.show();
	}

	public static List<String> readTelNum(String strTel) {
		// Splits on ',', ';' and '、', adding the text after the last separator at the final
		// character; for example "123,456;789" gives ["123","456","789"].
		List<String> listTelNum = new ArrayList<String>();
		int p = 0;
		for (int i = 0; i < strTel.length(); i++) {
			if (",".equals(strTel.subSequence(i, i + 1))
					|| ";".equals(strTel.subSequence(i, i + 1))
					|| "、".equals(strTel.subSequence(i, i + 1))) {
				listTelNum.add(strTel.substring(p, i));
				p = i + 1;
			}

			// A trailing separator yields a final empty entry: "123," gives ["123",""]; an empty
			// string gives an empty list.
			if (i + 1 == strTel.length()) {
				listTelNum.add(strTel.substring(p, i + 1));
			}
		}
		return listTelNum;
	}

	/**
	 * 打开网页
	 * 
	 * @param url
	 */
	private void openWeb(String url) {
		// For service business pages the night-style setting is appended as "/d/1" or "/d/0";
		// other URLs pass unchanged.
		SharePreferenceUtil mSp = new SharePreferenceUtil(
				YellowPageActivity.this);
		SharedPreferences mPreferences = mSp
				.getPreferences(CST_SharePreferName.NAME_SETTING);
		String s;
		if (url.contains("http://pocket.app.example/service/business/")) {
			s = url
					+ "/d/"
					+ (mPreferences.getBoolean(
							CST_SharePreferName.NIGHT_STYLE, false) ? 1 : 0);
		} else {
			s = url;
		}

		Intent mIntent = new Intent(YellowPageActivity.this, WebActivity.class);
		// CLEAR_TOP reuses an existing WebActivity in the task and closes the activities above it.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mIntent.putExtra(CST.STR_URL, s);
		// Marks the web page as opened from this list.
		mIntent.putExtra(CST.FROM_YP, true);
		startActivity(mIntent);
	}

	private void openRouteInfo(int position){
		Intent mIntent=new Intent(YellowPageActivity.this, BusRouteActivity.class);
		
		Bundle bundle=new Bundle();
		// The id must be numeric text, since Integer.parseInt throws otherwise; the name and the
		// four timetable values come from the row map built in getData.
		bundle.putInt("id", Integer.parseInt(mData.get(position).get(ITEM_ID).toString()));
		bundle.putString("name", mData.get(position).get(ITEM_ORG_NAME).toString());
		bundle.putString("winterstarttime",mData.get(position).get("winterstarttime").toString());
		bundle.putString("winterendtime", mData.get(position).get("winterendtime").toString());
		bundle.putString("summerstarttime", mData.get(position).get("summerstarttime").toString());
		bundle.putString("summerendtime", mData.get(position).get("summerendtime").toString());
		
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The route fields travel as one nested Bundle under "argument", not as separate extras.
		mIntent.putExtra("argument", bundle);
		startActivity(mIntent);
	}
}
