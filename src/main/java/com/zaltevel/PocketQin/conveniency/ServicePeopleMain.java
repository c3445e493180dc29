/*
 * Shows a list of service categories read from XML and opens a detail or second-level page when a
 * row is tapped or a search is submitted. Each onResume sets the endpoint and cache names,
 * rebuilds the handler, and reads the cached XML from shared preferences. If cached XML exists, it
 * is parsed and doSuccess is posted; otherwise getYpMainThread downloads, parses and caches it,
 * then posts doSuccess or doFailNet. Handling doSuccess builds the adapter and starts updateData,
 * which refetches the same address and overwrites the cache. The worker threads write listYpMain
 * and xml, and the UI thread reads them after a handler message.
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

/**
 * 便民服务点击一进来显示的主界面 分为政府机构、个人服务、酒店、
 * 餐饮、娱乐、生活
 */

public class ServicePeopleMain extends Activity implements View.OnClickListener{

	private static final String TAG = "ServicePeopleMain";
	
	/**
	 * Recreated by ypMainHandler on every resume; it must exist before startGetData or the cache
	 * branch send messages to it.
	 */
	private Handler					handler;									// 消息处理
	private YellowPageMainBean		ypMainBean;
	private List<YellowPageMainBean>		listYpMain;
	private EditText				etSearch;				//editText 输入框
	private Button					btnSearch;				//搜索 按钮
	/**
	 * Y coordinate of the last ACTION_DOWN, kept between touch events.
	 */
	private int                   mMotionY ;    //触摸屏幕的位置Y坐标
	
	private Bundle thisBundle;
	
	private LinearLayout			government;			//政府
	private LinearLayout			people;				//个人
	private LinearLayout			hotel;					//酒店
	private LinearLayout			restaurant;			//餐饮
	private LinearLayout			amusement;				//娱乐
	private LinearLayout			life;					//生活
	
	/**
	 * Assigned in setType; both worker threads append the request query to it.
	 */
	private String               interfaceURL;         // 接口
	private updateData uTask;                         //更新
	
	/**
	 * Raw response of the last getYpMainThread fetch; it is cached only if it parsed to a
	 * non-empty list.
	 */
	private String xml;//原始数据

	private ListView				listViewYp;			//黄页 总ListView
	private String					localData;				//本地数据
	/**
	 * Preference file name (spTitle) and key (spValue) under which the category XML is cached.
	 */
	private String					spValue, spTitle;		// 存储数据名称
	
	/**
	 * Set true on doSuccess so later resumes skip reloading; reset to false on failure so the next
	 * resume tries again.
	 */
	private boolean isExistData=false;//判断是否有数据
	private boolean isLife=true;

	private YpMainAdapter			adpt;
	private getYpMainThread			yTask;
	
	/**
	 * ListView Adapter
	 * 
	 */
	public class YpMainAdapter extends BaseAdapter{

		private LayoutInflater	mInflater;
		
