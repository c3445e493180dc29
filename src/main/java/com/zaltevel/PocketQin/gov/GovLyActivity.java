/*
 * Lets the user write a message, with a title and content, to the department whose id is stored in
 * the gov preferences. Pressing send checks that both fields are filled, shows a progress dialog
 * and posts the form on a worker thread. The reply reaches the handler built by netDataHandler as
 * message 1. The handler closes the dialog on every message, reads the status from the reply and
 * shows a success or failure alert. Confirming success runs cancelrunnable, whose message 3 opens
 * the message list and closes this screen.
 */
package com.zaltevel.PocketQin.gov;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.gov.util.Common.Result;
import com.zaltevel.PocketQin.gov.util.XmljxUtils;
import com.zaltevel.PocketQin.utils.StyleSelector;
import com.zaltevel.PocketQin.utils.Validate;
import com.zaltevel.PocketQin.utils.cst.CST_SharePreferName;
import com.ysusoft.expand.AlertKit;
import com.ysusoft.expand.HttpUtils;

import java.io.InputStream;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressLint("JavascriptInterface")
public class GovLyActivity extends Activity implements OnClickListener {
	private View backView = null;
	private TextView fasong;
	private TextView chongxie;
	private String departmentid;
	private TextView title;
	private TextView content;

	private InputStream result;
	private String titlestr;
	private String contentstr;
	/**
	 * True only when the latest reply contained a status of 1.
	 */
	private boolean sendflag = false;
	/**
	 * Assigned in netDataHandler during onCreate; the runnables send to it, so it must exist
	 * before the send button can be pressed.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		StyleSelector.setStyle(this, R.layout.gov_ly);
		departmentid = getSharedPreferences(CST_SharePreferName.gov, MODE_PRIVATE)
				.getString("departmentid", "");
		initActivity();
		netDataHandler();
	}

	private void initActivity() {
		backView = findViewById(R.id.llyt_back_webly);
		backView.setOnClickListener(this);
		chongxie = (TextView) findViewById(R.id.chongxie);
		fasong = (TextView) findViewById(R.id.fasong);
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content);
		chongxie.setOnClickListener(this);
		fasong.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.llyt_back_webly:
			this.finish();
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.chongxie:
			title.setText("");
			content.setText("");
			break;
		case R.id.fasong:
			// The texts are copied into fields because inputCheck and the worker thread read them
			// from there.
			titlestr = title.getText().toString();
			contentstr = content.getText().toString();
			// Returns the first empty field, title before content, or null when both are filled.
			View errorview = inputCheck();

			if (errorview != null) { // 如果有一个错误，取得焦点
				errorview.setFocusable(true);
				errorview.requestFocus();
				errorview.setFocusableInTouchMode(true);
				break;
			}
			getdata();
			break;
		}

	}

	public void getdata() {
		Validate.createProgressDialog(this);
		new Thread(runnable).start();
	}

	Runnable cancelrunnable = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 3;
			handler.sendMessage(msg);
		}
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			String url = "http://portal.example/department/message_add";
			// a request that throws leaves no earlier, already read answer behind
			result = null;
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("departmentid", departmentid + "");
				params.put("title", titlestr + "");
				params.put("content", contentstr + "");
				result = HttpUtils.getStreamByPost(url, params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	};

	private void netDataHandler() {
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// Closing the dialog here pairs with createProgressDialog in getdata; message 3
				// passes through it too.
				Validate.closeProgressDialog();
				try {
					switch (msg.what) {
					case 1:
						// Reset for each reply so that an earlier success cannot carry over.
						sendflag = false;
						if (result != null) {
							NodeList docnodelist = XmljxUtils.getDocument(
									result).getElementsByTagName("data");
							if (docnodelist != null && docnodelist.getLength()>0) {
								// Example: <data><status>1</status></data> sets sendflag.
								// Non-element children such as whitespace text are skipped, and
								// only the first data element is read.
								NodeList docnodechildnodes = docnodelist.item(0).getChildNodes();
								for (int j = 0; j < docnodechildnodes
										.getLength(); j++) {
									if (!(docnodechildnodes.item(j) instanceof Element)) continue;
									Element childelement = (Element) docnodechildnodes
											.item(j);
									if (childelement.getNodeName().equals(
											"status")
											&& "1".equals(childelement
													.getFirstChild()
													.getNodeValue())) {
										sendflag = true;
										break;
									}
								}
							}
						}
						// no answer at all (result null) is shown as a failure too
						if (sendflag) {
							// cancelrunnable goes only to the success alert; when it runs it sends
							// message 3.
							AlertKit.showAlertDialog(GovLyActivity.this,
									Result.progresstitle, Result.lysuccess,
									Result.progress_ok, cancelrunnable);
						} else {
							AlertKit.showAlertDialog(GovLyActivity.this,
									Result.progresstitle,
									Result.lyfail, Result.progress_ok,
									null);
						}
						break;
					case 3:
						Intent mIntent = new Intent(GovLyActivity.this,
								GovLyListActivity.class);
						// FLAG_ACTIVITY_CLEAR_TOP reuses a GovLyListActivity already in the back
						// stack and closes the activities above it, instead of stacking a new one.
						mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mIntent);
						finish();
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);

						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			};
		};

	}

	/**
	 * Shows one alert for the first empty field and returns that field so the caller can focus it.
	 */
	private View inputCheck() {
		View view = null;
		if (titlestr.length() == 0) {
			AlertKit.showAlertDialog(this, Result.progresstitle,
					Result.lytitle, Result.progress_ok, null);
			view = title;
		} else if (contentstr.length() == 0) {
			AlertKit.showAlertDialog(this, Result.progresstitle, Result.lycontent,
					Result.progress_ok, null);
			view = content;
		}

		return view;
	}

}
