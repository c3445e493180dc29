/*
 * Lets the user write a title and content for the leader id passed in the intent and post them to
 * the server. A click on fasong checks that neither field is empty, then runnable posts on a
 * worker thread, stores the response in the shared field result and sends message 1 to handler.
 * The handler parses the XML answer on the main thread and shows a success or failure alert.
 * Confirming the success alert runs cancelrunnable, which sends message 3 so the handler finishes
 * the activity. netDataHandler must create handler before any send, because both runnables call
 * it.
 */
package com.zaltevel.PocketQin.lddt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zaltevel.PocketQin.R;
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
public class LddtLyActivity extends Activity implements View.OnClickListener{

	/**
	 * Clicking it finishes the activity without sending.
	 */
	private View backView = null;
	
	private TextView chongxie;
	private TextView fasong;
	private TextView title;
	private TextView content;
	private String leader;
	private String titlestr;
	private String contentstr;
	/**
	 * Written by the worker thread and read by the handler on the main thread; it is set to null
	 * at the start of each send.
	 */
	private InputStream result;
	/**
	 * Cleared at the start of each message-1 answer and set only when a status element holds "1".
	 */
	private boolean sendflag = false;
	
	/**
	 * The no-argument Handler constructor binds to the creating thread's looper, so handleMessage
	 * runs on the main thread that called onCreate.
	 */
	private Handler handler;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StyleSelector.setStyle(this, R.layout.lddt_ly);
		
		// If the extra is missing, leader is null and the post later sends the text "null",
		// because null + "" gives "null".
		leader = getIntent().getStringExtra("leaderid");
		
		initActivity();
		
		// Must run before any click can start a send, since runnable and cancelrunnable both
		// dereference handler.
		netDataHandler();
	}
	
	private void initActivity(){
		backView = this.findViewById(R.id.llyt_back_webly);
		backView.setOnClickListener(this);
		chongxie = (TextView)findViewById(R.id.chongxie);
		fasong = (TextView)findViewById(R.id.fasong);
		title = (TextView)findViewById(R.id.title);
		content = (TextView)findViewById(R.id.content);
		
		chongxie.setOnClickListener(this);
		fasong.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.llyt_back_webly:
			this.finish();
			break;
		case R.id.chongxie:
			// chongxie empties both inputs and sends nothing.
			title.setText("");
			content.setText("");
			break;
		case R.id.fasong:
			// The texts are copied into fields first because inputCheck and runnable read titlestr
			// and contentstr, not the views.
			titlestr = title.getText().toString();
			contentstr = content.getText().toString();
			View errorview = inputCheck();
			// inputCheck has already shown its alert; here focus only moves to the first empty
			// field and the send is skipped.
			if(errorview != null){
				errorview.setFocusable(true);
				errorview.requestFocus();
				errorview.setFocusableInTouchMode(true);
				return;
			}
			this.getdata();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Given to the success alert as its confirm action; message 3 makes the handler close the
	 * progress dialog and finish.
	 */
	Runnable cancelrunnable = new Runnable(){
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 3;
            handler.sendMessage(msg);
        }
    };
    
	public void getdata()
    {
        // The dialog opened here is closed by the handler on whichever message arrives next.
        Validate.createProgressDialog(this);
        new Thread(runnable).start();
    }
	
	Runnable runnable=new Runnable(){
        @Override
        public void run() {
            String url = "http://api.example/leader/message_add";
            // a request that throws leaves no earlier, already read answer behind
            result = null;
            try
            {
                // 通过HttpUtils提交留言
                HashMap<String, String> map = new HashMap<String, String>();
                // Example: leader "5", title "Hi" and content "Text" post leaderid=5, title=Hi and
                // content=Text.
                map.put("leaderid", leader+"");
                map.put("title", titlestr+"");
                map.put("content", contentstr+"");
                result = HttpUtils.getStreamByPost(url,map);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Sent even when the request threw; result is then null and the failure alert shows.
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    };
    
    private void netDataHandler() {
    	//显示网络获得的数据
        handler = new Handler()
        {
			@Override
            public void handleMessage(Message msg) {
                // Closed for every message, including message 3 from cancelrunnable.
                Validate.closeProgressDialog();
                try {
                	switch (msg.what){
                	case 3:
                		finish();
                		break;
                	case 1:
                		sendflag = false;
                		if(result!=null){
                            Document doc = XmljxUtils.getDocument(result);
                            // Only the first data element is read, and status must be its direct
                            // child.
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
                                    // Text between the elements is skipped; any parse
                                    // exception ends in the catch below with no alert.
                                    if (!(docnodechildnodes.item(j) instanceof Element)) continue;
                                    childelement = (Element) docnodechildnodes.item(j);
                                    childname = childelement.getNodeName();
                                    if (childname.equals("status"))
                                    {
                                    	// Example: <data><status>1</status></data> sets sendflag;
                                    	// any other text, such as "0", leaves it false and the
                                    	// failure alert shows.
                                    	if("1".equals(childelement.getFirstChild().getNodeValue())){
                                           sendflag = true;
                                           break;}
                                        
                                    }
                                }
                            }
                		}
                            // sendflag is cleared for each answer; no answer at all (result null)
                            // is shown as a failure too.
                            if(sendflag){
                            	AlertKit.showAlertDialog(LddtLyActivity.this,
	   		 		        			Common.Result.progresstitle, Common.Result.lysuccess,
	   		 		        			Common.Result.progress_ok, cancelrunnable);
                            } else{
                            	AlertKit.showAlertDialog(LddtLyActivity.this,
           		 		        			Common.Result.progresstitle, Common.Result.lyfail,
           		 		        			Common.Result.progress_ok, null);
                            }
                		break;
                	}
                }catch(Exception e){
                	e.printStackTrace();
                }
            }
        };
    }

	/**
	 * Title is checked before content, so with both empty only the title alert shows and title is
	 * returned. Whitespace counts as input: "  " has length 2 and passes. It returns null when
	 * both fields have text.
	 */
	private View inputCheck() {
		View errorview = null;
		if(titlestr.length() ==0 ){
			AlertKit.showAlertDialog(this,
	        			Common.Result.progresstitle, Common.Result.lytitle,
	        			Common.Result.progress_ok, null);
			errorview = title;
		}else if(contentstr.length()==0){
			AlertKit.showAlertDialog(this,
        			Common.Result.progresstitle, Common.Result.lycontent,
        			Common.Result.progress_ok, null);
			errorview = content;
		}
		return errorview;
	
	}
}
