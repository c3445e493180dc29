/*
 * Shows one web page inside the app, adapting its toolbar to the page, and lets the user post a
 * comment on news pages. The launching intent supplies the URL, title, image and entry flags;
 * onCreate reads them and then builds the handler, the views and the WebView in that order before
 * loading the URL. After every page finishes, the WebView client re-reads the news id from the URL
 * and shows or hides the reply, share and navigation buttons. A comment is typed in a dialog and
 * sent by a background thread, which reports back through the main-thread handler and the shared
 * replyResult field.
 */
package com.zaltevel.PocketQin.gov;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.ZoomImageActivity;
import com.zaltevel.PocketQin.conveniency.YellowPageActivity;
import com.zaltevel.PocketQin.model.ReplyBean;
import com.zaltevel.PocketQin.utils.Log;
import com.zaltevel.PocketQin.utils.Methods;
import com.zaltevel.PocketQin.utils.ModelDialog;
import com.zaltevel.PocketQin.utils.NetworkManager;
import com.zaltevel.PocketQin.utils.SharePreferenceUtil;
import com.zaltevel.PocketQin.utils.StyleSelector;
import com.zaltevel.PocketQin.utils.Validate;
import com.zaltevel.PocketQin.utils.cst.CST;
import com.zaltevel.PocketQin.utils.cst.CST_SharePreferName;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.media.UMImage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own click listener for every toolbar button, and its inner classes reach
 * back into its fields for views, flags and the current news id.
 */
@SuppressLint("JavascriptInterface")
public class GovWebActivity extends Activity implements OnClickListener {
	/**
	 * The web back, home and close buttons are shown only when opened from the yellow pages, and
	 * setGreyIcon greys them on the start page.
	 */
	private LinearLayout ltWebBack;
	private LinearLayout ltHome;
	private LinearLayout ltRight;
	private LinearLayout ltClose;
	private ImageView imgWebBg;

	/**
	 * Form parameter names sent with a comment: the news id and the comment text.
	 */
	private static final String AID = "id";
	private static final String REPLY_CONTENT = "content";
	private static final String COMMENT_PAGE = "content";

	private Handler handler;

	private WebView wView;
	private ProgressBar progressBar = null;
	private WebSettings settings;
	private String strAid = null;
	private String strUrl = null;
	private String strTitle = null;
	private String imgUrl = null;
	private View backView = null;
	private View shareView = null;
	private View replyView = null;

	/**
	 * Written by ReplyThread and read by the handler on doFail; an empty value there selects the
	 * generic error message.
	 */
	private String replyResult;
	private ReplyThread rTask;

	/**
	 * Entry flags from the intent: yellow pages and QR make back simply finish, and council hides
	 * reply and share on every page.
	 */
	private boolean isFromYp = false;
	private boolean isFromQR = false;
	private boolean isCouncil = false;

	private String departmentid;
	private String replyContent;
	/**
	 * Set in onPageFinished for thread pages, so a successful comment reloads the page instead of
	 * showing the wait-for-review toast.
	 */
	private boolean isCommentPage = false;
	private boolean isFromOther = false;

	/**
	 * Social SDK service, used here only to pass SSO login results back in onActivityResult.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("启动分享---------", "----------++++");
		super.onCreate(savedInstanceState);
		StyleSelector.setStyle(this, R.layout.activity_web);

		SharedPreferences sPre = getSharedPreferences(CST_SharePreferName.gov,
				MODE_PRIVATE);
		// Defaults to an empty string when the gov preferences have no department id yet.
		departmentid = sPre.getString("departmentid", "");

		strUrl = getIntent().getStringExtra(CST.STR_URL);
		Log.e("webView", strUrl + "    :    " + getNewsAID(strUrl));
		try {
			strTitle = getIntent().getStringExtra(CST.STR_TITLE);
			imgUrl = getIntent().getStringExtra("image");
			strAid = getNewsAID(strUrl);
			isFromYp = getIntent().getBooleanExtra(CST.FROM_YP, false);
			isFromQR = getIntent().getBooleanExtra(CST.FROM_QR, false);
			isCouncil = getIntent().getBooleanExtra(CST.IS_COUNCIL, false);
		} catch (Exception e) {
		}
		// Every extra is read before initActivity because initView decides button visibility from
		// these flags and from strAid.
		initActivity();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The handler comes first so a reply can post to it, views before the WebView because the
	 * client callbacks touch them, and loading comes last.
	 */
	private void initActivity() {
		webHandler();
		initView();
		initWebView();
		wView.loadUrl(strUrl);
	}