		public YpMainAdapter(Context context)
		{
			this.mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// With no data loaded yet, the list shows zero rows.
			return (listYpMain != null) ? listYpMain.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Final copy of position, captured by the row's click listener.
			final int mP = position;
			YpMainHolder			holder  = new YpMainHolder();
		    // A fresh row is inflated on every call without using convertView, so each row gets
		    // its own holder and listener.
		    View v = mInflater.inflate(R.layout.listitem_yellow_page_main, null);
			holder.ItemYpTitle = (TextView)v.findViewById(R.id.item_tv_ypMaintitle);
			holder.ItemYpIcon = (ImageView)v.findViewById(R.id.item_ypMainImg_icon);
			holder.ItemYpLt = (LinearLayout)v.findViewById(R.id.item_lt_ypMain);
			
			if(listYpMain != null)
			{
				holder.ItemYpTitle.setText(listYpMain.get(position).getName());
				
				// Loads the item's logo asynchronously into the icon, passing the default
				// drawable; the last argument is false for row 30 and true for row 31.
				new DownImageLoadBitmapTask(ServicePeopleMain.this,
						holder.ItemYpIcon,
						true,
						null,
						null,
						getResources().getDrawable(R.drawable.ohainan_default_img),
						position > 30).execute(listYpMain.get(position).getLogo());
				
				holder.ItemYpLt.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						
						// Type "2" opens the info page with 3, type "1" opens it with 1, and any
						// other type, including null, opens the second-level page; "2".equals
						// never throws on a null type.
						if("2".equals(listYpMain.get(mP).getType()))
						{
							startPageInfo(listYpMain.get(mP).getId(),3);
						}else if("1".equals(listYpMain.get(mP).getType()))
						{
							startPageInfo(listYpMain.get(mP).getId(),1);
						}else
						{
							startPage2(listYpMain.get(mP).getId(),1);
						}
						
						
						
						
					}
				});
				
			}
			
			v.setTag(holder);
			return v;
		}
		
		
	}
	
	/**
	 * ListView holder
	 * 
	 */
	public final class YpMainHolder{
		public TextView 				ItemYpTitle;
		public ImageView 				ItemYpIcon;
		public LinearLayout             ItemYpLt;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Only the layout is set here; views are looked up later in onResume, after this has run.
		StyleSelector.setStyle(this, R.layout.server_yellow_page1);
		
		
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// When a bundle is held, its CST.ISREPORT flag replaces isLife.
		if(thisBundle != null)
		{
			isLife = thisBundle.getBoolean(CST.ISREPORT);
			
		}
		// setType must come first, because initActivity reads spTitle and spValue and the fetch
		// uses interfaceURL.
		setType();
		initActivity();
	}
	
	/**
	 * 设置类型，区分生活类，服务类。。。等接口和数据存储表名
	 */
	private void setType() {
		

			//来自服务类接口
			interfaceURL = "http://pocket.example/service/cat"; // 接口
			spTitle = CST_SharePreferName.Yp_TABLE;
			spValue = CST_SharePreferName.Yp_VALUE;			
		
		
	}

	/**
	 * 初始化Activity, 做数据和UI处理
	 * 
	 * 
	 */
	private void initActivity() {
		
		// Views and the handler must exist before the cache check, since both branches below post
		// to the handler.
		findView();
		ypMainHandler();
		// Null when nothing has been cached under spTitle/spValue yet.
		localData = new SharePreferenceUtil(this).getPreferences(spTitle).getString(spValue, null); // 读取本地缓存数据
		
		
		//没有缓存数据
		if(isExistData==false)
		{
			if(localData == null)
			{
				
				startGetData();
			}else
			{
				// Cached XML is parsed on the UI thread, then doSuccess is posted so it takes the
				// same path as a network load.
				listYpMain=XmlParse.getXmlList(localData, YellowPageMainBean.class, "item");//解析本地数据
				Message msg = new Message();
				msg.what = R.id.doSuccess;
				this.handler.sendMessage(msg);
			}
		}
		
		// Listeners are attached again on each resume, because findView looks the views up anew.
		setOnClickListener();
		
	}
	
	private void findView() {
		
		listViewYp = (ListView)findViewById(R.id.list_yp_main);
		etSearch = (EditText)findViewById(R.id.editText_yp_search);
		btnSearch = (Button)findViewById(R.id.btn_yp_search);
		
		government = (LinearLayout)findViewById(R.id.lt_yp_government);
		people = (LinearLayout)findViewById(R.id.lt_yp_people);
		hotel = (LinearLayout)findViewById(R.id.lt_yp_hotel);
		restaurant = (LinearLayout)findViewById(R.id.lt_yp_restaurant);
		amusement = (LinearLayout)findViewById(R.id.lt_yp_amusement);
		life = (LinearLayout)findViewById(R.id.lt_yp_life);
		
		
	}
	
	private void setOnClickListener()
	{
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

		switch (v.getId()) {
			
		case R.id.btn_yp_search:
			// The keyboard is hidden before navigating away.
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
	        imm.hideSoftInputFromWindow(etSearch.getApplicationWindowToken(), 0);
	        
			// Whitespace-only input is ignored; e.g. "  " trims to "" and starts nothing.
			if(!"".equals(etSearch.getText().toString().trim()))
			{
				
				searchYp(etSearch.getText().toString().trim());
			}
			
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Opens YellowPageSecond with the id and flag. CLEAR_TOP removes any activities above an
	 * existing instance, and the slide animation follows.
	 */
	private void startPage2(String id,int isLife)
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString(CST.YEP_SECOND_ID, id);
		bundle.putInt(CST.ISLIFE, isLife);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, YellowPageSecond.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * The same id goes under both the first and second keys of YellowPageActivity.
	 */
	private void startPageInfo(String id,int isLife)
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString(CST.YEP_FIRST_ID, id);
		bundle.putString(CST.YEP_SECOND_ID, id);
		bundle.putInt(CST.ISLIFE, isLife);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, YellowPageActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * Search always sends ISLIFE 1 and uses the default transition.
	 */
	private void searchYp(String key)
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString(CST.YEP_SEARCH_KEY, key);
		bundle.putInt(CST.ISLIFE, 1);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, YellowPageActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
		
		// Back shows the app's back dialog and consumes the key; any other key returns false
		// without calling super.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			Methods.backdailog(this);
			isExit = true;
		}
		
		
		return isExit;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		final int y = (int) event.getY();
		
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:	//触摸屏幕时刻
			{
				mMotionY = y ;
				break;
			}
			case MotionEvent.ACTION_MOVE:	//触摸并移动时刻
			{
				final int deltaY = y - mMotionY ;
				
				// Any finger movement on the activity hides the keyboard.
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
		        imm.hideSoftInputFromWindow(etSearch.getApplicationWindowToken(), 0);
				
				break;
			}
			case MotionEvent.ACTION_UP:	//终止触摸时刻
			{
				break;
			}
		}
		
		return super.onTouchEvent(event);
	}
	
	/**
	 * 数据 网络获取
	 * 
	 */
	private void startGetData() {
		// When offline, only a toast is shown; isExistData stays false, so the next resume
		// retries.
		if (NetworkManager.isOnLine(this)) {
			
			// doGetting shows the progress dialog before the worker starts; doSuccess or a failure
			// message closes it.
			Message msg = new Message();
			msg.what = R.id.doGetting;
			handler.sendMessage(msg);
			
			yTask = new getYpMainThread();// 获取xml文档数据
			// The run loop clears this flag at the top of its body, so the body runs once.
			yTask.running = true;
			yTask.start();
		}
		else
		{
			Validate.Toast(this, "No networking!");
		}
	}
	
	private void ypMainHandler() {

		this.handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
				case R.id.doGetting:
					
					Validate.createProgressDialog(ServicePeopleMain.this);
					Log.e("test handler", "get info");
					break;
				case R.id.doSuccess:
					
					// Set before the adapter is built, so a resume during the refresh does not
					// fetch again.
					isExistData = true;
					Validate.closeProgressDialog();
					Log.e("test handler", "get success");
					
					// A new adapter is created on every success, and it reads listYpMain directly.
					setListView();
					adpt.notifyDataSetChanged();
					
					// The background refresh starts after every success, including loads from the
					// cache.
					uTask = new updateData();
					uTask.running = true;
					uTask.start();
					
					break;
				case R.id.doFail:
				// Both failure codes just close the dialog and mark data as absent.
				case R.id.doFailNet:
					
					isExistData = false;

					Validate.closeProgressDialog();
					break;
				}

			}
		};
	}
	
	/**
	 * 设置ListView
	 * 
	 */
	private void setListView() {

		// Zero divider height removes the gaps between rows.
		adpt = new YpMainAdapter(this);
		listViewYp.setAdapter(adpt);
		listViewYp.setDividerHeight(0);
		
	}
	
	/**
	 * get yelloPage First Data
	 * 
	 * 
	 */
	class getYpMainThread extends Thread implements Runnable {
		boolean running = true;
		
		@Override
		public void run() {
			Looper.prepare();
			while (running) {
				// Clearing running at once makes the loop a single pass.
				running = false;
								
				// The shared list is replaced from this worker thread; the adapter reads it only
				// after doSuccess arrives.
				listYpMain = getDataFromNet();
		
				
				if(listYpMain != null)
				{
					// An empty list is treated like a network failure: nothing is cached and
					// doFailNet is sent.
					if (listYpMain.size() != 0) {// 取到数据
						
						// Saves the exact XML text that parsed, so the cache branch can parse it
						// again.
						new SharePreferenceUtil(ServicePeopleMain.this).setPreferences(spTitle, spValue, xml); // 存储网络数据											
						Message msg1 = new Message();
						msg1.what = R.id.doSuccess;							
						handler.sendMessage(msg1);
					}
					else //  取不到数据
					{			
						Message msg1 = new Message();
						msg1.what = R.id.doFailNet;
						handler.sendMessage(msg1);					
					}
				}
				
				else {// 网络连接失败							
					Message msg1 = new Message();
					msg1.what = R.id.doFailNet;
					handler.sendMessage(msg1);
				}
			}
		}
		
		/**
		 * 从网络取数据
		 * @return
		 */
		private List<YellowPageMainBean> getDataFromNet()
		{
			HashMap<String, String> map = new HashMap<String, String>();
			// The request always asks for id "0", the top level of categories.
			map.put(MAP_ITEM_ID, "0");

			// Kept in the field so run can cache the raw response after a successful parse.
			xml = NetworkManager.getXML(interfaceURL + Methods.mapToString(map), null);
			
			return XmlParse.getXmlList(xml,
					YellowPageMainBean.class, "item");
		}
	}

	/**
	 * 后台更新本地缓存数据
	 */
	class updateData extends Thread implements Runnable {

		/**
		 * Cleared on entry to run, so one fetch happens per start.
		 */
		boolean running = true;

		@Override
		public void run() {
			Looper.prepare();
			while (running) {
				running = false;
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(MAP_ITEM_ID, "0");//固定值0		
				
				String data = NetworkManager.getXML(interfaceURL + Methods.mapToString(map), null);
				List<YellowPageMainBean> listUpdate = XmlParse.getXmlList(data,
						YellowPageMainBean.class, "item");

				// A null parse keeps the old cache, but an empty list is still saved here, unlike
				// the first load.
				if (listUpdate != null) {
					new SharePreferenceUtil(ServicePeopleMain.this).setPreferences(spTitle, spValue, data);
				}

			}
		}
	}
	
	/**
	 * Query key shared by both fetch threads.
	 */
	private static final String MAP_ITEM_ID = "id";
	
	
	
	
}
