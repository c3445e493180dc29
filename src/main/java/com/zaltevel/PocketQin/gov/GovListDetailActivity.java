/*
 * Shows one department's profile page: its name, picture, introduction and up and down vote
 * counts, plus a pager of that department's news and buttons to vote or to open the message list.
 * The department id comes from the gov preferences. Every request uses it, and so does the news
 * channel URL built in onCreate. Each network call runs on its own thread, stores its stream in a
 * field and posts a message to the handler. The message's what code (1 profile, 2 own vote state,
 * 3 vote result) tells the handler, on the UI thread, which field to parse. hasVoted and
 * IsgoodFlag link the vote buttons, the vote-state reply and the vote request.
 */
package com.zaltevel.PocketQin.gov;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.gov.adapter.AsyncBitmapLoader;
import com.zaltevel.PocketQin.gov.adapter.NewsPageAdapter;
import com.zaltevel.PocketQin.gov.util.XmljxUtils;
import com.zaltevel.PocketQin.news.bean.NewsItem;
import com.zaltevel.PocketQin.utils.AnimCommon;
import com.zaltevel.PocketQin.utils.Methods;
import com.zaltevel.PocketQin.utils.SharePreferenceUtil;
import com.zaltevel.PocketQin.utils.StyleSelector;
import com.zaltevel.PocketQin.utils.cst.CST;
import com.zaltevel.PocketQin.utils.cst.CST_SharePreferName;
import com.ysusoft.expand.AlertKit;
import com.ysusoft.expand.HttpUtils;

import java.io.InputStream;

import org.dom4j.Document;
import org.dom4j.Element;