	private void initView() {
		imgWebBg = (ImageView) findViewById(R.id.img_webView_bg);
		// 主页
		ltHome = (LinearLayout) findViewById(R.id.llyt_home_web);
		ltHome.setOnClickListener(this);
		// 网页回退
		ltWebBack = (LinearLayout) findViewById(R.id.llyt_web_back_web);
		ltWebBack.setOnClickListener(this);

		ltRight = (LinearLayout) findViewById(R.id.llyt_right_web);

		ltClose = (LinearLayout) findViewById(R.id.llyt_close_web);
		ltClose.setOnClickListener(this);

		wView = (WebView) findViewById(R.id.wView);
		progressBar = (ProgressBar) findViewById(R.id.wViewProgressBar);
		backView = findViewById(R.id.llyt_back_web);
		backView.setOnClickListener(this);
		shareView = findViewById(R.id.llyt_share_web);
		shareView.setOnClickListener(this);
		replyView = findViewById(R.id.llyt_reply_web);
		replyView.setOnClickListener(this);

		// Yellow pages entry swaps the reply and back buttons for in-page navigation (web back,
		// home) plus a close button.
		if (isFromYp) {
			replyView.setVisibility(View.GONE);

			ltRight.setVisibility(View.GONE);
			ltClose.setVisibility(View.VISIBLE);
			backView.setVisibility(View.GONE);
			ltWebBack.setVisibility(View.VISIBLE);
			ltHome.setVisibility(View.VISIBLE);
		}
		// 非新闻内容页就隐藏评论按钮
		if ("".equals(strAid)) {
			replyView.setVisibility(View.GONE);
		}
		// 政协页面隐藏留言和分享
		if (isCouncil) {
			replyView.setVisibility(View.GONE);
			shareView.setVisibility(View.GONE);
		}
	}

