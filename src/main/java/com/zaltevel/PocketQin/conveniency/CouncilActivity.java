/*
 * Runs a tabbed screen with three jobs: submitting a report, browsing two paged server lists, and
 * looking up an earlier report by its query password. A report has a title, content, a complaint
 * type, an optional name and phone, up to five photos and one video. Menu clicks in onClickMenu
 * swap which of four content layouts is visible. The two list tabs set status and pageCount, then
 * DataThread or the pull-down callbacks run getDataFromNet on a worker thread, which fills
 * listDiaoChaItem or listSolveItem and posts to netDatahandler so adapters are built or redrawn on
 * the main thread. Photos live in the shared static Bimp lists, where drr holds paths, bmp decoded
 * bitmaps and max how many paths are decoded, and GridAdapter.loading keeps them in step. Sending
 * runs sendReportThread, which uploads the form and photo files, stores the returned password in
 * SECRET and posts doSuccess to handler to show it and clear the form.
 */
package com.zaltevel.PocketQin.conveniency;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Thumbnails;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltevel.PocketQin.Adapter.AdpterImagePicker;
import com.zaltevel.PocketQin.Adapter.CouncilAdapter;
import com.zaltevel.PocketQin.Adapter.OnTabActivityResultListener;
import com.zaltevel.PocketQin.QueWebActivity;
import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.model.CouncilBean;
import com.zaltevel.PocketQin.multipicsend.Bimp;
import com.zaltevel.PocketQin.multipicsend.FileUtils;
import com.zaltevel.PocketQin.multipicsend.PhotoActivity;
import com.zaltevel.PocketQin.multipicsend.TestPicActivity;
import com.zaltevel.PocketQin.news.bean.NewsItem;
import com.zaltevel.PocketQin.utils.Methods;
import com.zaltevel.PocketQin.utils.ModelDialog;
import com.zaltevel.PocketQin.utils.NetworkManager;
import com.zaltevel.PocketQin.utils.Validate;
import com.zaltevel.PocketQin.utils.XmlParse;
import com.zaltevel.PocketQin.utils.cst.CST;
import com.zaltevel.PocketQin.utils.pullrefresh.PullDownView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gets camera and video results from its host tab activity through onTabActivityResult, because
 * those requests are started on getParent(), and gets pull-to-refresh and load-more events from
 * both PullDownView lists through onRefresh and onMore.
 */