public class GovListDetailActivity extends FragmentActivity implements
		OnClickListener {

	private static final String fTag = "GovListActivity";

	private NewsPageAdapter mAdapter;
	private View mUpdateView;
	private NewsItem mNewsItem;
	private ViewPager mViewPager;
	private View backView = null;

	private String[] channelNames = { "政务" };

	/**
	 * Single-entry arrays handed to NewsPageAdapter as parallel lists; onCreate extends the URL
	 * and id of entry 0 with the department id before the adapter is built, and topicCount holds
	 * one zero per channel.
	 */
	private String[] channelUrls = { "http://portal.example/department/news" };
	private int[] ids = { 200 };
	private int[] topicCount = new int[channelNames.length];

	private ImageView dianzan;
	private ImageView bishi;
	private ImageView liuyan;
	private TextView dianzanstr;
	private TextView bishistr;
	private String departmentid;
	private TextView title;
	private TextView introduce;
	private ImageView beijing;
	private String imageDownloadUrl;
	private AsyncBitmapLoader asyncBitmapLoader;
	private InputStream result;
	private InputStream isgoodResult;
	private InputStream goodResult;
	private String isgood;
	/**
	 * Value of the good parameter sent by runnablegood: 1 for an up vote, -1 for a down vote.
	 * onClick sets it just before postgood, and the worker thread reads it.
	 */
	private int IsgoodFlag = 1;

	/**
	 * Blocks a second vote. The vote-state reply sets it when the server reports 1 or -1, and a
	 * vote button sets it locally as soon as it is pressed.
	 */
	private boolean hasVoted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		StyleSelector.setStyle(this, R.layout.gov_list_detail);
		backView = findViewById(R.id.llyt_back_webly);
		backView.setOnClickListener(this);
		dianzan = (ImageView) findViewById(R.id.dianzan);
		bishi = (ImageView) findViewById(R.id.bishi);
		liuyan = (ImageView) findViewById(R.id.liuyan);
		dianzan.setOnClickListener(this);
		bishi.setOnClickListener(this);
		liuyan.setOnClickListener(this);

		dianzanstr = (TextView) findViewById(R.id.dianzanstr);
		bishistr = (TextView) findViewById(R.id.bishistr);
		departmentid = getSharedPreferences(CST_SharePreferName.gov, MODE_PRIVATE)
				.getString("departmentid", "");
		title = (TextView) findViewById(R.id.title);
		beijing = (ImageView) findViewById(R.id.beijing);
		introduce = (TextView) findViewById(R.id.introduce);
		asyncBitmapLoader = new AsyncBitmapLoader();
		// Both requests start here and need only departmentid, so they do not wait for the channel
		// URL built below.
		getdata();
		getdianzandata();

		mViewPager = (ViewPager) findViewById(R.id.pager);
		// 预加载显示在屏幕的fragment
		mViewPager.setOffscreenPageLimit(8);
		// Example: departmentid "5" gives .../department/news/departmentid/5/p/ and ids[0] 205.
		// Integer.valueOf needs a numeric id; the empty default makes it throw a
		// NumberFormatException.
		channelUrls[0] = channelUrls[0] + "/departmentid/" + departmentid
				+ "/p/";
		ids[0] = ids[0] + Integer.valueOf(departmentid);

		// The adapter receives mOnClickListener, so taps on news items come back to this activity.
		mAdapter = new NewsPageAdapter(getSupportFragmentManager(),
				channelNames, channelUrls, ids, topicCount,
				mOnClickListener);
		mViewPager.setAdapter(mAdapter);
	}

	/**
	 * Opens a news page in GovWebActivity, appending the reader settings to the URL as path
	 * segments.
	 */
	public void toWebViewNews(String strTitle, String strUrl) {
		Intent mIntent = new Intent(GovListDetailActivity.this, GovWebActivity.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		SharePreferenceUtil sharePreferenceUtil = new SharePreferenceUtil(
				GovListDetailActivity.this);
		SharedPreferences sp = sharePreferenceUtil
				.getPreferences(CST_SharePreferName.NAME_SETTING);
		// Example: night style on, font size "2" and Methods.isShowNewsPic true give strUrl +
		// "/d/1/f/2/pic/0". The pic flag is 0 when pictures are shown, and the font size defaults
		// to "0" when unset.
		mIntent.putExtra(
				CST.STR_URL,
				strUrl
						+ "/d/"
						+ (sp.getBoolean(CST_SharePreferName.NIGHT_STYLE,
								false) ? "1" : "0") + "/f/"
						+ sp.getString(CST_SharePreferName.FRONT_SIZE, "0")
						+ "/pic/" + (Methods.isShowNewsPic ? "0" : "1"));
		mIntent.putExtra(CST.STR_TITLE, strTitle);
		startActivity(mIntent);
		AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * Handles taps on items of the news pages; both tracking fields are cleared first so they
	 * refer only to the latest tap.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mUpdateView = null;
			mNewsItem = null;
			switch (v.getId()) {
			case R.id.news_item_mainLt:
				Log.e(fTag, "Govnewlist");
				String link = (String) v.getTag(R.id.new_item_link_tag);
				String title = (String) v.getTag(R.id.new_item_title_tag);
				mUpdateView = v;
				if (TextUtils.isEmpty(link)) {
					Toast.makeText(getApplicationContext(), "item没有连接",
							Toast.LENGTH_SHORT).show();
				} else {
					// The link tag holds only the item id, which is appended to the content URL.
					link = "http://content.example/news/content/id/" + link;
					mNewsItem = (NewsItem) v.getTag(R.id.new_item_obj);
					toWebViewNews(title, link);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Fetches the department profile. If the request throws, result keeps its earlier value, and
	 * the message is sent in every case so the handler always runs.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			String url = "http://portal.example/department/show?id="
					+ departmentid;
			try {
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
	 * Asks whether this device, identified by getimei(), has already voted for the department; the
	 * handler treats the reply as message 2.
	 */
	Runnable runnabledianzan = new Runnable() {
		@Override
		public void run() {
			String url = "http://portal.example/department/isgood?departmentid="
					+ departmentid + "&unique=" + getimei();
			try {
				isgoodResult = HttpUtils.getStreamByGet(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}
	};
	/**
	 * Created as a field on the UI thread, so handleMessage runs there and may touch views. A
	 * missing element throws a NullPointerException, which the outer catch swallows, leaving the
	 * remaining views of that case unchanged.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					if (result != null) {
						Document doc = XmljxUtils
								.parse(XmljxUtils.getDocument(result));
						Element root = doc.getRootElement();
						Element nameelement = (Element) root
								.selectSingleNode("//name");
						Element introduceelement = (Element) root
								.selectSingleNode("//introduce");
						Element pictureelement = (Element) root
								.selectSingleNode("//picture");
						Element goodelement = (Element) root
								.selectSingleNode("//good");
						Element badelement = (Element) root
								.selectSingleNode("//bad");
						title.setText(nameelement.getText());
						dianzanstr.setText(goodelement.getText());
						bishistr.setText(badelement.getText());
						// The leading spaces indent the first line of the introduction.
						introduce.setText("       "
								+ introduceelement.getText());
						imageDownloadUrl = pictureelement.getText();

						// A non-null return is shown at once. Otherwise the default icon is shown,
						// and the callback later sets whatever bitmap it is handed.
						Bitmap bitmap = asyncBitmapLoader.loadBitmap(beijing,
								imageDownloadUrl,
								new AsyncBitmapLoader.ImageCallBack() {
									@Override
									public void imageLoad(
											ImageView parentImageView,
											Bitmap bitmap) {
										parentImageView.setImageBitmap(bitmap);

									}
								});
						if (bitmap != null) {
							beijing.setImageBitmap(bitmap);
						} else {
							beijing.setImageResource(R.drawable.icon_main_qin);
						}
					}
					break;
				case 2:
					if (isgoodResult != null) {
						Document doc = XmljxUtils.parse(XmljxUtils
								.getDocument(isgoodResult));
						Element root = doc.getRootElement();
						Element item = (Element) root.selectSingleNode("//isgood");
						if (item != null) {
							isgood = item.getText();
							// hasVoted is set first and cleared only when the value is neither 1
							// nor -1; with no isgood element it keeps its earlier value.
							hasVoted=true;
							if (isgood.equals("1")) {
								dianzan.setImageResource(R.drawable.ic_vote_checked);
							} else if (isgood.equals("-1")) {
								bishi.setImageResource(R.drawable.ic_vote_down_checked);
							}
							else{
								hasVoted=false;
							}
						}	
					}
					break;
				case 3:
					if (goodResult != null) {
						Document doc = XmljxUtils.parse(XmljxUtils
								.getDocument(goodResult));
						Element root = doc.getRootElement();
						Element item = (Element) root
								.selectSingleNode("//status");
						// Only the presence of status is checked, not its value; the reply's good
						// and bad counts then replace the displayed ones.
						if (item != null) {
							Element gooditem = (Element) root
									.selectSingleNode("//good");
							Element baditem = (Element) root
									.selectSingleNode("//bad");
							dianzanstr.setText(gooditem.getText());
							bishistr.setText(baditem.getText());
						}
					}
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public void getdata() {
		new Thread(runnable).start();
	}

	/**
	 * Sends the vote; IsgoodFlag is read when the thread runs, after onClick has set it.
	 */
	Runnable runnablegood = new Runnable() {
		@Override
		public void run() {
			String url = "http://portal.example/department/good?departmentid="
					+ departmentid + "&unique=" + getimei() + "&good="+IsgoodFlag;
			try {
				goodResult = HttpUtils.getStreamByGet(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.what = 3;
			handler.sendMessage(msg);
		}
	};

	public void getdianzandata() {
		new Thread(runnabledianzan).start();
	}

	/**
	 * Returns TelephonyManager's device id, which the vote requests send as the unique parameter;
	 * reading it needs the phone-state permission.
	 */
	public String getimei() {
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return TelephonyMgr.getDeviceId();
	}

	/**
	 * Releases the adapter and drops the pager and listener references before the activity is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		if (mAdapter != null) {
			mAdapter.destory();
			mAdapter = null;
		}
		if (mViewPager != null) {
			mViewPager.destroyDrawingCache();
			mViewPager = null;
		}
		mOnClickListener = null;
		super.onDestroy();
		int id = android.os.Process.myPid();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dianzan:
			// The flag and icon change before the request is sent. A failed request still leaves
			// the button marked, and further votes stay blocked until the activity is created
			// again.
			if(hasVoted){
				AlertKit.showAlertDialog(GovListDetailActivity.this, "温馨提示", "您已评论，无需再次操作！");
				break;
			}
			hasVoted=true;
			IsgoodFlag=1;
			dianzan.setImageResource(R.drawable.ic_vote_checked);
			postgood();
			break;
		case R.id.bishi:
			if(hasVoted){
				AlertKit.showAlertDialog(GovListDetailActivity.this, "温馨提示", "您已评论，无需再次操作！");
				break;
			}
			hasVoted=true;
			IsgoodFlag=-1;
			bishi.setImageResource(R.drawable.ic_vote_down_checked);
			postgood();
			break;
		case R.id.liuyan:
			Intent mIntent = new Intent(GovListDetailActivity.this,
					GovLyListActivity.class);
			startActivity(mIntent);
			break;
		case R.id.llyt_back_webly:
			finish();

			break;
		}
	}

	public void postgood() {
		new Thread(runnablegood).start();
	}

}
