/*
 * Shows the details of one route. The route id arrives as the CST.STR_URL extra, and a one-pass
 * worker thread requests it from the content service, parses the XML into a RouteInfoBean and
 * signals the UI-thread handler. routeInfo is the field the worker writes and the doSuccess branch
 * reads. initHandler runs before startGetRoute, so handler exists before the worker sends to it.
 * Offline, no request is made and the views keep their layout text.
 */
package com.zaltevel.PocketQin.conveniency;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.model.RouteInfoBean;
import com.zaltevel.PocketQin.utils.ButtomMenu;
import com.zaltevel.PocketQin.utils.Methods;
import com.zaltevel.PocketQin.utils.NetworkManager;
import com.zaltevel.PocketQin.utils.XmlParse;
import com.zaltevel.PocketQin.utils.cst.CST;

import java.util.HashMap;

public class RouteInfo extends Activity {
	private static final String TAG = "RouteInfo";
	private Bundle thisbundle;
	private String id;
	private LinearLayout ltButtomMenu;	
	private TextView tvRouteName,routeAddress,routeBrief,routeContent;	private RouteInfoBean routeInfo;
	private RouteInfoThread rTask;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.server_route_info);
		
		findView();
		
		initActivity();
	}
	private void findView(){
		tvRouteName = (TextView) this.findViewById(R.id.route_name);
		routeAddress = (TextView) this.findViewById(R.id.tv_route_address);
		routeBrief = (TextView) this.findViewById(R.id.tv_route_brief);
		routeContent = (TextView) this.findViewById(R.id.tv_route_content);
		ltButtomMenu = (LinearLayout) this.findViewById(R.id.lt_yp_second_menu);
		ButtomMenu btmMenu = new ButtomMenu();
		btmMenu.findViewButtom2Main(this,1);
	}
	
	private void initActivity(){
		initHandler();
		id = this.getIntent().getStringExtra(CST.STR_URL);
		
		startGetRoute();
		
	}
	
	private void startGetRoute(){
		
		// Offline, nothing is started and no message is shown.
		if( NetworkManager.isOnLine(this) ) {
			rTask = new RouteInfoThread();
			rTask.running = true;
			rTask.start();
		}
	}
	
	private void initHandler(){
		
		handler=new Handler(){
			public void handleMessage(Message msg) {
				switch(msg.what){
				case R.id.doGetting:
					Log.e("test handler", "get info");
					break;
				case R.id.doSuccess:
					tvRouteName.setText(routeInfo.getName());
					routeAddress.setText(routeInfo.getAddress());
					routeBrief.setText(routeInfo.getBrief());
					// Only the content is treated as HTML and rendered with Html.fromHtml; the
					// other fields are set as plain text.
					routeContent.setText(Html.fromHtml(routeInfo.getContent()));
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Clears running at the start of its first pass, so each start performs one request.
	 */
	class RouteInfoThread extends Thread implements Runnable{
		
		boolean running = true;
		
		@Override
		public void run(){
			
			Looper.prepare();
			
			while(running){
				running = false;
				String getUrl = "http://api.example/service/content";
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", id);
				// The route id is sent as the "id" query parameter appended to the service
				// address.
				String webPath = getUrl+Methods.mapToString(map);
				String xmlResult = NetworkManager.getXML(webPath, null);
				routeInfo = (RouteInfoBean)XmlParse.getXmlObject(xmlResult,RouteInfoBean.class);
				
				// doSuccess only with a parsed entry; a failed fetch or parse sends doFail, and the
				// views keep their layout defaults.
				Message msg = new Message();
				msg.what = routeInfo != null ? R.id.doSuccess : R.id.doFail;
				handler.sendMessage(msg);
			}
		}
	}
}