	private void initWebView() {
		// Clearing the history makes entry 0 the first page of this visit, which the home button
		// depends on.
		wView.clearCache(true);
		wView.clearHistory();
		progressBar.setVisibility(View.VISIBLE);
		settings = wView.getSettings();
		/**
		 * 禁止网络图片加载
		 */
		settings.setBlockNetworkImage(true);
		/**
		 * 通用设置
		 */
		settings.setJavaScriptEnabled(true); // 支持javascript
		settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		settings.setUseWideViewPort(true); // 高宽度适配屏幕
		// 辅助设置
		settings.setSupportZoom(true); // 支持缩放
		settings.setAllowFileAccess(true);
		settings.setAppCacheEnabled(true); // 开启缓存
		settings.setDefaultTextEncodingName("UTF-8"); // 设置编码。
		settings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持js使用窗口打开
		wView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色为透明

		// Called after the settings are in place, so the client's onPageFinished can later unblock
		// images through the same settings object.
		wView.setWebViewClient(new webViewClient());

		// As WebActivity: only from 4.2 on does a page reach just the bridge's annotated methods.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			wView.addJavascriptInterface(new JavascriptInterface(this),
					"imagelistner");
		}

		wView.setWebChromeClient(new WebChromeClient() {
			public void onShowCustomView(View view,
					android.webkit.WebChromeClient.CustomViewCallback callback) {
				super.onShowCustomView(view, callback);
				view.draw(new Canvas());
			};

			// Progress 100 hides the bar; any lower value shows it again, so a later navigation
			// after a finished page brings the bar back.
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setProgress(newProgress);
					progressBar.postInvalidate();
					if (progressBar.getVisibility() == View.GONE) {
						progressBar.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.llyt_back_web:
			backActivity();
			break;
		// 主页 来自黄页时才显示
		case R.id.llyt_home_web:
			// straight to the first page: goBack only starts going back, so a loop on canGoBack never ends
			if (wView.canGoBack()) {
				// goBackOrForward takes a relative step: at history index 3 it steps -3 to entry
				// 0, the first page loaded.
				wView.goBackOrForward(-wView.copyBackForwardList().getCurrentIndex());
			}
			break;
		// 返回 来自黄页时才显示
		case R.id.llyt_web_back_web:
			goBackWebView();
			break;
		// 点击留言按钮 弹出留言框
		case R.id.llyt_reply_web:
			publishDialog();
			break;
		// 分享
		case R.id.llyt_share_web:
			if (strTitle != null) {
				StartShareApp(this, "分享到", "掌上秦皇岛",
						"我使用“掌上秦皇岛”手机客户端扫描条形码/二维码，扫描准确、快速。 http://pocket.example/download/");
			} else {
				StartShareApp(this, "分享到", "掌上秦皇岛",
						"我使用“掌上秦皇岛”手机客户端扫描条形码/二维码，扫描准确、快速。 http://pocket.example/download/");
			}
			break;
		// 关闭
		case R.id.llyt_close_web:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The SDK keys its SSO handler by request code; results for any other request find no
		// handler and are ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@SuppressWarnings("unused")
	private void addWXPlatform() {
		String appID = "YOUR_WECHAT_APP_ID";
		String contentUrl = strUrl;
		Log.v("分享到微信的url", contentUrl);
		UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(this,
				appID, contentUrl);
		wxHandler.setWXTitle(strTitle);

		// 支持微信朋友圈
		UMImage img = new UMImage(this, imgUrl);
		UMWXHandler circleHandler = mController.getConfig()
				.supportWXCirclePlatform(this, appID, contentUrl);
		circleHandler.setCircleTitle(strTitle);
	}

	private void goBackWebView() {
		if (wView.canGoBack()) {
			wView.goBack();
		}
	}

	/**
	 * Steps back through web history first; only on the first page does back leave the activity,
	 * blanking the WebView before going.
	 */
	void backActivity() {
		if (wView.canGoBack()) {
			wView.goBack();
		} else {
			wView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			// Normal entry returns to GovListDetailActivity; CLEAR_TOP reuses an existing instance
			// and drops activities stacked above it.
			if (!isFromYp && !isFromQR) {
				Intent mIntent = new Intent(GovWebActivity.this,
						GovListDetailActivity.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
				finish();
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			} else {
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		backActivity();
	}

	/**
	 * Static helper: wraps a plain-text ACTION_SEND in a chooser titled szChooserTitle so the user
	 * picks the target app.
	 */
	public static void StartShareApp(Context _context, String szChooserTitle,
			String title, String msg) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		_context.startActivity(Intent.createChooser(intent, szChooserTitle));
	}

	private void zoomImage(String imgUrl) {
		final Dialog mDialog = new ModelDialog(this, R.layout.dialog_zoom_image,
				R.style.Theme_dialog, true);

		ImageView zoomImg = (ImageView) mDialog.findViewById(R.id.web_zoom_image);
		try {
			zoomImg.setImageDrawable(loadImageFromUrl(imgUrl));
		} catch (IOException e) {
		}
		mDialog.show();
	}

	/**
	 * Reads the URL's content as a stream on the calling thread and decodes it into a Drawable
	 * named "src".
	 */
	public static Drawable loadImageFromUrl(String url) throws IOException {

		URL imageUrl = new URL(url);
		return Drawable.createFromStream(
				(InputStream) imageUrl.getContent(), "src");

	}

	/**
	 * Asks before leaving the page; on OK the URL goes to ACTION_VIEW so another app handles the
	 * download.
	 */
	private void downloadDialog(final String url) {
		final Dialog mDialog = new ModelDialog(this, R.layout.dialog_model,
				R.style.Theme_dialog, true);

		Button btn_ok = (Button) mDialog.findViewById(R.id.btn_ok_dialogModel);
		Button btn_cancel = (Button) mDialog
				.findViewById(R.id.btn_cancel_dialogModel);
		TextView tvContent = (TextView) mDialog
				.findViewById(R.id.tv_content_dialogModel);

		tvContent.setText(getResources().getString(R.string.isDownLoadFile));
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog.show();
	}

	private void publishDialog() {
		final Dialog mDialog = new ModelDialog(this, R.layout.dialog_reply,
				R.style.Theme_dialog, true);

		LinearLayout btn_ok = (LinearLayout) mDialog
				.findViewById(R.id.btn_dialog_publish_ok); // 评论
		final EditText etReply = (EditText) mDialog.findViewById(R.id.et_dialogReply);

		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed first, so input of only spaces counts as empty.
				replyContent = etReply.getText().toString().trim();
				Log.e("dialog", replyContent);
				// Rejects empty text, the hint text itself, or anything under two characters: a
				// one-character reply shows the publishnull message.
				if (replyContent == null || "".equals(replyContent)
						|| "在这里评论".equals(replyContent)
						|| replyContent.length() < 2) {
					Validate.Toast(
							GovWebActivity.this,
							getResources().getString(R.string.publishnull));
				} else {
					// The dialog is dismissed before sending, and the text stays in replyContent
					// for ReplyThread to read.
					mDialog.dismiss();
					startReply();
				}
			}
		});

		LinearLayout btn_cancel = (LinearLayout) mDialog
				.findViewById(R.id.btn_dialog_publish_close);
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog.show();
	}

	private void startReply() {
		// Reset so a failure with no server message falls back to the generic webPublishError
		// text.
		replyResult = "";
		if (NetworkManager.isOnLine(this)) {
			Message msg = new Message();
			// Shows the progress dialog through the handler before the thread starts, so it is up
			// before any result arrives.
			msg.what = R.id.doGetting; // 获取数据中
			handler.sendMessage(msg);

			rTask = new ReplyThread();
			rTask.running = true;
			rTask.start();

		} else {
			Validate.Toast(this, "No networking!");
		}
	}

	private void webHandler() {
		// Created on the main thread in onCreate, so messages from ReplyThread are handled on the
		// UI thread where views and dialogs can be touched.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case R.id.doGetting:
					Validate.createProgressDialog(GovWebActivity.this);
					break;
				case R.id.doSuccess:
					Validate.closeProgressDialog();

					SharePreferenceUtil helper = new SharePreferenceUtil(
							GovWebActivity.this);
					helper.getPreferences(CST_SharePreferName.NAME_SETTING);

					 // Thread pages list comments, so reloading shows the new one; other news
					 // pages only say the comment awaits checking.
					 if (isCommentPage) {
						 wView.reload();
					 } else {
						 Toast.makeText(
						 GovWebActivity.this,
						 getResources().getString(
						 R.string.waitforcheck), 5)
						 .show();
					 }
					break;

				case R.id.doFail:
					Validate.closeProgressDialog();
					// A null or unparsable reply leaves replyResult empty and shows the generic
					// error; a server message is shown as is.
					if ("".equals(replyResult)) {
						Validate.Toast(
								GovWebActivity.this,
								getResources().getString(
										R.string.webPublishError));
					} else {
						Validate.Toast(GovWebActivity.this, replyResult);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Sends one comment, then exits: running is cleared at the top of the loop, so the body runs
	 * once per start.
	 */
	class ReplyThread extends Thread implements Runnable {
		boolean running = true;

		@Override
		public void run() {
			Looper.prepare();
			while (running) {
				running = false;
				HashMap<String, String> map = new HashMap<String, String>();

				// strAid is the id from the most recent onPageFinished, so the comment is attached
				// to the page now shown.
				map.put(AID, strAid);
				map.put(REPLY_CONTENT, replyContent);

				String xml = NetworkManager
						.getXML("http://pocket.example/news/comment?action=insert", map);
				@SuppressWarnings("unchecked")
				ReplyBean replyInfo = (ReplyBean) Methods.getParserFromXmlObject(xml,
						ReplyBean.class);
				if (replyInfo != null) {
					// Status "1" means the server accepted the comment; any other status sends
					// doFail with the server's message.
					if ("1".equals(replyInfo.getStatus())) {
						replyResult = replyInfo.getMsg();
						Message msg = new Message();
						msg.what = R.id.doSuccess;
						handler.sendMessage(msg);
					} else {
						replyResult = replyInfo.getMsg();
						Message msg = new Message();
						msg.what = R.id.doFail;
						handler.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.what = R.id.doFail;
					handler.sendMessage(msg);
				}
			}
		}
	}

	class webViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			System.out.println("shouldOverrideUrlLoading：   " + url);

			// Video links start a player but do not return, so the tel check and the default
			// handling below still run for them.
			if (url.endsWith(".mp4") || url.endsWith(".3gp")) {
				startActivity(Methods.getVideoFileIntent(url));
			}

			if (url.startsWith("tel:")) {
				List<String> listTelNum = new ArrayList<String>();
				// substring(4) strips "tel:", so "tel:0335-1234567" passes "0335-1234567" to
				// readTelNum, which yields the numbers for the call dialog.
				listTelNum = YellowPageActivity.readTelNum(url.substring(4)
						.toString().trim());
				YellowPageActivity.createPhoneCallDialog(GovWebActivity.this,
						listTelNum, "");
				// Returning true keeps the WebView from loading the tel: URL itself.
				return true;
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			System.out.println("onPageFinished:   " + url);

			// An .apk URL gets a download prompt, and the steps below still run for it.
			if (url.endsWith(".apk")) {
				downloadDialog(url);
			}

			imgWebBg.setVisibility(View.GONE);
			// Images blocked in initWebView load now, and the click script is injected once the
			// img tags exist.
			settings.setBlockNetworkImage(false);
			addImageClickListner();

			// Recomputed on each page so the reply button and ReplyThread follow the page the user
			// has moved to.
			strAid = getNewsAID(url);

			// Comment thread pages hide sharing and mark the page so a successful reply reloads
			// it.
			if (url.contains("http://pocket.example/news/thread")) {
				shareView.setVisibility(View.GONE);
				isCommentPage = true;
			} else {
				shareView.setVisibility(View.VISIBLE);
				isCommentPage = false;
			}
			if ("".equals(strAid)) {
				isFromOther = true;
				replyView.setVisibility(View.GONE);
			} else {
				isFromOther = false;
				replyView.setVisibility(View.VISIBLE);
			}
			// Checked last so the council flag overrides both visibility decisions above.
			if (isCouncil) {
				replyView.setVisibility(View.GONE);
				shareView.setVisibility(View.GONE);
			}

			setGreyIcon(url);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling stops the load on any certificate error, so such a page never shows.
			handler.cancel(); // 证书无效时不加载页面
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	/**
	 * Exposed to page script as window.imagelistner; only methods with the annotation are callable
	 * from the page on 4.2 and above.
	 */
	public class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		@android.webkit.JavascriptInterface
		public void openImage(String img) {
			System.out.println(img);

			// Each image tap in the page arrives here with the image's src and opens it in
			// ZoomImageActivity.
			openZoomImage(img);
		}

		@android.webkit.JavascriptInterface
		public void saveImage(String img) {
			Log.e("JavascriptInterface", img);
		}
	}

	private String getNewsAID(String url) {
		// Only news content, comment thread and leader news pages carry an id; every other URL
		// returns an empty string, which hides the reply button.
		if (url.contains("/news/content") || url.contains("/news/thread") || url.contains("/leader/news_show")) { // 如果是 内容、评论页
			// Skips "id" plus one separator: for ".../news/content/id/123/" the scan starts at "1"
			// and stops at the next "/", returning "123".
			int position = url.lastIndexOf("id") + 3;
			for (int i = position; i <= url.length(); i++) {
				// The i == length check comes first so substring(i, i + 1) never runs past the
				// end; an id at the very end of the URL is returned whole.
				if (i == url.length() || "/".equals(url.substring(i, i + 1))) {
					try {
						String newsAID = url.substring(position, i);
						System.out.println(newsAID);
						return newsAID;
					} catch (Exception e) {
						return "";
					}
				}
			}
		}
		return "";
	}

	/**
	 * Runs script in the loaded page that passes every image src to saveImage and gives each image
	 * a click handler calling openImage through the imagelistner bridge.
	 */
	private void addImageClickListner() {
		// 这段js函数的位置用来添加图片被点击时执行函数的
		wView.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  " + "{"
				+ "window.imagelistner.saveImage(objs[i].src); "
				+ "    objs[i].onclick=function()  " + "    {  "
				+ "        window.imagelistner.openImage(this.src);  "
				+ "    }  " + "}" + "})()");
	}

	/**
	 * The image URL travels to ZoomImageActivity under the "image" extra.
	 */
	private void openZoomImage(String url) {
		System.out.println("openZoomImage");
		Intent intent = new Intent();
		intent.putExtra("image", url);
		intent.setClass(this, ZoomImageActivity.class);
		startActivity(intent);

	}

	/**
	 * Only for yellow pages entry: on the starting URL there is no page to go back to, so web back
	 * and home get grey icons and stop taking clicks.
	 */
	private void setGreyIcon(String url) {
		if (isFromYp) {
			if (strUrl.equals(url) ) {
				if (StyleSelector.isNight) {
					ltWebBack
							.setBackgroundResource(R.drawable.icon_night_web_back_unavailable);
					ltHome.setBackgroundResource(R.drawable.icon_night_home_web_unavailable);
					ltWebBack.setClickable(false);
					ltHome.setClickable(false);
				} else {
					ltWebBack
							.setBackgroundResource(R.drawable.icon_web_back_unavailable);
					ltHome.setBackgroundResource(R.drawable.icon_home_web_unavailable);
					ltWebBack.setClickable(false);
					ltHome.setClickable(false);
				}
			} else {
				// Off the start page, both buttons get their normal selector backgrounds for the
				// current day or night style and take clicks again.
				if (StyleSelector.isNight) {
					ltWebBack.setBackgroundResource(R.drawable.night_selector_bg_webback);
					ltHome.setBackgroundResource(R.drawable.night_selector_bg_webhome);
					ltWebBack.setClickable(true);
					ltHome.setClickable(true);
				} else {
					ltWebBack.setBackgroundResource(R.drawable.selector_bg_webback);
					ltHome.setBackgroundResource(R.drawable.selector_bg_webhome);
					ltWebBack.setClickable(true);
					ltHome.setClickable(true);
				}
			}
		}
	}
}
