/*
 * Shows one department message with its publish time and the reply to it, loaded from the URL
 * passed in the link intent extra. onCreate builds the views and calls getdata, which shows a
 * progress dialog and fetches the link on a worker thread. The handler closes the dialog and pulls
 * the id, title, content, times and reply out of the XML. showView then copies them into the text
 * views.
 */
package com.zaltevel.PocketQin.gov;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.gov.util.XmljxUtils;
import com.zaltevel.PocketQin.utils.StyleSelector;
import com.zaltevel.PocketQin.utils.Validate;
import com.zaltevel.PocketQin.utils.cst.CST_SharePreferName;
import com.ysusoft.expand.HttpUtils;

import java.io.InputStream;

import org.dom4j.Document;
import org.dom4j.Element;

@SuppressLint("JavascriptInterface")
public class GovLyDetailActivity extends Activity implements OnClickListener {
	private String id;
	private String lytitle;
	private String replystr;
	private String lydate;
	private String lycontent;

	private TextView title;
	private TextView content;
	private TextView reply;
	private TextView reply_time;
	private TextView date;
	private InputStream resultstr;
	private View backView = null;
	private String link;
	private String linkid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		StyleSelector.setStyle(this, R.layout.gov_ly_detail);
		initActivity();
	}

	private void initActivity() {

		departmentid = getSharedPreferences(CST_SharePreferName.gov, MODE_PRIVATE)
				.getString("departmentid", "");
		link = getIntent().getStringExtra("link");
		linkid = getIntent().getStringExtra("linkid");
		title = (TextView) findViewById(R.id.title);
		date = (TextView) findViewById(R.id.date);
		content = (TextView) findViewById(R.id.content);
		reply = (TextView) findViewById(R.id.reply);
		reply_time = (TextView) findViewById(R.id.reply_time);
		backView = findViewById(R.id.llyt_back_webly);
		backView.setOnClickListener(this);
		getdata();

	}

	private String departmentid;

	/**
	 * Sends message 1 even when the request throws, so the progress dialog is always closed.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			String url = link;
			try {
				resultstr = HttpUtils.getStreamByGet(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	};
	/**
	 * Runs on the UI thread, since it is created there. Each lookup such as //title matches the
	 * first element of that name anywhere in the reply. A missing element makes getText throw; the
	 * catch then skips both showView calls, and the views stay as laid out.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Validate.closeProgressDialog();
			try {
				switch (msg.what) {
				case 1:
					if (resultstr != null) {
						Document doc = XmljxUtils.parse(XmljxUtils
								.getDocument(resultstr));
						Element root = doc.getRootElement();
						Element idelement = (Element) root
								.selectSingleNode("//id");
						Element titleelement = (Element) root
								.selectSingleNode("//title");
						Element contentelement = (Element) root
								.selectSingleNode("//content");
						Element pub_timeelement = (Element) root
								.selectSingleNode("//pub_time");
						Element replyelement = (Element) root
								.selectSingleNode("//reply");
						Element reply_timeelement = (Element) root
								.selectSingleNode("//reply_time");

						id = idelement.getText();
						lytitle = titleelement.getText();
						replystr = replyelement.getText();
						lydate = pub_timeelement.getText();
						lycontent = contentelement.getText();
						reply_timestr = reply_timeelement.getText();
						showView();
					}
					// Also runs when no stream arrived; the text fields are then still null and
					// the views are set to empty text.
					showView();
					break;

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		};
	};

	private String reply_timestr;

	public void getdata() {
		Validate.createProgressDialog(this);
		new Thread(runnable).start();
	}

	/**
	 * Copies the parsed strings into the views, so it must run on the UI thread.
	 */
	public void showView() {
		title.setText(lytitle);
		date.setText(lydate);
		content.setText(lycontent);
		reply.setText(replystr);
		reply_time.setText(reply_timestr);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.llyt_back_webly:

			this.finish();
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;

		}
	}

}