public class CouncilActivity extends Activity implements
        OnTabActivityResultListener, PullDownView.OnPullDownListener {
    private static final String TAG = "CouncilActivity";
    private static final int PHOTOHRAPH = 11;// 拍照
    public static final int PHOTOZOOM = 12;// 缩放
    /**
     * Request code for the still-camera intent in photo(); onTabActivityResult matches it to
     * append the saved file path. Video requests use the literal 1000 instead, and both popups and
     * onTabActivityResult must agree on it.
     */
    private static final int TAKE_PICTURE = 0;

    /**
     * Keys for the upload map built in sendReportThread; ITEM_STATUS and ITEM_PID below are the
     * query keys getDataFromNet sends with each list request.
     */
    private static final String REPORT_TITLE = "title";
    private static final String REPORT = "content";
    private static final String PHONE_NUMBER = "tel";
    private static final String ITEM_STATUS = "status";
    private static final String ITEM_PID = "p";
    private LinearLayout ltSelectBao, ltSelectDiaoCha, ltSelectSolve;
    private LinearLayout ltBao, ltDiaoCha, ltSolve;
    private TextView tvMenuBao, tvMenuDiaoCha, tvMenuSolve;

    private PullDownView pListSolve, pListDiaoCha;
    private ListView listDiaoCha, listSolve;

    /**
     * Page currently being requested, shared by both lists; pageCountIng and pageCountSolve keep
     * each list's last page so a tab switch can restore it into pageCount before fetching.
     */
    private int pageCount = 0;
    private int pageCountIng = 0;
    private int pageCountSolve = 0;
    /**
     * Chooses how getDataFromNet treats a page: false replaces the current list and rebuilds its
     * adapter, true appends to it. startGetData and onRefresh clear it, onMore sets it.
     */
    private boolean isMore = false;
    public static final int NONE = 0;
    public static final int PHOTORESOULT = 13;// 结果
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Item lists backing the two CouncilAdapters; getDataFromNet clears and refills them in place,
     * so each adapter keeps pointing at the same list object.
     */
    private ArrayList<NewsItem> listDiaoChaItem = new ArrayList<NewsItem>();
    private ArrayList<NewsItem> listSolveItem = new ArrayList<NewsItem>();
    CouncilAdapter adapterDiaoCha, adapterSolve;

    private EditText etPhone, etTitle, etContent, queryPassword, name;
    private RadioGroup exposeRG;
    private Button btnClear, btnSend, btnCall;
    private Button hudongButton;
    // 是否勾选调查
    private boolean isInvestigate = false;
    private CheckBox cbDiaocha;
    private TextView tv_show_notice;
    private TextView queryResultTitle;
    private Button query_baoguang;
    private LinearLayout isShow;
    /**
     * Selects which list the network code works on: 10 means listDiaoChaItem and adapterDiaoCha,
     * any other value (the solve tab sets 2) means the solve list. The same number is sent to the
     * server as the status parameter.
     */
    private int status = 10;
    /**
     * Last list tab opened, 1 or 2; clicking the tab that is already current reloads its first
     * page instead of leaving the loaded list alone.
     */
    private int oldIndex = 0;

    /**
     * Workers for one list fetch and one report upload; each is a fresh thread that runs its body
     * once.
     */
    private DataThread dTask;
    private sendReportThread rTask;
    /**
     * handler serves the send flow (progress dialog, success dialog, form reset); netDatahandler
     * serves the two lists. Both are created on the main thread in initActivity, so their messages
     * run there.
     */
    private Handler netDatahandler, handler;

    /**
     * Set after the first fetch of each list, so later tab switches reuse the loaded list rather
     * than fetching again.
     */
    private boolean isGetDiaoCha = false;
    private boolean isGetSolve = false;

    private TextView query, returnResult;
    private LinearLayout btn_query;
    private LinearLayout lt_main_query, ll_return;
    private RadioButton signExpose, anonymousExpose;
    private GridView grvImagePicker;
    AdpterImagePicker imgPickerAdapter;
    private ImageView ImageView_doChooseVideo, thumbnail;

    private GridView noScrollgridview;
    private GridAdapter imgAdapter;
    private RelativeLayout ly_chat;
    private String camreOutputImage;
    private VideoPopupWindows vp;

    public static ArrayList<String> datas = new ArrayList<String>();

    /**
     * Read once in onCreate and sent as unique_code with every upload.
     */
    private String imei;

    // 投诉类型
    private Spinner tousutype;
    // 投诉类型选中状态
    private int typeposition = 1;
    /**
     * Query password from the last upload; written on the send thread and read by handler when it
     * shows the success dialog.
     */
    public static String SECRET = "";
    /**
     * Path of the attached video; an empty value means none is attached, and both the upload map
     * and the thumbnail logic test for that.
     */
    private String videoPath = "";
    /**
     * File the camera was last asked to write to; onTabActivityResult reads it back because the
     * camera result carries no path of its own.
     */
    private String path = "";

    // 是否选中调查按钮
    CompoundButton.OnCheckedChangeListener onCheckInvestigate = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            switch (buttonView.getId()) {
            case R.id.cb_investigate:
                if (adapterDiaoCha == null) { // 列表未载入：载入时按所选显示
                    isInvestigate = isChecked;
                    break;
                }
                // Once the adapter exists, re-marks the loaded items in the chosen mode and
                // redraws; the flag is kept too, so a later rebuild in setDiaoChaView uses the
                // same mode.
                if (isChecked) {
                    Log.e(TAG, "check");
                    isInvestigate = true;

                    adapterDiaoCha.setIsInvestigate(listDiaoChaItem);
                    adapterDiaoCha.notifyDataSetChanged();
                } else {
                    Log.e(TAG, "no check");
                    isInvestigate = false;

                    adapterDiaoCha.setNoInvestigate(listDiaoChaItem);
                    adapterDiaoCha.notifyDataSetChanged();
                }
                break;
            }
        }
    };

    /**
     * Handles the hot line, clear and send buttons, all wired up in setOnClickListienter.
     */
    View.OnClickListener onClickSend = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_hot_line:
                // An empty company makes makePhoneCallDialog show the generic media confirmation
                // text rather than a company-specific one.
                makePhoneCallDialog(CouncilActivity.this, "",
                        CST.MEDIA_NUMBER);
                break;
            case R.id.btn_clear:
                etTitle.setText("");
                etPhone.setText("");
                etContent.setText("");
                // Clears the shared photo state along with the text fields. Resetting Bimp.max to
                // 0 keeps it equal to the now empty drr size, so the next loading() run stops at
                // once instead of reading drr at an old index.
                Bimp.bmp.clear();
                Bimp.drr.clear();
                thumbnail.setImageBitmap(null);
                thumbnail.setVisibility(View.GONE);
                videoPath = "";
                Bimp.max = 0;
                if (imgAdapter != null) {
                    imgAdapter.update();
                    imgAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.btn_send:
                // emptyCheck decides which fields are required from whether the real-name block is
                // showing; only a passing form reaches the network.
                if (emptyCheck()) {
                    startSendReport();
                } else {
                    Validate.Toast(CouncilActivity.this, getResources()
                            .getString(R.string.emptyHint));
                }
                break;
            }
        }
    };

    /**
     * Tab bar handler: every branch first clears all tab highlights and hides all four panels,
     * then shows and highlights only the chosen one.
     */
    View.OnClickListener onClickMenu = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_baoguang:
                reSetMenu();
                reSetMainLt();
                ltBao.setVisibility(View.VISIBLE);
                ltSelectBao
                        .setBackgroundColor(getResources().getColor(R.color.lightgrayc9));
                tvMenuBao.setTextColor(getResources().getColor(R.color.blue));
                break;
            case R.id.btn_diaocha:
                // Restores this list's own page into the shared pageCount before any fetch, since
                // pageCount may still hold the other list's page.
                pageCount = pageCountIng;

                reSetMenu();
                reSetMainLt();
                status = 10;
                ltDiaoCha.setVisibility(View.VISIBLE);
                ltSelectDiaoCha.setBackgroundColor(getResources().getColor(
                        R.color.lightgrayc9));
                tvMenuDiaoCha.setTextColor(getResources().getColor(
                        R.color.blue));

                // First visit fetches the list and marks it loaded; a repeat click while this tab
                // is already current (oldIndex 1) reloads page 0; coming back from the solve tab
                // shows the list already loaded without fetching.
                if (isGetDiaoCha) {
                    if (oldIndex == 1) {
                        isMore = false;
                        pageCount = 0;
                        startGetData();
                    }
                } else if (!isGetDiaoCha) {
                    startGetData();
                    oldIndex = 1;
                    isGetDiaoCha = true;
                }
                oldIndex = 1;
                break;
            case R.id.btn_solve:
                // Same steps as the list tab above, for status 2, pageCountSolve and oldIndex 2.
                pageCount = pageCountSolve;

                reSetMenu();
                reSetMainLt();
                status = 2;
                ltSolve.setVisibility(View.VISIBLE);
                ltSelectSolve
                        .setBackgroundColor(getResources().getColor(R.color.lightgrayc9));
                tvMenuSolve.setTextColor(getResources()
                        .getColor(R.color.blue));

                if (isGetSolve) {
                    if (oldIndex == 2) {
                        isMore = false;
                        pageCount = 0;
                        startGetData();
                    }
                } else if (!isGetSolve) {

                    startGetData();
                    oldIndex = 2;
                    isGetSolve = true;
                }
                oldIndex = 2;
                break;

            // Shows the password lookup panel; the lookup itself is started by query_baoguang in
            // findView.
            case R.id.btn_query:
                reSetMenu();
                reSetMainLt();
                lt_main_query.setVisibility(View.VISIBLE);
                btn_query.setBackgroundColor(getResources().getColor(R.color.lightgrayc9));
                query.setTextColor(getResources().getColor(R.color.blue));
                break;
            }
        }
    };
    /**
     * List rows carry the item id and title as view tags; a click opens the complaint content page
     * for that id in the app's web view.
     */
    OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
            case R.id.lt_council:
                String id = (String) v.getTag(R.id.new_item_link_tag);
                String title = (String) v.getTag(R.id.new_item_title_tag);

                NetworkManager.openWebView(CouncilActivity.this,
                        "http://app.example/complaint/content/id/" + id, title,
                        true);

                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout is inflated with it.
        setTheme(R.style.dialog);
        setContentView(R.layout.server_council);

        TelephonyManager tm = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The device id is fetched here once and kept in imei for later uploads.
        imei = tm.getDeviceId();

        initActivity();
    }

    /**
     * Sets up the photo grid. The last cell, at position Bimp.bmp.size(), is the add tile and
     * opens PopupWindows; any other cell opens PhotoActivity with its index. Example: with two
     * bitmaps, cells 0 and 1 are photos and cell 2 adds one.
     */
    public void Init() {

        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        // A transparent selector keeps the grid from drawing a highlight on the tapped cell.
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        imgAdapter = new GridAdapter(this);
        // Starts decoding any paths already waiting in Bimp.drr, so a re-created screen shows
        // earlier picks.
        imgAdapter.update();
        noScrollgridview.setAdapter(imgAdapter);
        noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (position == Bimp.bmp.size()) {
                    new PopupWindows(CouncilActivity.this, noScrollgridview);
                } else {
                    Intent intent = new Intent(CouncilActivity.this,
                            PhotoActivity.class);
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });

    }

    // 拍照实现
    public void photo() {
        // Names the output file by the current millisecond time under myimage on external storage
        // and keeps its path in path. The request goes through getParent(), so the result arrives
        // in onTabActivityResult rather than this activity's onActivityResult.
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(Environment.getExternalStorageDirectory()
                + "/myimage/", String.valueOf(System.currentTimeMillis())
                + ".jpg");
        path = file.getPath();
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        Uri imageUri = Uri.fromFile(file);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        getParent().startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    /**
     * Handles results the host tab activity forwards. TAKE_PICTURE appends the captured path for
     * the grid to decode later; 1000 turns a recorded or chosen video into a file path and shows
     * an 80x64 thumbnail.
     */
    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("onTabActivityResult", "onActivityResult");
        Log.v("resultCode", resultCode + "");
        Log.v("requestCode", requestCode + "");
        switch (requestCode) {
        case TAKE_PICTURE:
            Log.v("path--", path + "");
            Log.v("返回了图片地址", "-----------");
            // Caps photos at five, matching the grid, which hides its add tile at position 5. Only
            // the path is stored here; decoding into Bimp.bmp happens when onResume calls
            // imgAdapter.update.
            if (Bimp.drr.size() < 5 && resultCode == RESULT_OK) {
                Bimp.drr.add(path);
            }
            break;

        case 1000:
            if (data != null && data.getData() != null
                    && !"null".equals(data.getData())) {
                Uri uri = data.getData();
                String url = uri.toString();
                String schema = uri.getScheme();
                // 后缀名截取
                String postfix = url.substring(url.lastIndexOf(".") + 1);
                Log.v("完全路径", url);
                Log.v("点所在位置", url.lastIndexOf(".") + "");
                Log.v("返回格式", postfix);
                // Content Uris have no usable file path of their own, so the file path is read
                // from the first row of the query instead.
                if (schema.equals(ContentResolver.SCHEME_CONTENT)) { // 返回的是内容提供者的uri
                    // managedQuery来查找字段_data(真实路径名)所对应的值
                    Cursor cursor = managedQuery(uri,
                            new String[] { MediaStore.Images.Media.DATA },
                            null, null, null);

                    if (cursor.moveToFirst()) { // 移动到指针的第一个位置
                        videoPath = cursor.getString(0); // 通过偏移量的位置得到字段的值
                    }

                    // 4.0以下才手动关闭游标
                    if (Integer.parseInt(android.os.Build.VERSION.SDK) < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        cursor.close();
                    }

                } else if (postfix.equalsIgnoreCase("mp4")
                        || postfix.equalsIgnoreCase("3gp")
                        || postfix.equalsIgnoreCase("3gpp")) {
                    videoPath = uri.getPath();
                } else {
                    Toast.makeText(this, "视频格式不正确", 1500).show();
                }

                // If the format was rejected, videoPath keeps any earlier video and that thumbnail
                // is drawn again.
                if (!"".equals(videoPath)) {
                    // 显示缩略图
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
                            videoPath, Thumbnails.MICRO_KIND);
                    // OPTIONS_RECYCLE_INPUT frees the micro thumbnail once the 80x64 copy is made,
                    // so only the returned bitmap may be used after this.
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, 80, 64,
                            ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    thumbnail.setImageBitmap(bitmap);
                    thumbnail.setVisibility(View.VISIBLE);
                }
            }
            break;
        }
    }

    /**
     * findView must run before the listeners are attached and before Init, and both handlers must
     * exist before any worker can post to them.
     */
    private void initActivity() {
        findView();
        setOnClickListienter();
        dataHandler();
        netDataHandler();
        Init();
    }

    private void findView() {
        ltSelectBao = (LinearLayout) findViewById(R.id.btn_baoguang);
        ltSelectDiaoCha = (LinearLayout) findViewById(R.id.btn_diaocha);
        ltSelectSolve = (LinearLayout) findViewById(R.id.btn_solve);
        ltBao = (LinearLayout) findViewById(R.id.lt_main_baoguang);
        ltDiaoCha = (LinearLayout) findViewById(R.id.lt_main_diaocha);
        ltSolve = (LinearLayout) findViewById(R.id.lt_main_solve);
        tvMenuBao = (TextView) findViewById(R.id.tv_baoguang);
        tvMenuDiaoCha = (TextView) findViewById(R.id.tv_diaocha);
        tvMenuSolve = (TextView) findViewById(R.id.tv_solve);
        etPhone = (EditText) findViewById(R.id.et_phonenum);
        etTitle = (EditText) findViewById(R.id.et_council_title);

        // 投诉信息：
        tousutype = (Spinner) findViewById(R.id.toususpinner);
        // When online, the complaint types come from the server through Tousuthread and
        // tousuHandler (message 811); offline, they come from a bundled array resource. Both set
        // typeposition the same way.
        if (isNetworkConnected()) {
            // 解析网络获取投诉类型
            new Thread(new Tousuthread()).start();

        } else {
            // 本地获取投诉类型
            ArrayAdapter<CharSequence> mAdapter = ArrayAdapter
                    .createFromResource(CouncilActivity.this,
                            R.array.spinnertousu, R.layout.myspinner);
            mAdapter.setDropDownViewResource(R.layout.mydopspinner);
            tousutype.setAdapter(mAdapter);
            tousutype
                    .setOnItemSelectedListener(new OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> arg0,
                                View arg1, int arg2, long arg3) {
                            // Converts the zero-based spinner position to the one-based type sent
                            // to the server: the third entry gives 3.
                            typeposition = arg2 + 1;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });

        }

        etContent = (EditText) findViewById(R.id.et_council_content);
        etPhone.setText("");
        etTitle.setText("");
        etContent.setText("");
        btnClear = (Button) findViewById(R.id.btn_clear);
        btnSend = (Button) findViewById(R.id.btn_send);
        // Opens ChatActivity; nothing is passed to it.
        hudongButton = (Button) findViewById(R.id.query_hudong);
        hudongButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(CouncilActivity.this,
                        ChatActivity.class);
                startActivity(intent);
            }
        });
        btnCall = (Button) findViewById(R.id.btn_hot_line);
        cbDiaocha = (CheckBox) findViewById(R.id.cb_investigate);
        cbDiaocha.setOnCheckedChangeListener(onCheckInvestigate);
        tv_show_notice = (TextView) findViewById(R.id.tv_show_notice);
        queryResultTitle = (TextView) findViewById(R.id.queryResultTitle);
        ImageView_doChooseVideo = (ImageView) findViewById(R.id.ImageView_doChooseVideo);
        thumbnail = (ImageView) findViewById(R.id.thumbnail);
        queryPassword = (EditText) findViewById(R.id.queryPassword);
        query_baoguang = (Button) findViewById(R.id.query_baoguang);
        query = (TextView) findViewById(R.id.tv_query);
        btn_query = (LinearLayout) findViewById(R.id.btn_query);
        lt_main_query = (LinearLayout) findViewById(R.id.lt_main_query);
        // 是否实名
        exposeRG = (RadioGroup) findViewById(R.id.radioGroupIsAnoymous);
        signExpose = (RadioButton) findViewById(R.id.RadionButton_signExpose);
        anonymousExpose = (RadioButton) findViewById(R.id.RadionButton_anonymousExpose);
        // The change listener is attached only after this call, so this check does not run it and
        // isShow starts with whatever visibility the layout gives it.
        exposeRG.check(R.id.RadionButton_anonymousExpose);// 默认匿名
        isShow = (LinearLayout) findViewById(R.id.LinearLayout_isShow);
        name = (EditText) findViewById(R.id.et_name);
        returnResult = (TextView) findViewById(R.id.returnResult);
        ll_return = (LinearLayout) findViewById(R.id.ll_return);
        // 实名举报
        exposeRG
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {

                        // The visibility of isShow is the only real-name switch: emptyCheck and
                        // sendReportThread both read it rather than the radio state.
                        case R.id.RadionButton_signExpose:
                            isShow.setVisibility(View.VISIBLE);
                            break;
                        case R.id.RadionButton_anonymousExpose:
                            isShow.setVisibility(View.GONE);
                            break;
                        }
                    }
                });
        query_baoguang.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The trimmed password is looked up on a background thread and the result comes
                // back as message 521 on tousuHandler; a blank entry only shows a toast.
                String pas = queryPassword.getText().toString().trim();
                if (pas.length() != 0) {

                    // 解析查询密码
                    new Thread(new QueryBaoGuangRunnale(pas)).start();
                } else {
                    Toast.makeText(CouncilActivity.this, "查询密码未填写", 1500)
                            .show();
                }
            }
        });

        ImageView_doChooseVideo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Anchors the video source popup on the photo grid, the same anchor the photo
                // popup uses.
                new VideoPopupWindows(CouncilActivity.this, noScrollgridview);
            }
        });

        // Colours the five characters before the last one red: for a 20-character notice the span
        // covers indexes 14 to 18. The resource string must be at least six characters long or
        // setSpan throws.
        String notice = this.getResources().getString(R.string.report_hint2);
        int len = notice.length();

        SpannableStringBuilder style = new SpannableStringBuilder(notice);
        style.setSpan(new ForegroundColorSpan(Color.RED), len - 6, len - 1,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        tv_show_notice.setText(style);
        // Tapping the notice shows the full notice text in a one-button dialog.
        tv_show_notice.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AlertDialog dialog = new AlertDialog.Builder(
                        CouncilActivity.this).setMessage(
                        getResources().getString(R.string.notice))
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
            }
        });
    }

    /**
     * The tab bar and the query tab share onClickMenu; clear, send and the hot line share
     * onClickSend.
     */
    private void setOnClickListienter() {
        ltSelectBao.setOnClickListener(onClickMenu);
        ltSelectDiaoCha.setOnClickListener(onClickMenu);
        ltSelectSolve.setOnClickListener(onClickMenu);
        btn_query.setOnClickListener(onClickMenu);
        btnClear.setOnClickListener(onClickSend);
        btnSend.setOnClickListener(onClickSend);
        btnCall.setOnClickListener(onClickSend);
    }

    /**
     * Returns all four tabs to white with black text; callers then highlight the one chosen.
     */
    private void reSetMenu() {
        ltSelectBao.setBackgroundColor(getResources()
                .getColor(R.color.white));
        ltSelectDiaoCha.setBackgroundColor(getResources().getColor(
                R.color.white));
        ltSelectSolve.setBackgroundColor(getResources().getColor(
                R.color.white));
        btn_query.setBackgroundColor(getResources().getColor(
                R.color.white));
        query.setTextColor(getResources().getColor(R.color.black));
        tvMenuBao.setTextColor(getResources().getColor(R.color.black));
        tvMenuDiaoCha.setTextColor(getResources()
                .getColor(R.color.black));
        tvMenuSolve
                .setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Hides all four panels; exactly one is made visible again by the caller.
     */
    private void reSetMainLt() {
        ltBao.setVisibility(View.GONE);
        ltDiaoCha.setVisibility(View.GONE);
        ltSolve.setVisibility(View.GONE);
        lt_main_query.setVisibility(View.GONE);
    }

    /**
     * Fields are trimmed before the test, so a title of only spaces counts as empty. Anonymous
     * mode needs title and content; real-name mode also needs phone and name.
     */
    private boolean emptyCheck() {
        boolean bool = false;
        if (isShow.getVisibility() == View.GONE) {
            if (!"".equals(etTitle.getText().toString().trim())
                    && !"".equals(etContent.getText().toString().trim())) {
                bool = true;
            }
        } else {
            if (!"".equals(etTitle.getText().toString().trim())
                    && !"".equals(etContent.getText().toString().trim())
                    && !"".equals(etPhone.getText().toString().trim())
                    && !"".equals(name.getText().toString().trim())) {
                bool = true;
            }
        }

        return bool;
    }

    /**
     * Offline, a send-failed dialog is shown and no upload is started. Online, the doGetting
     * message opens a progress dialog on the main thread, which the thread's later doSuccess
     * message closes.
     */
    private void startSendReport() {
        if (NetworkManager.isOnLine(this)) {
            Message msg = new Message();
            msg.what = R.id.doGetting;
            handler.sendMessage(msg);

            rTask = new sendReportThread();
            rTask.running = true;
            rTask.start();
        } else {
            dialogSuccess(CouncilActivity.this, getResources().getString(
                    R.string.sendFailed));
        }

        rTask = new sendReportThread();
        rTask.running = true;
    }

    /**
     * Runs on the main thread: doGetting opens a progress dialog, doSuccess closes it, shows the
     * query password, then clears the text fields, shared photo state, picker, video and name.
     */
    private void dataHandler() {
        handler = new Handler() {
            private ArrayAdapter<String> adapter;

            public void handleMessage(Message msg) {
                switch (msg.what) {
                case R.id.doGetting:
                    Validate.createProgressDialog(CouncilActivity.this, false);
                    break;
                case R.id.doSuccess:
                    Validate.closeProgressDialog();
                    dialogSuccess(CouncilActivity.this, getResources()
                            .getString(R.string.sendSuccess)
                            + ",此条记录查询密码:" + SECRET);

                    etTitle.setText("");
                    etContent.setText("");
                    etPhone.setText("");
                    // Resetting Bimp.max with the lists keeps the decode loop in loading() aligned
                    // with the emptied drr.
                    Bimp.bmp.clear();
                    Bimp.drr.clear();
                    Bimp.max = 0;
                    if (imgAdapter != null) {
                        imgAdapter.update();
                        imgAdapter.notifyDataSetChanged();
                    }
                    if (imgPickerAdapter != null) {
                        imgPickerAdapter.remove();
                        imgPickerAdapter.notifyDataSetChanged();
                    }
                    thumbnail.setImageBitmap(null);
                    thumbnail.setVisibility(View.GONE);
                    videoPath = "";
                    name.setText("");
                    break;
                }
            }
        };
    }

    /**
     * Chooses the dialog text in three ways: an empty company gives the generic media
     * confirmation, CST.FROM_YP shows just the number, any other company gives the confirm text
     * followed by the number. OK dials with ACTION_CALL, which places the call without a further
     * prompt.
     */
    public static void makePhoneCallDialog(final Activity activity,
            String company, final String phonenum) {

        final Dialog mDialog = new ModelDialog(activity,
                R.layout.dialog_model, R.style.Theme_dialog, true);

        TextView tvContent = (TextView) mDialog
                .findViewById(R.id.tv_content_dialogModel);
        if ("".equals(company)) {
            tvContent.setText(activity.getResources().getString(
                    R.string.confirm_to_call_media));
        } else {
            if (CST.FROM_YP.equals(company)) {
                tvContent.setText(phonenum);
            } else {
                tvContent.setText(activity.getResources().getString(
                        R.string.confirm_to_call)
                        + " " + phonenum);
            }
        }

        Button btn_ok = (Button) mDialog.findViewById(R.id.btn_ok_dialogModel);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_CALL, Uri
                        .parse("tel:" + phonenum));
                activity.startActivity(intent);
            }
        });

        Button btn_cancel = (Button) mDialog
                .findViewById(R.id.btn_cancel_dialogModel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }

    /**
     * Same dialog layout with the cancel button hidden, used for upload results and lookup errors.
     */
    public static void dialogSuccess(final Activity activity, String text) {
        final Dialog mDialog = new ModelDialog(activity,
                R.layout.dialog_model, R.style.Theme_dialog, true);
        TextView tvContent = (TextView) mDialog
                .findViewById(R.id.tv_content_dialogModel);
        tvContent.setText(text);
        tvContent.setTextSize(15f);
        Button btn_ok = (Button) mDialog.findViewById(R.id.btn_ok_dialogModel);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        Button btn_cancel = (Button) mDialog
                .findViewById(R.id.btn_cancel_dialogModel);
        btn_cancel.setVisibility(View.GONE);
        mDialog.show();
    }

    /**
     * After returning from the camera, PhotoActivity or TestPicActivity, update decodes any paths
     * that were added to Bimp.drr meanwhile and redraws the grid.
     */
    protected void onResume() {
        super.onResume();
        if (imgAdapter != null) {
            imgAdapter.update();
            imgAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears isMore so the fetch replaces the list. The doGetting message only logs on
     * netDatahandler; the doSuccess message later posted from getDataFromNet builds the adapter.
     */
    private void startGetData() {
        isMore = false;
        if (NetworkManager.isOnLine(this)) {
            Message msg = new Message();
            msg.what = R.id.doGetting;
            netDatahandler.sendMessage(msg);

            dTask = new DataThread();
            dTask.running = true;
            dTask.start();
        } else {
            Validate.Toast(CouncilActivity.this, "No networking!");
        }
    }

    /**
     * doSuccess builds a fresh adapter for the list chosen by status, while doUpdateSuccess only
     * redraws the existing one, so it relies on a doSuccess having run first; the pull callbacks
     * can only fire after setDiaoChaView or setSolveView has registered them, which keeps that
     * order.
     */
    private void netDataHandler() {
        netDatahandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case R.id.doGetting:
                    Log.e("test handler", "get info");
                    break;
                case R.id.doSuccess:
                    if (10 == status) {
                        setDiaoChaView();
                    } else {
                        setSolveView();
                    }
                    break;
                case R.id.doUpdateSuccess:
                    if (10 == status) {
                        adapterDiaoCha.notifyDataSetChanged();
                    } else {
                        adapterSolve.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
                }
            }
        };
    }

    /**
     * Runs on a worker thread. Requests page pageCount of list status, parses the reply's item
     * elements into CouncilBean and converts each with createNewsItem. A null parse result changes
     * nothing in replace mode and undoes the page step in append mode.
     */
    private void getDataFromNet() {
        String councilXML;
        ArrayList<CouncilBean> list = new ArrayList<CouncilBean>();
        ArrayList<NewsItem> tempItems;
        Map<String, String> map = new HashMap<String, String>();
        map.put(ITEM_PID, String.valueOf(pageCount));
        map.put(ITEM_STATUS, String.valueOf(status));
        String url = "http://app.example/complaint/index" + Methods.mapToString(map);
        councilXML = NetworkManager.getXML(url, null);

        List<CouncilBean> tempList;
        tempList = XmlParse.getXmlList(councilXML, CouncilBean.class, "item");

        if (10 == status) {
            tempItems = listDiaoChaItem;
        } else {
            tempItems = listSolveItem;
        }

        // Replace mode clears the chosen list in place, fills it and posts doSuccess, so a refresh
        // also rebuilds the adapter before onRefresh posts its redraw.
        if (!isMore) {
            if (tempList != null) {
                if (tempItems != null) {
                    tempItems.clear();
                }

                for (int i = 0; i < tempList.size(); i++) {
                    tempItems.add(createNewsItem(tempList.get(i)));
                }

                if (10 == status) {
                    listDiaoChaItem = tempItems;
                } else {
                    listSolveItem = tempItems;
                }

                Message msg = new Message();
                msg.what = R.id.doSuccess;
                netDatahandler.sendMessage(msg);
            }
        } else {
            // Append mode: an empty or null page undoes the pageCount++ done in onMore, so the
            // next load-more asks for the same page. Example: at page 2, onMore moves to 3, the
            // server returns no items, and pageCount drops back to 2.
            if (tempList != null) {
                if (tempList.size() == 0) {
                    pageCount--;
                } else {
                    for (int i = 0; i < tempList.size(); i++) {
                        tempItems.add(createNewsItem(tempList.get(i)));
                    }

                    // Saves the page reached for this list and hands the grown list to its
                    // adapter; the redraw comes from the doUpdateSuccess message that onMore
                    // posts.
                    if (10 == status) {
                        pageCountIng = pageCount;
                        listDiaoChaItem = tempItems;
                        adapterDiaoCha.addDate(listDiaoChaItem);
                    } else {
                        pageCountSolve = pageCount;
                        listSolveItem = tempItems;
                        adapterSolve.addDate(listSolveItem);
                    }
                }
            } else {
                pageCount--;
            }
        }
    }

    /**
     * Builds a new adapter each time from the current list and the isInvestigate mode, and
     * registers this activity for pull and load-more events on the list view.
     */
    private void setDiaoChaView() {
        pListDiaoCha = (PullDownView) findViewById(R.id.list_diaocha);
        pListDiaoCha.setOnPullDownListener(this);
        listDiaoCha = pListDiaoCha.getListView();
        listDiaoCha.setDividerHeight(0);
        listDiaoCha.setSelector(R.color.transparent);
        // 999 is the same value createNewsItem stores as channelId on every item.
        adapterDiaoCha = new CouncilAdapter(999, 0, this, onClickListener);
        adapterDiaoCha.setDate(listDiaoChaItem);
        if (isInvestigate) {
            adapterDiaoCha.setIsInvestigate(listDiaoChaItem);
        } else {
            adapterDiaoCha.setNoInvestigate(listDiaoChaItem);
        }
        adapterDiaoCha.notifyDataSetChanged();
        listDiaoCha.setAdapter(adapterDiaoCha);
        pListDiaoCha.setShowFooter();
    }

    /**
     * Same as setDiaoChaView for the solve list, without the investigate marking.
     */
    private void setSolveView() {
        pListSolve = (PullDownView) findViewById(R.id.list_solve);
        pListSolve.setOnPullDownListener(this);
        listSolve = pListSolve.getListView();
        listSolve.setDividerHeight(0);
        listSolve.setSelector(R.color.transparent);
        adapterSolve = new CouncilAdapter(999, 0, this, onClickListener);
        adapterSolve.setDate(listSolveItem);
        adapterSolve.notifyDataSetChanged();
        listSolve.setAdapter(adapterSolve);
        pListSolve.setShowFooter();
    }

    /**
     * Runs the refresh on a worker thread after a half-second pause, restarting from page 0 of the
     * current status, then stores that page for the list, ends the pull animation and posts a
     * redraw.
     */
    public void onRefresh() {
        isMore = false;
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                pageCount = 0;

                getDataFromNet();

                if (10 == status) {
                    pageCountIng = pageCount;
                    pListDiaoCha.RefreshComplete();
                } else {
                    pageCountSolve = pageCount;
                    pListSolve.RefreshComplete();
                }

                Message msg = new Message();
                msg.what = R.id.doUpdateSuccess;
                netDatahandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Moves to the next page and fetches it in append mode on a worker thread; getDataFromNet
     * steps pageCount back if the page was empty, and the page reached is then saved for the
     * current list.
     */
    public void onMore() {
        isMore = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                pageCount++;
                getDataFromNet();
                netDatahandler.sendEmptyMessage(R.id.doUpdateSuccess);

                if (10 == status) {
                    pageCountIng = pageCount;
                    pListDiaoCha.notifyDidMore();
                } else {
                    pageCountSolve = pageCount;
                    pListSolve.notifyDidMore();
                }
            }
        }).start();
    }

    /**
     * Maps a server record into the NewsItem shape CouncilAdapter renders. The id also goes into
     * link, the phone into brief and the status into is_topic. A non-numeric id makes parseLong
     * throw, which ends the worker thread that called this.
     */
    private NewsItem createNewsItem(CouncilBean news) {
        NewsItem item = new NewsItem();

        item._id = Long.parseLong(news.getId());
        item.title = news.getTitle();
        item.link = news.getId();
        item.guid = "";
        item.category = "";
        item.pubDate = news.getAdd_time();
        item.brief = news.getTel();
        item.source = "";
        item.imageLink = "";
        item.imageDownloadUrl = news.getPic();
        item.imagePath = news.getPic();
        item.channelId = 999;
        item.readStatus = 0;
        item.pubDateTime = 0;
        item.createDate = 0;
        item.comments = news.getComments();
        item.is_topic = news.getStatus();

        return item;
    }

    /**
     * Back asks through Methods.backdailog instead of closing the screen; other keys return false,
     * so default handling goes on.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean re = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                Methods.backdailog(this);
                re = true;
                break;
            }
        }
        return re;
    }

    /**
     * The loop clears running before the work, so each started thread fetches exactly once.
     */
    class DataThread extends Thread implements Runnable {
        boolean running = true;

        public void run() {
            Looper.prepare();
            while (running) {
                running = false;
                getDataFromNet();
            }
        }
    }

    /**
     * Gathers the form and photo files on a worker thread, uploads them, keeps the reply's
     * password in SECRET and posts doSuccess to handler.
     */
    class sendReportThread extends Thread implements Runnable {
        boolean running = true;

        public void run() {
            Looper.prepare();

            while (running) {
                running = false;

                List<String> list = new ArrayList<String>();
                // Maps each picked path to the resized copy loading() saved under the same base
                // name: /x/y/abc.png becomes FileUtils.SDPATH + abc.jpg. A path with no dot after
                // its last slash makes substring throw.
                for (int i = 0; i < Bimp.drr.size(); i++) {
                    String picName = Bimp.drr.get(i).substring(
                            Bimp.drr.get(i).lastIndexOf("/") + 1,
                            Bimp.drr.get(i).lastIndexOf("."));
                    list.add(FileUtils.SDPATH + picName + ".jpg");
                }

                HashMap<String, String> map = new HashMap<String, String>();
                // The device id read in onCreate, so every upload from this device carries the
                // same code.
                map.put("unique_code", imei);
                // 投诉类型
                map.put("type", typeposition + "");
                // Appending an empty string turns the Editable into its current text.
                map.put(REPORT, etContent.getText() + "");
                map.put(REPORT_TITLE, etTitle.getText() + "");
                // 视频
                if (!"".equals(videoPath)) {
                    Log.v("视频路径儿", videoPath);
                    map.put("videopath", videoPath);
                }

                // Phone and real name are sent only when the real-name block is visible; isreal
                // tells the server which mode was used.
                if (isShow.getVisibility() == View.VISIBLE) {
                    map.put(PHONE_NUMBER, etPhone.getText() + "");
                    map.put("realname", name.getText().toString());
                    map.put("isreal", "1");
                } else {
                    map.put("isreal", "0");
                }

                System.out.println("map:   " + map);

                // 应答的 msg 是这条投诉的查询密码
                try {
                    // The upload reply text is encoded back to UTF-8 bytes for SaxParserSecret.
                    // Any failure leaves SECRET empty, and doSuccess is posted either way, so the
                    // form is cleared in both cases.
                    SECRET = new SaxParserSecret(new ByteArrayInputStream(Methods
                            .upload(map, list).getBytes("UTF-8"))).getResult();
                } catch (Exception e) {
                    SECRET = "";
                }

                Message msg = new Message();
                msg.what = R.id.doSuccess;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Also true while a connection is still being set up; no active network gives false. Only
     * findView uses it, to choose where complaint types come from.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            return ni.isConnectedOrConnecting();
        }
        return false;
    }

    /**
     * Full-screen popup for picking a video: it reuses the photo popup layout and relabels its
     * first two buttons for recording and for choosing a file.
     */
    public class VideoPopupWindows extends PopupWindow {

        public VideoPopupWindows(Context mContext, View parent) {

            View view = View.inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_in));
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in2));

            setWidth(LayoutParams.FILL_PARENT);
            setHeight(LayoutParams.FILL_PARENT);
            // A background drawable must be set for outside touches and the back key to dismiss a
            // PopupWindow on older platform releases.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button bt1 = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            bt1.setText("拍摄");
            Button bt2 = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            bt2.setText("从文件中选取");
            Button bt3 = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            bt1.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {

                    // 请求码1000为视频
                    Intent intent = new Intent(
                            MediaStore.ACTION_VIDEO_CAPTURE);
                    // Quality 1 asks the camera for high-quality recording; the file picker below
                    // asks for 0, low quality.
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    // PopupWindow has no getParent of its own, so this calls the activity's, and
                    // the result reaches onTabActivityResult under request code 1000.
                    getParent().startActivityForResult(intent, 1000);

                    dismiss();
                }
            });
            bt2.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setType("video/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                    // The size limit is 150 * 1024 = 153,600 bytes, passed as EXTRA_SIZE_LIMIT.
                    intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 150 * 1024);
                    getParent().startActivityForResult(intent, 1000);
                    dismiss();
                }
            });
            bt3.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });

        }

    }

    /**
     * Photo source popup: the first button shoots with photo(), the second opens TestPicActivity
     * with no result read here, so new picks show up through onResume.
     */
    public class PopupWindows extends PopupWindow {

        public PopupWindows(Context mContext, View parent) {

            View view = View.inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_in));
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in2));

            setWidth(LayoutParams.FILL_PARENT);
            setHeight(LayoutParams.FILL_PARENT);
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button bt1 = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            bt1.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    photo();
                    dismiss();
                }
            });
            bt2.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(CouncilActivity.this,
                            TestPicActivity.class);
                    CouncilActivity.this.startActivity(intent);
                    dismiss();
                }
            });
            bt3.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });

        }

    }

    /**
     * gridAdapter图片显示适配器
     *
     */
    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        /**
         * Inflates the grid cells from the context given to the constructor.
         */
        private LayoutInflater inflater;
        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void update() {
            loading();
        }

        /**
         * One cell more than the decoded bitmaps, for the add tile at the end.
         */
        public int getCount() {
            return (Bimp.bmp.size() + 1);
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        private int selectedPosition = -1;

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Reuses cells through ViewHolder. Visibility is reset first because a reused cell may be
         * the add tile that was hidden.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.image.setVisibility(View.VISIBLE);
            if (position == Bimp.bmp.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.ic_camera_jfrx));
                // With five photos the add tile falls at position 5 and is hidden, so the grid
                // never offers a sixth.
                if (position == 5) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                holder.image.setImageBitmap(Bimp.bmp.get(position));
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

        /**
         * Created while the adapter is built on the main thread, so redraws asked for by the
         * loading thread run there.
         */
        Handler handlerImg = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1:
                    imgAdapter.notifyDataSetChanged();
                    break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * On a worker thread, decodes drr entries from index max until max equals drr's size. Each
         * success adds the bitmap, saves a copy under the same base name for upload, advances max
         * and posts a redraw; the final message redraws once more.
         */
        public void loading() {
            new Thread(new Runnable() {
                public void run() {
                    while (true) {
                        if (Bimp.max == Bimp.drr.size()) {
                            Message message = new Message();
                            message.what = 1;
                            handlerImg.sendMessage(message);
                            break;
                        } else {
                            try {
                                String path = Bimp.drr.get(Bimp.max);
                                System.out.println(path);
                                Bitmap bm = Bimp
                                        .revitionImageSize(path);
                                Bimp.bmp.add(bm);
                                String newStr = path.substring(
                                        path.lastIndexOf("/") + 1,
                                        path.lastIndexOf("."));
                                FileUtils.saveBitmap(bm, newStr);
                                Bimp.max += 1;
                                Message message = new Message();
                                message.what = 1;
                                handlerImg.sendMessage(message);
                            } catch (IOException e) {
                                e.printStackTrace();
                                // Removing the unreadable entry shrinks drr, so max now points at
                                // the next path and bmp and drr stay index-aligned.
                                Bimp.drr.remove(Bimp.max); // 读不出的图片不再重试
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Posts the password as the secret parameter and parses a result link from the reply. Any
     * failure leaves the link null, which tousuHandler reports as a wrong password.
     */
    public class QueryBaoGuangRunnale implements Runnable {

        private String pas;

        public QueryBaoGuangRunnale(String pas) {
            this.pas = pas;
        }

        @Override
        public void run() {
            String link = null;
            Map<String, String> params = new HashMap<String, String>();
            params.put("secret", pas);

            String pathString = "http://query.example/complaint/search?";
            try {
                InputStream inputStream = HttpUtilsIN.submitPostData(
                        pathString, getApplicationContext(), params, "UTF-8");
                link = ParserByPULL.getLink(inputStream);
            } catch (Exception e) {
            }
            // Message 521 carries the link, or null, to tousuHandler on the main thread.
            Message msg = tousuHandler.obtainMessage();
            msg.what = 521;
            msg.obj = link;
            tousuHandler.sendMessage(msg);

        }

    }

    /**
     * Created in a field initializer while the activity is built on the main thread, so spinner
     * and activity work happens there. Message 811 fills the complaint type spinner; message 521
     * opens a lookup result.
     */
    public Handler tousuHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
            case 811:
                String[] arr = (String[]) msg.obj;// 投诉类型名称数组

                // Uses the server's titles in the order they arrived, so position plus one below
                // gives the matching type number.
                ArrayAdapter<String> adpter = new ArrayAdapter<String>(
                        getApplicationContext(), R.layout.myspinner, arr);
                adpter.setDropDownViewResource(R.layout.mydopspinner);
                tousutype.setAdapter(adpter);
                tousutype
                        .setOnItemSelectedListener(new OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> arg0,
                                    View arg1, int arg2, long arg3) {

                                typeposition = arg2 + 1;
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> arg0) {
                            }
                        });

                break;
            case 521:
                if (msg.obj == null) {
                    dialogSuccess(CouncilActivity.this, "查询密码错误");
                    break;
                }
                // Passes the result link under both CST.STR_URL and tap to QueWebActivity.
                Intent intent = new Intent(CouncilActivity.this,
                        QueWebActivity.class);
                Bundle data = new Bundle();
                data.putString(CST.STR_URL, msg.obj.toString());
                data.putString("tap", msg.obj.toString());
                intent.putExtras(data);
                startActivity(intent);
                break;
            }
        };
    };

    // 投诉类型获取
    public class Tousuthread implements Runnable {

        /**
         * Complaint types parsed from the server reply; only their titles are kept for the
         * spinner.
         */
        private List<TousuMessage> items;

        @Override
        public void run() {
            // Sends method=11 to the type endpoint and reads the reply with
            // ParserByPULL.getTousuItem.
            Map<String, String> params = new HashMap<String, String>();
            params.put("method", "11");
            try {
                String pathString = "http://app.example/complaint/type?";
                InputStream inputStream = HttpUtilsIN.submitPostData(
                        pathString, getApplicationContext(), params, "UTF-8");
                items = ParserByPULL.getTousuItem(inputStream);
                // Copies the titles in order into an array, which message 811 hands to the spinner
                // on the main thread.
                int size = items.size();
                String[] attStrings = new String[size];

                for (int i = 0; i < items.size(); i++) {
                    attStrings[i] = items.get(i).getTitle();

                }

                Message message = Message.obtain();
                message.what = 811;
                message.obj = attStrings;

                tousuHandler.sendMessage(message);

            } catch (Exception e) {
            }
        }

    }
}
