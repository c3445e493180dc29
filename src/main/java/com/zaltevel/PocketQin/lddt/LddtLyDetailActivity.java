/*
 * Loads the details of one message from the URL in the intent extra "link" and shows its title,
 * date, content and a list of replies. It also lets the user open a reply panel and post a reply
 * for linkid. Two worker runnables share one handler: runnable stores the GET response in
 * resultstr and sends message 1, and sendrunnable stores the POST response in result and sends
 * message 2. For message 1 the handler copies the first data element's children into fields and
 * the parallel contents and dates arrays, then showView binds them to the views. For message 2 it
 * sets sendflag when status is "0", and on success it hides the reply panel. The handler is a
 * field initializer, so it exists before onCreate starts the load.
 */
package com.zaltevel.PocketQin.lddt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.lddt.adapter.ListItemAdapter;
import com.zaltevel.PocketQin.gov.util.Common;
import com.zaltevel.PocketQin.gov.util.XmljxUtils;
import com.zaltevel.PocketQin.utils.StyleSelector;
import com.zaltevel.PocketQin.utils.Validate;
import com.ysusoft.expand.AlertKit;
import com.ysusoft.expand.HttpUtils;

import java.io.InputStream;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressLint("JavascriptInterface")
public class LddtLyDetailActivity extends Activity implements View.OnClickListener{

