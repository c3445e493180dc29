/*
 * Lists departments in a grid. A worker thread fetches the department list as a stream into
 * result. handler then parses its item elements into parallel id, name and image arrays for
 * GridImageItemAdapter. A tap reads the id back from the row's ItemId view, saves it under
 * gov/departmentid and opens GovListDetailActivity.
 */
package com.zaltevel.PocketQin.gov;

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
import com.zaltevel.PocketQin.utils.Methods;
import com.zaltevel.PocketQin.utils.SharePreferenceUtil;
import com.zaltevel.PocketQin.utils.StyleSelector;
import com.zaltevel.PocketQin.utils.Validate;
import com.zaltevel.PocketQin.utils.cst.CST_SharePreferName;
import com.zaltevel.PocketQin.utils.cst.CST_url;
import com.ysusoft.expand.HttpUtils;

import java.io.InputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 政务 (主界面第三个 Tab)：职能部门列表，选中的部门记为 gov/departmentid 后打开部门页
 */
public class GovListActivity extends Activity {
	private GridView govgrid;
	/**
	 * Written by the worker thread and read by handler only after the message that thread sends.
	 */
	private InputStream result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StyleSelector.setStyle(this, R.layout.gov_list);
		Methods.findHeadLeftView(this, View.GONE);
		Methods.findHeadTitle(this, R.string.gov_title);
		govgrid = (GridView) findViewById(R.id.govgrid);
		govgrid.setOnItemClickListener(OnItemClick);
		Validate.createProgressDialog(this);
		new Thread(runnable).start();
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			result = HttpUtils.getStreamByGet(CST_url.department_Lists);
			// Sent even when the stream is null, so the handler always closes the progress dialog.
			handler.sendEmptyMessage(1);
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Validate.closeProgressDialog();
			// A failed download leaves the grid empty with no message.
			if (result == null) {
				return;
			}
			try {
				NodeList items = XmljxUtils.getDocument(result).getElementsByTagName("item");
				// The three arrays share one index per item, in document order.
				String[] ids = new String[items.getLength()];
				String[] names = new String[ids.length];
				String[] images = new String[ids.length];
				for (int i = 0; i < ids.length; i++) {
					Element item = (Element) items.item(i);
					ids[i] = text(item, "id");
					names[i] = text(item, "name");
					images[i] = text(item, "image");
				}
				govgrid.setAdapter(new GridImageItemAdapter(names, images, ids, GovListActivity.this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Returns the first element with the tag anywhere under item, or null when the item lacks it.
	 * Because the whole subtree is searched, a nested tag with the same name can match.
	 */
	private static String text(Element item, String tag) {
		NodeList list = item.getElementsByTagName(tag);
		return list.getLength() == 0 ? null : list.item(0).getTextContent();
	}

	AdapterView.OnItemClickListener OnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
			// The id comes from the clicked row's ItemId view rather than from position, so it
			// matches what the adapter put in that row.
			TextView id = (TextView) view.findViewById(R.id.ItemId);
			new SharePreferenceUtil(GovListActivity.this).setPreferences(CST_SharePreferName.gov,
					"departmentid", id.getText().toString());
			startActivity(new Intent(GovListActivity.this, GovListDetailActivity.class));
		}
	};
}
