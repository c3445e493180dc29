/*
 * Shows a grid of leaders loaded from a remote XML list and opens a leader's news page when one is
 * tapped. getdata shows a progress dialog and starts a worker thread. The worker stores the HTTP
 * stream in the shared result field, then posts message 1 to the handler. The handler runs on the
 * main thread, closes the dialog and parses each item's id, name and image children into three
 * parallel arrays indexed by item position. It then binds those arrays to the grid adapter and
 * installs the click listener.
 */
package com.zaltevel.PocketQin.lddt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.gov.adapter.GridImageItemAdapter;
import com.zaltevel.PocketQin.gov.util.XmljxUtils;
import com.zaltevel.PocketQin.utils.StyleSelector;
import com.zaltevel.PocketQin.utils.Validate;
import com.ysusoft.expand.HttpUtils;

import java.io.InputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LddtMainActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "LddtMainActivity";
	
	//初始化表格
	private GridView lddtgrid;
	//获取xml文件
	private InputStream result;
	/**
	 * The three arrays are filled together, so index i in each one describes the same item
	 * element.
	 */
	private String titles[];// 领导姓名
	private String images[];// 照片连接
	private String leaderid[];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StyleSelector.setStyle(this, R.layout.lddt_main);
		
		lddtgrid = (GridView) findViewById(R.id.lddtgrid);
		
		//加载数据
		getdata();
	}
	
	/**
	 * 获取xml数据
	 */
	public void getdata(){
		
		Validate.createProgressDialog(this);
		new Thread(runnable).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}
	
	/*
	 * 开启一个线程请求页面
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {

			String url = "http://portal.example/leader/lists";
			try {
				// If the request fails, result stays null, but the message is still sent so the
				// dialog is always closed.
				result = HttpUtils.getStreamByGet(url);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	};
	
	/**
	 * 消息处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Validate.closeProgressDialog();
			try {
				switch (msg.what) {
				case 1:
					if (result != null) {
						// The stream is parsed on the main thread; any parse error is caught by
						// the catch at the end and the grid is left unset.
						NodeList nodeList = XmljxUtils.getDocument(result).getElementsByTagName("item");

						// With zero items the arrays are not allocated and the adapter is still
						// built from whatever the fields hold, which is null on first load.
						if (nodeList != null && nodeList.getLength() > 0) {
							int number = nodeList.getLength();

							titles = new String[number];// 领导姓名
							images = new String[number];// 照片连接
							leaderid = new String[number];//领导id 
							
							for (int i = 0; i < number; i++) {

								Element node = (Element) nodeList.item(i);
								System.out.println(node.getTextContent());
								NodeList childnodes = node.getChildNodes();
								for (int j = 0; j < childnodes.getLength(); j++) {
									// Whitespace text nodes between child tags are skipped, so
									// only element children are matched by name.
									if (!(childnodes.item(j) instanceof Element)) continue;

									Element childelement = (Element) childnodes.item(j);

									if (childelement.getNodeName().equals("id")) {
										// A child tag with no content has no first child, so the
										// exception is caught below and the rest of the list is
										// not shown.
										leaderid[i]=childelement.getFirstChild()
												.getNodeValue(); 
									} else if (childelement.getNodeName()
											.equals("name")) {
										titles[i] = childelement.getFirstChild()
												.getNodeValue();

									} else if (childelement.getNodeName().equals(
											"image")) {
										images[i] = childelement.getFirstChild()
												.getNodeValue();
									}
								}
							}
						}
						// 获取表格数据以 及显示
						GridImageItemAdapter adapter = new GridImageItemAdapter(titles,images,leaderid,LddtMainActivity.this);
						lddtgrid.setAdapter(adapter);
						// 加入监听事件
						lddtgrid.setOnItemClickListener(OnItemClick);

					}
					break;
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	/**
	 * 监听点击事件
	 */
	AdapterView.OnItemClickListener OnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {

			// The leader id is taken from the tapped cell's hidden ItemId text instead of looking
			// up leaderid[position].
			TextView id = (TextView) view.findViewById(R.id.ItemId);   //领导id
			Intent mIntent = new Intent(LddtMainActivity.this, LddtNewsActivity.class);  //活动获取数据并且显示
		 	//携带参数
			mIntent.putExtra("leaderid", id.getText().toString());
			
			// 启动
			startActivity(mIntent);
		}
	};
}
