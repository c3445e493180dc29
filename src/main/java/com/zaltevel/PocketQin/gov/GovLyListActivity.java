/*
 * Shows a paged list of messages for one department, fetched from a web service as XML and turned
 * into list rows. onCreate reads the department id from shared preferences, then DataThread runs
 * the first fetch off the UI thread. netDatahandler runs each result on the UI thread: doSuccess
 * builds the pull-down list and a fresh adapter, and doUpdateSuccess redraws it. Pull-down refresh
 * and pull-up "more" each start a thread that sets pageCount and calls getDataFromNet. isMore,
 * pageCount and listliuyanItem are shared between those threads and the UI thread.
 */
package com.zaltevel.PocketQin.gov;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.gov.adapter.LiuyanAdapter;
import com.zaltevel.PocketQin.gov.model.LiuyanBean;
import com.zaltevel.PocketQin.news.bean.NewsItem;
import com.zaltevel.PocketQin.utils.NetworkManager;
import com.zaltevel.PocketQin.utils.StyleSelector;
import com.zaltevel.PocketQin.utils.Validate;
import com.zaltevel.PocketQin.utils.XmlParse;
import com.zaltevel.PocketQin.utils.cst.CST_SharePreferName;
import com.zaltevel.PocketQin.utils.pullrefresh.PullDownView;
import com.zaltevel.PocketQin.utils.pullrefresh.PullDownView.OnPullDownListener;
import com.ysusoft.expand.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("JavascriptInterface")
public class GovLyListActivity extends Activity implements OnClickListener,OnPullDownListener{
	
	private ListView listliuyan; // 留言列表
	private PullDownView liuyanliebiao;
	LiuyanAdapter adapterDiaoCha; // listview的Adapter对象。
	
	private DataThread dTask;
	private Handler netDatahandler;
	
	private String departmentid;
	
	/**返回按钮*/
	private View backView;
	/**留言按钮*/
	private View replyView = null;
	
