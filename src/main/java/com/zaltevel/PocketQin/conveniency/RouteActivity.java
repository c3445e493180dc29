/*
 * Shows a pull-to-refresh list of bus routes that is fetched page by page as XML from a web
 * service, optionally filtered by a search word. onCreate builds the views, creates the UI-thread
 * Handler and then starts a worker thread. The worker and the refresh thread both fetch with
 * getDataFromNet, turn the beans into row maps with getData, and report to the Handler through the
 * message codes doGetting, doSuccess, doUpdateSuccess and doFail. mData is the shared row list
 * that the adapter reads, while pageCount and sendContent decide which page and which word the
 * next request asks for. routeHandler must run before startGetData, because startGetData sends its
 * first message through handler.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.model.RouteInfoBean;
import com.zaltevel.PocketQin.utils.ButtomMenu;
import com.zaltevel.PocketQin.utils.ButtomPopupWindow;
import com.zaltevel.PocketQin.utils.Methods;
import com.zaltevel.PocketQin.utils.NetworkManager;
import com.zaltevel.PocketQin.utils.StyleSelector;
import com.zaltevel.PocketQin.utils.Validate;
import com.zaltevel.PocketQin.utils.XmlParse;
import com.zaltevel.PocketQin.utils.pullrefresh.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteActivity extends Activity implements View.OnClickListener,PullDownView.OnPullDownListener{
	private static final String TAG = "RouteActivity";
	
	private Bundle thisBundle;
	private TextView tvErrorHint;
	private EditText etSearch;
	private Button btnSearch;
	private ListView listRoute;
	private PullDownView pListRoute;
	private RouteAdapter adapter;
	private LinearLayout ltButtomMenu;	
	private ButtomPopupWindow buttomMenu;
	/**
	 * When true, the worker appends the fetched rows to mData instead of handing over a new list.
	 */
	private boolean isMore = false;
	/**
	 * The search word; while it is empty, requests leave out the word parameter.
	 */
	private String sendContent = "";
	
	/**
	 * True when this instance was started with a non-empty word; it decides whether the search
	 * button reloads in place or opens a new instance.
	 */
	private boolean isSearch = false;
	/**
	 * Zero-based page number, sent as the "p" parameter; search and refresh reset it to 0 and
	 * onMore increments it.
	 */
	private int pageCount = 0;
	/**
	 * Set once a page comes back short: a page of 12 rows sets it, a page of exactly 30 rows does
	 * not.
	 */
	private boolean isFinish = false;
	
	/**
	 * Rows shown by the adapter; each map holds the three ITEM_ROUTE_* keys.
	 */
	private List<Map<String,Object>> mData;
	private List<RouteInfoBean> listRouteInfo;
	
	/**
	 * Used both as the intent extra key and as the query parameter name for the search word.
	 */
	private static final String ITEM_CONTENT = "word";
	private static final String ITEM_PID = "p";
	
	private static final String ITEM_ROUTE_SUBJECT = "route1";
	private static final String ITEM_ROUTE_BRIEF = "route2";
	private static final String ITEM_ROUTE_INFO = "route3";

	private Handler handler;
	private getRouteThread routeTask;
	private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StyleSelector.setStyle(this, R.layout.server_traffic);
		initActivity();		
		routeHandler();
		startGetData();
	}
	
	private void initActivity(){
		
		findView();
		setOnClickListener();
		
		thisBundle = this.getIntent().getExtras();	
		if( thisBundle != null ) {
			sendContent = thisBundle.getString(ITEM_CONTENT);
			etSearch.setText(sendContent);
			// A non-empty word puts this instance into search mode and shows the bottom menu.
			if( !"".equals(sendContent) ) {
				isSearch = true;
				ltButtomMenu.setVisibility(View.VISIBLE);
				ButtomMenu btmMenu = new ButtomMenu();
				btmMenu.findViewButtom2Main(this,2);
			}
		}
		
	}
	
	private void findView(){
		tvErrorHint = (TextView) this.findViewById(R.id.tv_route_error_hint);
		ltButtomMenu = (LinearLayout) this.findViewById(R.id.lt_buttom_menu);
		etSearch = (EditText) this.findViewById(R.id.editText_Search_route);
		btnSearch = (Button) this.findViewById(R.id.btn_search_route);
		// Gives the search button the initial focus instead of the search field.
		btnSearch.requestFocus();
	}
	
	private void setOnClickListener() {
		
		btnSearch.setOnClickListener(this);
		
	}
	
	/**
	 * Online, it first queues doGetting so the progress dialog appears, then starts a fresh
	 * worker; offline, it only shows a toast, and the list is never built because setListView runs
	 * only on doSuccess.
	 */
	private void startGetData() {
		if (NetworkManager.isOnLine(this)) {
			Message msg = new Message();
			msg.what = R.id.doGetting;
			handler.sendMessage(msg);
			routeTask = new getRouteThread();
			routeTask.running = true;
			routeTask.start();
		}else{
			Validate.Toast(this, "No networking!");
		}
	}

	/**
	 * Each bean becomes one row whose info text joins the outbound and return station with a
	 * newline. A null input sets isFinish and returns null, and a page of fewer than 30 rows also
	 * sets isFinish.
	 */
	private List<Map<String, Object>> getData(List<RouteInfoBean> listRoute) {

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if(listRoute != null){
			for(RouteInfoBean routeInfo: listRoute){
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(ITEM_ROUTE_SUBJECT, routeInfo.getName());
				map.put(ITEM_ROUTE_BRIEF, routeInfo.getBrief());
				map.put(ITEM_ROUTE_INFO, routeInfo.getTo_station()+"\n"+routeInfo.getReturn_station());
				list.add(map);
			}
			if(list.size()<30){
				isFinish = true;
			}
			return list;
		}else{
			isFinish = true;
			return null;
		}
	}
	
	/**
	 * Runs the network request on the calling thread: "p" is always sent, the word only when it is
	 * non-empty, and the "item" elements of the reply are parsed into beans. Callers check the
	 * result for null.
	 */
	private List<RouteInfoBean> getDataFromNet(){
		
		HashMap<String, String> hashMapData = new HashMap<String, String>();
		hashMapData.put(ITEM_PID, pageCount+"");
		if(!"".equals(sendContent)){
			hashMapData.put(ITEM_CONTENT, sendContent);
		}
		String SearchUrl = "http://api.example/bus/index";
		String resultPath = SearchUrl + Methods.mapToString(hashMapData);
		String xmlResult = NetworkManager.getXML(resultPath, null);
		return XmlParse.getXmlList(xmlResult, RouteInfoBean.class, "item");
	}

	/**
	 * The Handler is created during onCreate, so handleMessage runs on the UI thread, where views
	 * may be touched.
	 */
	private void routeHandler(){
		handler = new Handler(){
			public void handleMessage(Message msg) {
				switch(msg.what){
				case R.id.doGetting:
					Validate.createProgressDialog(RouteActivity.this);
					Log.e("test handler", "get info");
					break;
				case R.id.doSuccess:
					Validate.closeProgressDialog();
					Log.e("test handler","get success");
					// doSuccess replaces mData and rebuilds the list and its adapter; an empty
					// result shows the error hint instead of rows.
					mData = (List<Map<String, Object>>) msg.obj;
					setListView();
					if( mData.size() ==0 ) {
						tvErrorHint.setVisibility(View.VISIBLE);
					} else {
						tvErrorHint.setVisibility(View.GONE);
					}
					break;
				case R.id.doUpdateSuccess:
					// This relies on setListView having run on an earlier doSuccess, since only
					// that sets pListRoute and adapter.
					pListRoute.RefreshComplete();
					adapter.notifyDataSetChanged();
					break;
				case R.id.doFail:
					Validate.closeProgressDialog();
					break;
				}
			}
		};
	}
	
	/**
	 * Called on every doSuccess; it looks up the PullDownView again, registers this activity for
	 * refresh and more, and installs a new adapter over the current mData.
	 */
	private void setListView(){
		
		pListRoute = (PullDownView)this.findViewById(R.id.list_route);
		pListRoute.setOnPullDownListener(this);
		listRoute = pListRoute.getListView();
		listRoute.setDividerHeight(0);
		listRoute.setSelector(R.color.transparent);
		
		adapter = new RouteAdapter(this);
		adapter.notifyDataSetChanged();
		listRoute.setAdapter(adapter);
		
		pListRoute.setShowFooter();
			
		// Any finger movement over the list hides the soft keyboard; returning false leaves
		// scrolling to the list.
		listRoute.setOnTouchListener(new View.OnTouchListener() {
		
			private int mMotionY;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			
				final int y = (int)event.getY();
			
				switch (event.getAction()) {
				
				case MotionEvent.ACTION_DOWN:
					mMotionY = y;
					break;
				
				case MotionEvent.ACTION_MOVE:
				
					final int deltaY = y-mMotionY;
					
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etSearch.getApplicationWindowToken(), 0);
					
					break;
				}
				return false;
			}
		});
		
		
		Log.e(TAG, "setlist");

		
	}

	/**
	 * A blank or whitespace-only word only resets pageCount and hides the keyboard. A search-mode
	 * instance reloads in place with the untrimmed text, and otherwise a new instance is started
	 * with the word.
	 */
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_search_route:
			pageCount = 0;
			// Hide the soft keyboard
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etSearch.getApplicationWindowToken(), 0);
			if(!"".equals(etSearch.getText().toString().trim())){
				if(isSearch){
					sendContent = etSearch.getText().toString();
					startGetData();
				}else{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString(ITEM_CONTENT, etSearch.getText().toString());
					intent.putExtras(bundle);
					intent.setClass(this, RouteActivity.class);
					// CLEAR_TOP removes an existing RouteActivity in the task and everything above
					// it, so the search-mode instance replaces it instead of stacking on top.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
			break;

		}
			
	}

	@Override
	public void onRefresh() {
		new Thread(new Runnable() {
			public void run(){
				try{
					Thread.sleep(500);
				} catch(InterruptedException e){
					e.printStackTrace();
				}
				
				pageCount=0;
				listRouteInfo = getDataFromNet();
				// mData, which the list reads, is replaced on the UI thread just before the notify
				// of doUpdateSuccess.
				final List<Map<String, Object>> data = getData(listRouteInfo);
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

	@Override
	public void onMore() {
		// Fetches the next page and appends it (after a load that found no list, the page is the
		// list). A null page leaves mData as it was, and notifyDidMore is called either way.
		pageCount++;
		listRouteInfo = getDataFromNet();
		List<Map<String, Object>> moreData = getData(listRouteInfo);
		if (moreData != null && mData == null) {
			mData = moreData;
		} else if (moreData != null) {
			mData.addAll(moreData);
		}
		adapter.notifyDataSetChanged();
		pListRoute.notifyDidMore();
		
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                	Methods.backdailog(this);
                	ret = true;
                }
                break;
            default:
                break;
        }
        return ret;
    }
	
    @Override
    protected void onResume() {
    	super.onResume();
    	com.zaltevel.PocketQin.utils.Log.e(TAG, "onResume");
    	// Counts how many times the activity has been resumed.
    	count++;
    }
    
	/**
	 * Performs a single fetch: running is cleared at the start of the first pass, so the loop runs
	 * again only if running is set back to true meanwhile. Looper.prepare lets Handlers be created
	 * on this thread.
	 */
	class getRouteThread extends Thread implements Runnable{
		
		boolean running = true;
		
		@Override
		public void run() {
			Looper.prepare();
			while(running){
				running = false;
				listRouteInfo = getDataFromNet();
				// A null result posts doFail. If mData still holds an earlier result, doSuccess
				// then follows and shows that earlier result. The rows go to the UI thread with
				// doSuccess, which makes them mData there.
				List<Map<String, Object>> data = mData;
				if(listRouteInfo != null){
					if(isMore){
						mData.addAll(getData(listRouteInfo));
					}else{
						data = getData(listRouteInfo);
					}
				}else{
					Message msg = new Message();
					msg.what = R.id.doFail;
					handler.sendMessage(msg);
				}
				
				if(data != null){
					Message msg = new Message();
					msg.what = R.id.doSuccess;
					msg.obj = data;
					handler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.what = R.id.doFail;
					handler.sendMessage(msg);
				}
			}

		}

	}
	
	/**
	 * Caches a row's views in the convertView tag, so recycled rows skip findViewById.
	 */
	public final class RouteHolder{
    	public TextView ItemRouteSubject;
    	public TextView ItemRouteBrief;
    	public TextView ItemRouteInfo;
    	public Button ItemBtnCall;
	}
	
	/**
	 * Reads the outer mData directly, so the list changes by replacing or growing mData and then
	 * calling notifyDataSetChanged.
	 */
	public class RouteAdapter extends BaseAdapter {
	
		private LayoutInflater mInflater;
		
		public RouteAdapter(Context context){
			
			this.mInflater = LayoutInflater.from(context);
			
		}
		
		@Override
		public int getCount() {
			// A null mData counts as an empty list.
			return mData != null ? mData.size() : 0;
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
			
			RouteHolder holder = null;
			
			// Inflates only when there is no recycled view to reuse.
			if(convertView == null) {
				
				holder=new RouteHolder(); 
				convertView = mInflater.inflate(R.layout.listitem_route, null);
				holder.ItemRouteSubject =(TextView)convertView.findViewById(R.id.item_tv_route_subject);				
				holder.ItemRouteBrief =(TextView)convertView.findViewById(R.id.item_tv_route_brief);
				holder.ItemRouteInfo =(TextView)convertView.findViewById(R.id.item_tv_route_info);
				
				convertView.setTag(holder);
				
			} else {
				
				holder = (RouteHolder)convertView.getTag();
				
			}
			
			// Any exception while filling a row is printed, and the view is returned with whatever
			// text it held before.
			try {
				if (mData != null) {
					holder.ItemRouteSubject.setText((String) mData.get(position).get(ITEM_ROUTE_SUBJECT));
					holder.ItemRouteBrief.setText((String) mData.get(position).get(ITEM_ROUTE_BRIEF));
					holder.ItemRouteInfo.setText((String) mData.get(position).get(ITEM_ROUTE_INFO));
				}

			} catch(Exception e) {
				e.printStackTrace();
			}
				
			
			return convertView;
		}

	}

}