	private View backView = null;
	private TextView title;
	private TextView date;
	private TextView content;
	private TextView hf;
	private TextView quxiao;
	private TextView send;
	/**
	 * Response to the reply post; sendrunnable sets it to null before each request.
	 */
	private InputStream result;
	/**
	 * Response to the detail request; when the request throws it stays null and no parsing takes
	 * place.
	 */
	private InputStream resultstr;
	private String link;
	private String lytitle;
	private String lydate;
	private String lycontent;
	/**
	 * Parallel to dates: index i holds the content and pub_time of the i-th item element. Both
	 * stay null when no list or no item is present, and an item missing a child leaves null at its
	 * index.
	 */
	private String[] contents;
	private String[] dates;
	private String lyid;
	/**
	 * Sent as the "id" parameter of a reply.
	 */
	private String linkid;
	private String hfnrstr;
	private EditText hfnr;
	private boolean sendflag = false;
	private LinearLayout huifulayout;
	private ListView hfnrlist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StyleSelector.setStyle(this, R.layout.lddt_ly_detail);
		initActivity();
	}
	
	private void initActivity(){
		// LddtLyListActivity passes the full request URL here and the bare id as linkid.
		link = getIntent().getStringExtra("link");
		linkid = getIntent().getStringExtra("linkid");
		title = (TextView)findViewById(R.id.title);
		date = (TextView)findViewById(R.id.date);
		content = (TextView)findViewById(R.id.content);
		hf = (TextView)findViewById(R.id.hf);
		send = (TextView)findViewById(R.id.send);
		quxiao = (TextView)findViewById(R.id.quxiao);
		hf.setOnClickListener(this);
		send.setOnClickListener(this);
		quxiao.setOnClickListener(this);
		hfnr = (EditText)findViewById(R.id.hfnr);
		hfnrlist = (ListView)findViewById(R.id.hfnrlist);
		huifulayout = (LinearLayout)findViewById(R.id.huifulayout);
		
		backView = this.findViewById(R.id.llyt_back_webly);
		backView.setOnClickListener(this);
		// Started only after every view is found, because message 1 ends in showView, which writes
		// to them.
		this.getdata();
	}

	public void getdata()
    {
        // sendrunnable starts without opening this dialog, yet the handler closes it for message 2
        // as well.
        Validate.createProgressDialog(this);
        new Thread(runnable).start();
    }
    
    
	Runnable runnable=new Runnable(){
        @Override
        public void run() {
            String url = link;
            try
            {
                // 通过HttpUtils获取留言详情
                resultstr = HttpUtils.getStreamByGet(url);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    };
    
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread; the handler was created during construction of the
            // activity.
            Validate.closeProgressDialog();
            try{
                switch (msg.what){
                case 1:
                    if(resultstr!=null){
                        Document doc = XmljxUtils.getDocument(resultstr);
                        NodeList docnodelist = doc.getElementsByTagName("data");
                        Node docnode;
                        if (docnodelist != null && docnodelist.getLength()>0)
                        {
                        	docnode = docnodelist.item(0);
                            NodeList docnodechildnodes = docnode.getChildNodes();
                            Element childelement;
                            String childname ;
                            for (int j = 0; j < docnodechildnodes.getLength(); j++)
                            {
                                if (!(docnodechildnodes.item(j) instanceof Element)) continue;
                                childelement = (Element) docnodechildnodes.item(j);
                                childname = childelement.getNodeName();
                                // Children are matched by name; names not listed below are
                                // ignored.
                                if (childname.equals("id"))
                                {
                                	lyid = childelement.getFirstChild().getNodeValue();
                                }else if (childname.equals("title"))
                                {
                                	lytitle = childelement.getFirstChild().getNodeValue();
                                }else if (childname.equals("content"))
                                {
                                	lycontent = childelement.getFirstChild().getNodeValue();
                                }else if (childname.equals("pub_time"))
                                {
                                	lydate = childelement.getFirstChild().getNodeValue();
                                }else if (childname.equals("list")) {
									// getElementsByTagName searches all descendants of list, not
									// only its direct children.
									NodeList nodeList = childelement.getElementsByTagName("item");
									if (nodeList != null) {
										if (nodeList.getLength() > 0) {
											int number = nodeList.getLength();
											// Example: three item elements give both arrays length
											// 3, filled at indexes 0 to 2.
											contents = new String[number];
											dates = new String[number];
											for (int i = 0; i < number; i++) {
												Element node = (Element) nodeList.item(i);
												// Writes each item's whole text to standard output.
												System.out.println(node.getTextContent());
												NodeList childnodes = node.getChildNodes();
												// Only the item's direct element children are
												// checked for content and pub_time.
												for (int k = 0; k < childnodes.getLength(); k++) {
													if (!(childnodes.item(k) instanceof Element)) continue;
													Element childelement2 = (Element) childnodes.item(k);
													if (childelement2.getNodeName().equals("content")) {
														contents[i] = childelement2.getFirstChild().getNodeValue();
													} else if (childelement2.getNodeName().equals("pub_time")) {
														dates[i] = childelement2.getFirstChild().getNodeValue();
														
													}
												}
											}
										}
									}
										
								}
                            }
                        }
                        
                    }
                    // Called even when resultstr is null or has no data element, so the views show
                    // whatever the fields hold; on this first load that is null.
                    showView();
                    break;
                case 2:
                    {
                        // each answer starts as a failure; no answer at all (result null) is one too
                        sendflag = false;
                        // The ternary skips parsing when the post threw and result stayed null.
                        NodeList docnodelist = result == null ? null
                                : XmljxUtils.getDocument(result).getElementsByTagName("data");
                        Node docnode;
                        if (docnodelist != null && docnodelist.getLength()>0)
                        {
                        	docnode = docnodelist.item(0);
                            NodeList docnodechildnodes = docnode.getChildNodes();
                            Element childelement;
                            String childname ;
                            for (int j = 0; j < docnodechildnodes.getLength(); j++)
                            {
                                if (!(docnodechildnodes.item(j) instanceof Element)) continue;
                                childelement = (Element) docnodechildnodes.item(j);
                                childname = childelement.getNodeName();
                                if (childname.equals("status"))
                                {
                                	// Here status "0" counts as success: <status>0</status> sets
                                	// sendflag, and any other value, such as "1", shows the
                                	// failure alert.
                                	if("0".equals(childelement.getFirstChild().getNodeValue())){
                                       sendflag = true;
                                       break;}
                                    
                                }
                            }
                        }
                        if(sendflag){
                        	// The panel is hidden only on success, so after a failure the typed
                        	// reply stays in place.
                        	huifulayout.setVisibility(View.GONE);
                        	AlertKit.showAlertDialog(LddtLyDetailActivity.this,
	   		 		        			Common.Result.lytitle, Common.Result.lyhfsuccessmessage,
	   		 		        			Common.Result.progress_ok, null);
                        } else{
                        	AlertKit.showAlertDialog(LddtLyDetailActivity.this,
           		        			Common.Result.lytitle, Common.Result.lyhffailmessage,
           		        			Common.Result.progress_ok, null);
                        }
            		}
            		break;
                }
            }catch(Exception e) {
            	e.printStackTrace();
            }
        }
    };
    
    public void showView()
    {
    	title.setText(lytitle);
    	date.setText(lydate);
    	content.setText(lycontent);
    	
    	// The adapter receives the arrays as they are, null when the answer had no list items.
    	ListItemAdapter adapter = new ListItemAdapter(contents, dates, this);
    	hfnrlist.setAdapter(adapter);
    	
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.llyt_back_webly:
			this.finish();
			break;
		case R.id.hf:
			// hf opens the reply panel and quxiao hides it again; neither clears the text.
			huifulayout.setVisibility(View.VISIBLE);
			break;
		case R.id.send:
			hfnrstr = hfnr.getText().toString();
			// An empty reply shows an alert and moves focus to hfnr; whitespace has non-zero
			// length and is sent.
			if(hfnrstr.length()==0){
				AlertKit.showAlertDialog(LddtLyDetailActivity.this,
						Common.Result.progresstitle, "请填写回复内容！",
						Common.Result.progress_ok, null);
				View errorview = hfnr;
				if(errorview != null){
					errorview.setFocusable(true);
					errorview.requestFocus();
					errorview.setFocusableInTouchMode(true);
					return;
				}
			}else{
				// The reply is posted without a progress dialog, and the button stays active while
				// the request runs.
				new Thread(sendrunnable).start();
			}
			break;
		case R.id.quxiao:
			huifulayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
    
    Runnable sendrunnable=new Runnable(){
        @Override
        public void run() {
            String url = "http://api.example/leader/message_add";
            // a request that throws leaves no earlier, already read answer behind
            result = null;
            try
            {
                // 通过HttpUtils提交回复
                HashMap<String, String> map = new HashMap<String, String>();
                // Same URL as the message post in LddtLyActivity, but with the keys id and content
                // instead of leaderid, title and content.
                map.put("id", linkid);
                // The text is read from hfnr again here, not taken from hfnrstr, so it is whatever
                // the field holds when the thread runs.
                map.put("content", hfnr.getText().toString());
                result = HttpUtils.getStreamByPost(url,map);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            Message msg = new Message();
            msg.what = 2;
            handler.sendMessage(msg);
        }
    };
    
}