	/**
	 * Page number sent as p, starting at 0; onRefresh resets it, onMore adds one, and
	 * getDataFromNet steps it back when that page brings nothing.
	 */
	private int pageCount = 0;
	private int pageCountIng = 0;
	/**
	 * Picks the branch in getDataFromNet: false replaces the whole list, true appends one page;
	 * the first load runs with false.
	 */
	private boolean isMore = false;
	//----------------------------------listview数据---------------------
	private ArrayList<NewsItem> listliuyanItem = new ArrayList<NewsItem>();
	private static final String ITEM_PID = "p";
	/**
	 * Also the shared-preferences key read in onCreate, not only a request parameter name.
	 */
	private static final String ITEM_DEPARTMENT_ID = "departmentid";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StyleSelector.setStyle(this, R.layout.gov_ly_list);
		SharedPreferences settings = getSharedPreferences(CST_SharePreferName.gov, MODE_PRIVATE);
		// Read before initActivity and startGetData, because every request URL built later
		// includes it.
		departmentid = settings.getString(ITEM_DEPARTMENT_ID, "");
		initActivity();
		startGetData();
	}
	private void initActivity(){
		backView = this.findViewById(R.id.llyt_back_web);
		backView.setOnClickListener(this);
		replyView = findViewById(R.id.llyt_reply_web);
		replyView.setOnClickListener(this);
		// The handler must exist before startGetData, which sends it a message right away.
		netDataHandler();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llyt_back_web:
			finish();
			break;
		case R.id.llyt_reply_web:
			Intent mIntent = new Intent(this, GovLyActivity.class);
			startActivity(mIntent);
			break;
		default:
			break;
		}
	}
	
	private void startGetData(){
	       // 进行数据加载，这里进行耗时操作，因此用了线程
		Validate.createProgressDialog(this);
        // When offline, the dialog closes, a toast is shown and no loading thread starts.
        if(NetworkManager.isOnLine(this)){
            // 向Handler发送加载即将开始的消息
            Message msg = new Message();
            msg.what = R.id.doGetting;
            netDatahandler.sendMessage(msg);
            
            dTask = new DataThread();
            // run clears this flag before fetching, so the loop body runs exactly once per thread.
            dTask.running = true;
            dTask.start();
        }else{
            Validate.closeProgressDialog();
            Validate.Toast(this, "No networking!");
        }
	}
	
    // ----------------------等待数据联网加载线程Handler----------------------------------
    private void netDataHandler() {
        // Created on the UI thread from onCreate, so the no-argument Handler binds to the main
        // looper and handleMessage runs there for messages sent from worker threads.
        netDatahandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case R.id.doGetting: {
                    Log.e("test handler", "get info");
                    break;
                }

                // Each doSuccess builds a new adapter over the current listliuyanItem, which is
                // how a refresh reaches the screen.
                case R.id.doSuccess: {
                    Validate.closeProgressDialog();
                    setDiaoChaView();
                    break;
                }

                // Needs adapterDiaoCha, which only an earlier doSuccess creates.
                case R.id.doUpdateSuccess: {
                    adapterDiaoCha.notifyDataSetChanged();
                    break;
                }
                default:
                    break;
                }

            }
        };

    }
    
    /**
     * 设置留言列表的Adapter
     */
    private void setDiaoChaView() {
		liuyanliebiao = (PullDownView) findViewById(R.id.list_ly);  
		liuyanliebiao.setOnPullDownListener(this);  
		listliuyan = liuyanliebiao.getListView();   
		listliuyan.setDividerHeight(0);
		listliuyan.setSelector(R.color.transparent);   
		// The adapter is given the list object present now; getDataFromNet later assigns a new
		// list instead of filling this one, so refreshed rows arrive through a new adapter.
		adapterDiaoCha = new LiuyanAdapter(200,0,this, onClickListener);
		adapterDiaoCha.setDate(listliuyanItem);
		adapterDiaoCha.notifyDataSetChanged();
		listliuyan.setAdapter(adapterDiaoCha);
		
		liuyanliebiao.setShowFooter();  
    }
    
	@Override
	public void onRefresh() {
		isMore = false;
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Waits 500 ms before fetching; an interrupt is only printed and the fetch
                    // still runs.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                pageCount = 0;
                getDataFromNet();
                pageCountIng = pageCount;
                liuyanliebiao.RefreshComplete();
                Message msg = new Message();
                msg.what = R.id.doUpdateSuccess;
                netDatahandler.sendMessage(msg);
            }
        }).start();
		
	}
	@Override
	public void onMore() {
		isMore = true;
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Example: at page 2 this asks for p=3; if that page is null or empty,
                // getDataFromNet sets pageCount back to 2, so the next onMore asks for p=3 again.
                pageCount = pageCount+1;
                getDataFromNet();
                pageCountIng = pageCount;
                
                liuyanliebiao.notifyDidMore();
                Message msg = new Message();
                msg.what = R.id.doUpdateSuccess;
                netDatahandler.sendMessage(msg);
            }
        }).start();
	}
	
	// --------------------------------------从网络获得数据----------------------------------
	private void getDataFromNet(){
		ArrayList<NewsItem> tempItems = new ArrayList<NewsItem>();
		//发送HTTP请求，获取数据
		List<LiuyanBean> dedaoList = null;
		
		HashMap<String, String> map=new HashMap<String, String>();
		map.put(ITEM_PID,pageCount+"");
		map.put(ITEM_DEPARTMENT_ID,departmentid+"");
		try {
			// Any exception from the request, the stream read or the XML parse leaves dedaoList
			// null, which the branches below treat as "no data".
			dedaoList = XmlParse.getXmlList(inputStream2String(HttpUtils.getStreamByGet("http://portal.example/department/message?departmentid="+departmentid+"&p="+pageCount)),LiuyanBean.class,"item");
		} catch (Exception e) {
			e.getMessage();
		}
		
		// Refresh or first load: a successful fetch replaces the whole list and posts doSuccess; a
		// failed one after the adapter exists changes nothing, so the old rows stay.
		if(!isMore){
			if(dedaoList != null){
				if(tempItems!=null){
					tempItems.clear();
				}
				for (int i=0;i<dedaoList.size();i++) {
					tempItems.add(createNewsItem(dedaoList.get(i)));
				}
				
				listliuyanItem = tempItems;
				
				//更改界面
				Message msg = new Message();
				msg.what = R.id.doSuccess;
				netDatahandler.sendMessage(msg);
			}else if(adapterDiaoCha == null){
				// a failed first load shows the empty list, which a pull loads again
				netDatahandler.sendEmptyMessage(R.id.doSuccess);
			}
		}else{
			// Both a failed and an empty page undo the increment made in onMore.
			if(dedaoList ==null){
				pageCount = pageCount-1;
			}else if(dedaoList.size()==0){
				pageCount = pageCount-1;
			}else{
				for (int i=0;i<dedaoList.size();i++) {
					tempItems.add(createNewsItem(dedaoList.get(i)));
				}
				pageCountIng = pageCount;
				listliuyanItem = tempItems;
				final ArrayList<NewsItem> page = tempItems;
				
				//更改界面: on the UI thread, before the doUpdateSuccess that onMore sends next
				runOnUiThread(new Runnable() {
					public void run() {
						adapterDiaoCha.addDate(page);
					}
				});
			}
		}
			
	}
	
	/**
	 * 
	 * 类描述：用于数据加载的线程
	 * 
	 */
	class DataThread extends Thread implements Runnable {
	    boolean running = true;
	
	    @Override
	    public void run() {
	        // Gives this worker thread its own Looper; loop() is never called, so it handles no
	        // messages.
	        Looper.prepare();
	        while (running) {
	            running = false;
	            getDataFromNet();
	        }
	    }
	}
	
	/**
	 * Copies the stream one byte at a time until read returns -1, then decodes the bytes with
	 * ByteArrayOutputStream.toString, which uses the platform default charset.
	 */
	public static String inputStream2String(InputStream is) throws IOException     
	{    
	     ByteArrayOutputStream baos = new ByteArrayOutputStream();    
	     int i=-1;    
	     while((i=is.read())!=-1)    
	     {    
	      baos.write(i);    
	     }    
	      return baos.toString();    
	}
	
	private NewsItem createNewsItem(LiuyanBean news) {
		NewsItem item = new NewsItem();
		// The id string must parse as a decimal long; the same string also becomes link, which the
		// click listener uses to open the detail view.
		item._id = Long.parseLong(news.getId());
		item.title = news.getTitle();
		item.link = news.getId();
		item.guid = "";
		item.category = "";
		item.pubDate = news.getPub_time();
		item.brief = news.getBrief();
		item.source = "";
		item.imageLink = "";
		item.imageDownloadUrl = "";
		item.imagePath = "";
		// Fixed channel number given to every row built here; the other fields are set to empty
		// strings or zero.
		item.channelId = 888;
		item.readStatus = 0;
		item.pubDateTime= 0;
		item.createDate = 0;
		item.comments = "";
		item.is_topic = "";
		
		return item;
	}
	
	/**
	 * 留言列表listview点击事件
	 * */
	OnClickListener onClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lt_council:	//留言条目

				// The tag is read as the message id string; it is used both in the detail URL and
				// on its own as linkid.
				String link = (String) v.getTag(R.id.new_item_link_tag);
				// 用Intent传递点击的留言的链接和id。
				Intent mIntent = new Intent(GovLyListActivity.this,GovLyDetailActivity.class);
				mIntent.putExtra("link", "http://portal.example/department/message_show?id=" + link);
				mIntent.putExtra("linkid", link);
				startActivity(mIntent);
				
				break;
			default:
				break;
			}
		}
	};
}
