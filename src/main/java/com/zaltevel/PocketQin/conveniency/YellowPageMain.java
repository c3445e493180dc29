/*
 * Shows a yellow-page home screen with six fixed category tiles, a search box and a list of
 * categories loaded from a server. On each resume the list is parsed from XML cached in shared
 * preferences. When nothing is cached, a background thread fetches the XML and caches it instead.
 * Both paths post doSuccess to a UI-thread Handler, which builds the list and then starts a second
 * thread that refetches the XML and overwrites the cache. Tiles and list rows open
 * YellowPageSecond or YellowPageActivity with ids in the intent extras, and search opens
 * YellowPageActivity with the query. The worker threads write listYpMain and xml, and the UI
 * thread reads them.
 */
package com.zaltevel.PocketQin.conveniency;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.model.YellowPageMainBean;
import com.zaltevel.PocketQin.utils.DownImageLoadBitmapTask;
import com.zaltevel.PocketQin.utils.Methods;
import com.zaltevel.PocketQin.utils.NetworkManager;
import com.zaltevel.PocketQin.utils.SharePreferenceUtil;
import com.zaltevel.PocketQin.utils.StyleSelector;
import com.zaltevel.PocketQin.utils.Validate;
import com.zaltevel.PocketQin.utils.XmlParse;
import com.zaltevel.PocketQin.utils.cst.CST;
import com.zaltevel.PocketQin.utils.cst.CST_SharePreferName;

import java.util.HashMap;
import java.util.List;

public class YellowPageMain extends Activity implements View.OnClickListener {

	private static final String MAP_ITEM_ID = "id";
	private static final String TAG = "YellowPageMain";

	private LinearLayout government;
	private LinearLayout people;
	private LinearLayout hotel;
	private LinearLayout restaurant;
	private LinearLayout amusement;
	private LinearLayout life;
	private EditText etSearch;
	private Button btnSearch;
	private Handler handler;
	private ListView listViewYp;
	private YpMainAdapter adpt;
	private updateData uTask;
	private String xml;
	/**
	 * Y coordinate of the last ACTION_DOWN seen by onTouchEvent.
	 */
	private int mMotionY;

	private List<YellowPageMainBean> listYpMain;
	private YellowPageMainBean ypMainBean;
	private getYpMainThread yTask;
	/**
	 * Set true on doSuccess and false on either failure code; while true, a later resume neither
	 * reads the cache nor fetches, so the list built earlier stays.
	 */
	private boolean isExistData = false;

	private String interfaceURL;
	private String localData;
	private String spTitle;
	private String spValue;
	private Bundle thisBundle;
	/**
	 * Defaults to true; setType fills the URL and preference keys only in that case.
	 */
	private boolean isLife = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StyleSelector.setStyle(this,
				R.layout.server_yellow_page1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (thisBundle != null) {
			isLife = thisBundle.getBoolean(CST.ISREPORT);
		}
		// setType must run first, because initActivity reads spTitle and spValue for the cache
		// lookup and both threads build their request from interfaceURL.
		setType();
		initActivity();
	}

	private void setType() {
		if (isLife) {
			this.interfaceURL = "http://api.example/shop/cat";
			this.spTitle = CST_SharePreferName.BUSINESS_TABLE;
			this.spValue = CST_SharePreferName.BUSINESS_VALUE;
		}
	}

	private void initActivity() {
		findView();
		ypMainHandler();
		// Cached XML from the preference file spTitle under key spValue; null when nothing has
		// been stored yet.
		localData = new SharePreferenceUtil(this)
				.getPreferences(spTitle)
				.getString(spValue, null);
		if (!isExistData) {
			if (localData == null) {
				startGetData();
			} else {
				// The cached copy is parsed here on the UI thread, and success is sent as a
				// message so the same doSuccess path runs, including the background refresh.
				listYpMain = XmlParse.getXmlList(localData,
						YellowPageMainBean.class, "item");
				Message msg = new Message();
				msg.what = R.id.doSuccess;
				handler.sendMessage(msg);
			}
		}
		setOnClickListener();
	}

	private void findView() {
		listViewYp = (ListView) findViewById(R.id.list_yp_main);

		etSearch = (EditText) findViewById(R.id.editText_yp_search);
		btnSearch = (Button) findViewById(R.id.btn_yp_search);

		government = (LinearLayout) findViewById(R.id.lt_yp_government);
		people = (LinearLayout) findViewById(R.id.lt_yp_people);
		hotel = (LinearLayout) findViewById(R.id.lt_yp_hotel);
		restaurant = (LinearLayout) findViewById(R.id.lt_yp_restaurant);
		amusement = (LinearLayout) findViewById(R.id.lt_yp_amusement);
		life = (LinearLayout) findViewById(R.id.lt_yp_life);
	}

