/*
 * Shows a paged list of messages for the leader id in the intent, with pull-to-refresh and
 * load-more handled by PullDownView. onCreate starts DataThread for page 0. getDataFromNet fetches
 * page pageCount over GET, turns each LiuyanBean into a NewsItem, and then either replaces
 * listDiaoChaItem and sends doSuccess, which builds the view and a new adapter, or appends the
 * page to the adapter when isMore is set. onResume and onRefresh reload page 0 on new threads;
 * onMore moves to the next page and moves back when that page fails or is empty. Tapping a row
 * opens LddtLyDetailActivity, and the reply control opens LddtLyActivity for the same leader.
 */
package com.zaltevel.PocketQin.lddt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.gov.adapter.LiuyanAdapter;
import com.zaltevel.PocketQin.gov.model.LiuyanBean;
import com.zaltevel.PocketQin.news.bean.NewsItem;
import com.zaltevel.PocketQin.utils.NetworkManager;
import com.zaltevel.PocketQin.utils.StyleSelector;
import com.zaltevel.PocketQin.utils.Validate;
import com.zaltevel.PocketQin.utils.XmlParse;
import com.zaltevel.PocketQin.utils.pullrefresh.PullDownView;
import com.ysusoft.expand.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("JavascriptInterface")
public class LddtLyListActivity extends Activity implements View.OnClickListener,PullDownView.OnPullDownListener {

	private View replyView = null;
	private PullDownView pListDiaoCha;
	private ListView listDiaoCha;
	private String leader;

	private static final String ITEM_PID = "p";
	private static final String ITEM_LEADER_ID = "leaderid";
	
    private View backView;
    LiuyanAdapter adapterDiaoCha;
    private DataThread dTask;
    /**
     * Zero-based page number sent as the p query parameter.
     */
    private int pageCount = 0;
    private int pageCountIng = 0;
    /**
     * Set by the caller before its thread starts; getDataFromNet reads it to choose between append
     * and replace.
     */
    private boolean isMore = false;
    /**
     * Replaced with a new list on each successful fetch; setDiaoChaView gives the current one to a
     * new adapter.
     */
    private ArrayList<NewsItem> listDiaoChaItem = new ArrayList<NewsItem>();
    
    /**
     * Created in initActivity, which must run before startGetData sends messages to it.
     */
    private Handler netDatahandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StyleSelector.setStyle(this, R.layout.lddt_ly_list);
		
		leader = getIntent().getStringExtra("leaderid");
		
		initActivity();
		