	private void setOnClickListener() {
		government.setOnClickListener(this);
		people.setOnClickListener(this);
		hotel.setOnClickListener(this);
		restaurant.setOnClickListener(this);
		amusement.setOnClickListener(this);
		life.setOnClickListener(this);

		btnSearch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Tiles map to fixed ids "1" to "6"; government and life go straight to
		// YellowPageActivity, and the other four go to YellowPageSecond.
		switch (v.getId()) {
		case R.id.btn_yp_search:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden first; a query that is empty after trimming opens nothing.
			imm.hideSoftInputFromWindow(etSearch.getApplicationWindowToken(), 0);
			if (!"".equals(etSearch.getText().toString().trim())) {
				searchYp(etSearch.getText().toString().trim());
			}
			break;
		case R.id.lt_yp_government:
			startPageInfo("1");
			break;
		case R.id.lt_yp_people:
			startPage2("2");
			break;
		case R.id.lt_yp_hotel:
			startPage2("3");
			break;
		case R.id.lt_yp_restaurant:
			startPage2("4");
			break;
		case R.id.lt_yp_amusement:
			startPage2("5");
			break;
		case R.id.lt_yp_life:
			startPageInfo("6");
			break;

		default:
			break;
		}

	}

	private void startPage2(String id) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString(CST.YEP_SECOND_ID, id);
		intent.putExtras(bundle);
		// With FLAG_ACTIVITY_CLEAR_TOP, if YellowPageSecond is already in the task, the activities
		// above it are closed and it is brought forward.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, YellowPageSecond.class);
		this.startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private void startPageInfo(String id) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString(CST.YEP_FIRST_ID, id);
		// The same id is passed as both the first and the second level id.
		bundle.putString(CST.YEP_SECOND_ID, id);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, YellowPageActivity.class);
		this.startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private void searchYp(String result) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString(CST.YEP_SEARCH_KEY, result);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, YellowPageActivity.class);
		this.startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and handed to Methods.backdailog; other keys return false without
		// reaching the superclass.
		boolean flag = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Methods.backdailog(this);
			flag = true;
		}
		return flag;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches not consumed by child views reach here; any move hides the soft keyboard.
		final int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			@SuppressWarnings("unused")
			final int deltaY = y - mMotionY; // deltaY>0向下运动
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etSearch.getApplicationWindowToken(), 0);
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 有网络时启动线程获取数据，否则提示无网络
	 */
	private void startGetData() {
		// doGetting is posted before the thread starts so the progress dialog is up while the
		// fetch runs; running is preset so the thread's loop body executes once.
		if (NetworkManager.isOnLine(this)) {
			Message msg = new Message();
			msg.what = R.id.doGetting;
			handler.sendMessage(msg);

			yTask = new getYpMainThread();
			yTask.running = true;
			yTask.start();
		} else {
			Validate.Toast(this, "No networking!");
		}
	}

	/**
	 * 网络设置句柄
	 */
	private void ypMainHandler() {
		// The Handler binds to the looper of the calling thread, which is the UI thread because
		// this runs from onResume.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case R.id.doGetting:
					Validate.createProgressDialog(YellowPageMain.this);
					Log.e("test handler", "get info");
					break;

				case R.id.doSuccess:
					// Success closes the dialog, rebuilds the adapter, and then starts updateData,
					// which fetches again and rewrites the cache without touching the list shown.
					isExistData = true;
					Validate.closeProgressDialog();
					Log.e("test handler", "get success");
					setListView();
					adpt.notifyDataSetChanged();
					// 更新数据
					uTask = new updateData();
					uTask.running = true;
					uTask.start();
					break;

				case R.id.doFail:
				case R.id.doFailNet:
					// Both failure codes clear the flag so the next resume tries to load again.
					isExistData = false;
					Validate.closeProgressDialog();
					break;
				}
			}
		};
	}

	private void setListView() {
		// A new adapter is made on each success; it reads listYpMain directly rather than holding
		// its own copy.
		adpt = new YpMainAdapter(this);
		listViewYp.setAdapter(adpt);
		// 设置没有分割线
		listViewYp.setDividerHeight(0);
	}

	public class YpMainAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public YpMainAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// An unloaded list counts as zero rows.
			return listYpMain != null ? listYpMain.size() : 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int itemPosition = position;
			YpMainHolder holder = new YpMainHolder();
			// Every row is inflated anew, and the holder is only attached as a tag at the end.
			convertView = mInflater.inflate(
					R.layout.listitem_yellow_page_main, null);
			holder.ItemYpTitle = (TextView) convertView
					.findViewById(R.id.item_tv_ypMaintitle);
			holder.ItemYpIcon = (ImageView) convertView
					.findViewById(R.id.item_ypMainImg_icon);
			holder.ItemYpLt = (LinearLayout) convertView
					.findViewById(R.id.item_lt_ypMain);

			if (listYpMain != null) {
				holder.ItemYpTitle.setText(listYpMain.get(position).getName());
				// The icon loads asynchronously from the item's logo URL with a default drawable;
				// the last argument is true only for positions above 30, so 31 gets true and 30
				// gets false.
				new DownImageLoadBitmapTask(YellowPageMain.this,
						holder.ItemYpIcon, true, null, null,
						getResources().getDrawable(R.drawable.ohainan_default_img),
						itemPosition > 30).execute(listYpMain.get(position)
						.getLogo());
				holder.ItemYpLt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Type "1" opens YellowPageActivity with the item's id; any other type,
						// including null, opens YellowPageSecond.
						if ("1".equals(listYpMain.get(itemPosition).getType())) {
							startPageInfo(listYpMain.get(itemPosition).getId());
						} else {
							startPage2(listYpMain.get(itemPosition).getId());
						}

					}
				});
			}
			convertView.setTag(holder);
			return convertView;
		}
	}

	/**
	 * 内部类，用来显示list的组件
	 */
	public final class YpMainHolder {
		public TextView ItemYpTitle;
		public ImageView ItemYpIcon;
		public LinearLayout ItemYpLt;
	}

	/**
	 * 连接网络的线程
	 */
	class getYpMainThread extends Thread implements Runnable {
		/**
		 * The loop clears this flag at its top, so each run performs a single fetch.
		 */
		boolean running = true;

		public void run() {
			// Gives this worker thread a message queue; Looper.loop is never called.
			Looper.prepare();
			while (running) {
				running = false;
				listYpMain = getDataFromNet();
				
				// The cache is written only for a non-empty list; a null or empty parse both post
				// doFailNet.
				if(listYpMain!=null){
					if (listYpMain.size() != 0) {
						// Stores the raw response kept in the xml field by getDataFromNet, not the
						// parsed list.
						new SharePreferenceUtil(YellowPageMain.this)
						.setPreferences(spTitle, spValue, xml);
						Message msg = new Message();
						msg.what = R.id.doSuccess;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = R.id.doFailNet;
						handler.sendMessage(msg);
					}
				}else {
					Message msg = new Message();
					msg.what = R.id.doFailNet;
					handler.sendMessage(msg);
				}
			}
		}

		private List<YellowPageMainBean> getDataFromNet() {
			String requestUrl = "";

			HashMap<String, String> map = new HashMap<String, String>();
			// The category list is always requested with id "0".
			map.put(MAP_ITEM_ID, "0");

			requestUrl = interfaceURL + Methods.mapToString(map);
			// Kept in a field so run can cache the exact response text after parsing succeeds.
			xml = NetworkManager.getXML(requestUrl, null);

			return XmlParse.getXmlList(xml,
					YellowPageMainBean.class, "item");
		}
	}

	/**
	 * Background refresh started after each success. It caches the response whenever parsing
	 * returns non-null, even an empty list. It posts no message, so the new data shows only the
	 * next time the cache is read.
	 */
	class updateData extends Thread implements Runnable {
		boolean running = true;
		public void run() {
			Looper.prepare();
			while (running) {
				running = false;
				String requestUrl = "";
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(MAP_ITEM_ID, "0");
				requestUrl = interfaceURL + Methods.mapToString(map);
				String data = NetworkManager.getXML(requestUrl, null);
				List<YellowPageMainBean> listUpdate = XmlParse.getXmlList(data,YellowPageMainBean.class, "item");
				if(listUpdate!=null){//获取到数据则保存到本地
					new SharePreferenceUtil(YellowPageMain.this).setPreferences(
							spTitle, spValue, data);
				}
				
			}
		}
	}
}