        // onResume follows onCreate as well, so on a first start page 0 is requested both by
        // DataThread and by the onResume thread.
        startGetData();
	}
	
	private void initActivity(){
		
		backView = this.findViewById(R.id.llyt_back_web);
        backView.setOnClickListener(this);
        replyView = this.findViewById(R.id.llyt_reply_web);
        replyView.setOnClickListener(this);
        
        netDataHandler();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.llyt_back_web:
			this.finish();
			break;
		case R.id.llyt_reply_web:
			// The compose screen receives the same leaderid this list was opened with.
			Intent mIntent = new Intent(this,LddtLyActivity.class);
			mIntent.putExtra("leaderid", leader);
			startActivity(mIntent);
			break;
		
		default:
			break;
		}
	}
	
	/*
     * 获取数据
     */
    private void startGetData()
    {
        // Opened before the network check so that both branches close it: the offline branch right
        // away and the online one on doSuccess.
        Validate.createProgressDialog(this);
        // Offline, the dialog closes, a toast shows and no fetch starts.
        if (NetworkManager.isOnLine(this))
        {
            Message msg = new Message();
            // doGetting only writes a log line.
            msg.what = R.id.doGetting;
            netDatahandler.sendMessage(msg);

            dTask = new DataThread();
            dTask.running = true;
            dTask.start();
        }
        else
        {
            Validate.closeProgressDialog();
            Validate.Toast(this, "No networking!");
        }
    }
    private void netDataHandler() {
    	//显示网络获得的数据
        netDatahandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what)
                {
                    case R.id.doGetting:
                        Log.e("test handler", "get info");
                        break;
                    // setDiaoChaView creates the adapter; doUpdateSuccess uses adapterDiaoCha, so
                    // it does nothing before this has run.
                    case R.id.doSuccess:
                        Validate.closeProgressDialog();
                        setDiaoChaView();
                        break;
                    case R.id.doUpdateSuccess:
                    	if (adapterDiaoCha != null) {
                    		adapterDiaoCha.notifyDataSetChanged();
                    	}
                    	break;
                }
            }
        };
    }
    /*
     * 设置留言列表的视图加载
     */
    private void setDiaoChaView() {

        // Runs on every doSuccess, so each refresh or first load builds a new adapter over the
        // current listDiaoChaItem and registers the pull listener again.
        pListDiaoCha = (PullDownView) findViewById(R.id.list_ly);
        pListDiaoCha.setOnPullDownListener(this);
        listDiaoCha = pListDiaoCha.getListView();
        listDiaoCha.setDividerHeight(0);
        listDiaoCha.setSelector(R.color.transparent);
        // 888 matches the channelId that createNewsItem gives each item.
        adapterDiaoCha = new LiuyanAdapter(888, 0, this,onClickListener);
        adapterDiaoCha.setDate(listDiaoChaItem);
        adapterDiaoCha.notifyDataSetChanged();
        listDiaoCha.setAdapter(adapterDiaoCha);
        pListDiaoCha.setShowFooter();
    }
    
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.lt_council:
                    String link = (String) v.getTag(R.id.new_item_link_tag);
                    Intent mIntent = new Intent(LddtLyListActivity.this,
                            LddtLyDetailActivity.class);
                    mIntent.putExtra("link", "http://api.example/leader/message_show?id="+link);
                    mIntent.putExtra("linkid", link);
                    LddtLyListActivity.this.startActivity(mIntent);
                    break;
            }
        }
    };
    
	@Override
    public void onRefresh() {
        // Cleared before the thread starts so that getDataFromNet replaces the list instead of
        // appending.
        isMore = false;
        new Thread(new Runnable() {
            public void run() {
                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                // A refresh always starts again from the first page, whatever was loaded before.
                pageCount = 0;
                getDataFromNet();
                pageCountIng = pageCount;
                // The pull animation ends after the fetch, whether or not it returned data.
                pListDiaoCha.RefreshComplete();
                Message msg = new Message();
                msg.what = R.id.doUpdateSuccess;
                netDatahandler.sendMessage(msg);
            }
        }).start();
    }
    
	@Override
	protected void onResume() {
        // Same reload as onRefresh, run each time the screen comes back, for example after posting
        // a message in LddtLyActivity.
        isMore = false;
        new Thread(new Runnable() {
            public void run() {
                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                pageCount = 0;
                getDataFromNet();
                pageCountIng = pageCount;
                // the list view exists only once a first load has been shown
                if (pListDiaoCha != null) {
                    pListDiaoCha.RefreshComplete();
                }
                Message msg = new Message();
                msg.what = R.id.doUpdateSuccess;
                netDatahandler.sendMessage(msg);
            }
        }).start();
        super.onResume();
    }
    
    @Override
    public void onMore() {
        // With isMore set, getDataFromNet appends to the adapter and sends no doSuccess.
        isMore = true;
        new Thread(new Runnable() {
            public void run() {
                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                // Example: at page 2 this requests page 3; if page 3 fails or is empty,
                // getDataFromNet sets pageCount back to 2.
                pageCount += 1;
                getDataFromNet();
                pageCountIng = pageCount;
                // Sent after the fetch, including when the fetch added nothing.
                pListDiaoCha.notifyDidMore();
            }
        }).start();
    }
    // 线程
    class DataThread extends Thread implements Runnable
    {
        boolean running = true;

        public void run()
        {
            // Prepares a looper on this thread before fetching.
            Looper.prepare();
            while (running)
            {
                // Cleared before the fetch, so the loop runs once unless running is set to true
                // again during it.
                running = false;
                getDataFromNet();
            }
        }
    }
    // 请求网络
    @SuppressWarnings("unchecked")
    private void getDataFromNet()
    {
        List<LiuyanBean> dedaoList = null;
        HashMap<String, String> tempMap = new HashMap<String, String>();
        tempMap.put(ITEM_PID, pageCount + "");
        tempMap.put(ITEM_LEADER_ID, leader + "");
        try
        {
        	// Example: leader "7" and pageCount 0 request ...message?leaderid=7&p=0; a null leader
        	// is sent as the text "null".
        	InputStream is = HttpUtils.getStreamByGet("http://api.example/leader/message?leaderid="+ leader + "&p=" + pageCount);
			// The whole response is read into a string and then parsed, with "item" as the element
			// name, into LiuyanBean objects.
			dedaoList = XmlParse.getXmlList(inputStream2String(is), LiuyanBean.class, "item");
        }
        catch (Exception e)
        {
            // Any network or parse error leaves dedaoList null, handled below.
            e.getMessage();
        }
        // a new list: the one the adapter shows is changed only on the UI thread
        ArrayList<NewsItem> tempItems = new ArrayList<NewsItem>();
        if (dedaoList != null)
        {
            // Refresh or first load: the new list replaces the old one, then doSuccess rebuilds
            // the view with a new adapter.
            if (!isMore)
            {
                if (tempItems != null)
                {
                    tempItems.clear();
                }
                for (int i = 0; i < dedaoList.size(); i++)
                {
                    tempItems.add(createNewsItem(dedaoList.get(i)));
                }
                listDiaoChaItem = tempItems;
                Message msg = new Message();
                msg.what = R.id.doSuccess;
                netDatahandler.sendMessage(msg);
            }
            else
            {
                // An empty page while loading more moves pageCount back and sends no update.
                if (dedaoList.size() == 0)
                {
                	pageCount--;
                	return;
                }

                for (int i = 0; i < dedaoList.size(); i++)
                {
                    tempItems.add(createNewsItem(dedaoList.get(i)));
                }
                
                pageCountIng = pageCount;
                listDiaoChaItem = tempItems;
                final ArrayList<NewsItem> page = tempItems;
                // addDate receives the new page, on the UI thread before doUpdateSuccess.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Runs on the main thread, where the adapter's data is changed. onMore
                        // comes from the PullDownView, whose listener is set in setDiaoChaView
                        // together with the adapter.
                        adapterDiaoCha.addDate(page);
                    }
                });
                netDatahandler.sendEmptyMessage(R.id.doUpdateSuccess);
            }
        }else if(isMore){
        	pageCount--;
        	return;
        }else if(adapterDiaoCha == null){
        	// a failed first load shows the empty list, which a pull loads again
        	netDatahandler.sendEmptyMessage(R.id.doSuccess);
        }
    }
    /**
     * Reads one byte at a time until end of stream and decodes the bytes with the platform default
     * charset; the stream is not closed here.
     */
    public static String inputStream2String(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i = -1;
        while ((i = is.read()) != -1) {
                baos.write(i);
        }
        return baos.toString();
    }
    
    /**
     * The id must parse as a long, or Long.parseLong throws NumberFormatException; the other
     * string fields are set to "" and the counters to 0.
     */
    private NewsItem createNewsItem(LiuyanBean news)
    {
        NewsItem aItem = new NewsItem();
        aItem._id = Long.parseLong(news.getId());
        aItem.title = news.getTitle();
        // The raw id is kept as link; the list's click listener reads it back to build the detail
        // URL.
        aItem.link = news.getId();
        aItem.guid = "";
        aItem.category = "";
        aItem.pubDate = news.getPub_time();
        aItem.brief = news.getBrief();
        aItem.source = "";
        aItem.imageLink = "";
        aItem.imageDownloadUrl = "";
        aItem.imagePath = "";
        aItem.channelId = 888;
        aItem.readStatus = 0;
        aItem.pubDateTime = 0;
        aItem.createDate = 0;
        aItem.comments = "";
        aItem.is_topic = "";

        return aItem;
    }
	
}
