/*
 * Collects a phone number, a text and up to five pictures, then sends them from a worker thread.
 * The screen runs in report mode or suggestion mode, depending on the CST.ISREPORT extra, and the
 * mode changes the layout, the send path and the back key. Pictures come from the multi-photo
 * picker, or from the camera followed by a system crop. Their paths go into the static datas list,
 * which backs the grid adapter. Picker results arrive in onTabActivityResult, either from the tab
 * host or through onActivityResult when this screen stands alone.
 */
package com.zaltevel.PocketQin.conveniency;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.PocketQin.Adapter.AdpterImagePicker;
import com.zaltevel.PocketQin.Adapter.OnTabActivityResultListener;
import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.multiphotoselect.MultiPhotoSelectActivity;
import com.zaltevel.PocketQin.utils.ButtomMenu;
import com.zaltevel.PocketQin.utils.Log;
import com.zaltevel.PocketQin.utils.Methods;
import com.zaltevel.PocketQin.utils.ModelDialog;
import com.zaltevel.PocketQin.utils.NetworkManager;
import com.zaltevel.PocketQin.utils.StyleSelector;
import com.zaltevel.PocketQin.utils.Validate;
import com.zaltevel.PocketQin.utils.cst.CST;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ReportNewsActivity extends Activity implements View.OnClickListener,OnTabActivityResultListener{
	private static final String TAG = "ReportNewsActivity";

	/**
	 * Read from the CST.ISREPORT extra and left false when the intent has no extras; it picks the
	 * layout in findView and the back-key handling in onKeyDown.
	 */
	private boolean isReport = false;

	private EditText etTel;
	private EditText etContent;
	private Button btnReWrite;
	private Button btnSend;
	private Button btnCall;
	private ImageView btnAdd;
	private Bundle thisBundle;
	private static final String PHONE_NUMBER = "tel";
	/**
	 * REPORT and SUGGESTION are the same key, so the map the thread builds holds exactly one
	 * content entry in either mode.
	 */
	private static final String REPORT = "content";
	private static final String SUGGESTION = "content";
	private TextView tvHint;
	private TextView tvSuggestionHint;
	private TextView tvReportHint;
	private reportThread rTask;
	private GridView grvImagePicker;
	private LinearLayout ltButtomMenu;

	private static final int PHOTOHRAPH = 11;// 拍照
	public static final int PHOTOZOOM = 12; // 缩放
	public static final int PHOTORESOULT = 13;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final int NONE = 0;
	/**
	 * Set in dialogPicUpload before the camera starts and read again when PHOTOHRAPH returns, so
	 * the crop works on the file the camera wrote.
	 */
	private String camreOutputImage;
	/**
	 * Static, so every instance shares this one list and it outlives any single instance; the add
	 * button and the gallery branch hold it to at most five paths.
	 */
	public static ArrayList<String> datas = new ArrayList<String>();
	BaseAdapter adapter;
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "onResume");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StyleSelector.setStyle(this, R.layout.server_report);
		initActivity();
	}

	/** 初始化Activity */
	private void initActivity() {
		// getExtras can return null, in which case the screen stays in suggestion mode.
		thisBundle = getIntent().getExtras();
		if (thisBundle != null) {
			isReport = thisBundle.getBoolean(CST.ISREPORT);
		}
		findView();
		setOnClickListener();
		initImagaePicker();
	}

	private void findView() {
		ltButtomMenu = (LinearLayout)findViewById(R.id.lt_buttom_menu);
		etTel = (EditText) findViewById(R.id.et_report_tel);
		etContent = (EditText) findViewById(R.id.et_report_content);
		btnReWrite = (Button) findViewById(R.id.btn_report_rewrite);
		btnSend = (Button) findViewById(R.id.btn_report_send);
		btnCall = (Button) findViewById(R.id.btn_report_call);

		tvHint = (TextView) findViewById(R.id.tv_report_hint);
		tvSuggestionHint = (TextView) findViewById(R.id.tv_suggestion_hint);
		// Uses the same id as tvHint, so both fields refer to one view, and the setText below
		// changes that hint.
		tvReportHint = (TextView) findViewById(R.id.tv_report_hint);
		if (isReport) {
			// 手机报
			btnCall.setVisibility(View.VISIBLE);
			tvHint.setVisibility(View.VISIBLE);
			tvSuggestionHint.setVisibility(View.VISIBLE);
		} else {
			// 干事
			etContent.setHint(R.string.edittext_hint_suggestion);
			etTel.setVisibility(View.GONE);
			tvSuggestionHint.setVisibility(View.GONE);
			tvReportHint.setText(R.string.report_hint3);
			
			ltButtomMenu.setVisibility(View.VISIBLE);
			new ButtomMenu().findViewButtomMenu(this, 1);
		}
		
	}

	private void setOnClickListener() {
		btnReWrite.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnCall.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_report_rewrite:
			etContent.setText("");
			break;
		case R.id.btn_report_send:
			// emptyCheck needs the phone only while its field is visible, which is report mode
			// alone.
			if (emptyCheck()) {
				startSendReport();
				// The thread copied the text when it was constructed, so clearing the fields here
				// does not blank what it sends.
				etContent.setText("");
				etTel.setText("");
			} else {
				Validate.Toast(this, getResources().getString(R.string.emptyHint));
			}
			break;
		case R.id.btn_report_call:
			// An empty company picks the confirm-to-call-media text in makePhoneCallDialog.
			makePhoneCallDialog(this, "", CST.MEDIA_NUMBER);
			break;
		default:
			break;
		}
	}

	
	/**
	 * 添加上传图片
	 */
	private void initImagaePicker() {
		btnAdd = (ImageView) findViewById(R.id.btn_add_upload_pic);
		grvImagePicker = (GridView) findViewById(R.id.gridImagePicker);

		adapter = new AdpterImagePicker(this, datas);
		grvImagePicker.setAdapter(adapter);

		grvImagePicker
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// The entry equal to "ADD_ICON" is never removed; returning false leaves
						// the long press unconsumed.
						if (!"ADD_ICON".equals(datas.get(position).toString())) {
							datas.remove(position);

							adapter.notifyDataSetChanged();
						}
						return false;
					}
				});

		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Five entries already present means size is 5 or more, so a sixth add is refused.
				if(datas.size() > 4) {
					Validate.Toast(ReportNewsActivity.this, "只能上传5张图片");
				} else {
					dialogPicUpload();
				}
				
			}
		});

	}

	private void dialogPicUpload() {
		// The file name is a timestamp down to milliseconds, so two photos taken in the same
		// second still get different names.
		camreOutputImage = Methods.getAutoDirectory(true, true)
				+ new java.text.SimpleDateFormat("yyyyMMddHHmmssSSS")
						.format(new java.util.Date()) + ".jpg";
		final File file = new File(camreOutputImage);
		// 创建目录
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		new AlertDialog.Builder(this)
				.setTitle("")
				.setCancelable(true)
				.setNegativeButton(getResources().getString(R.string.gallery),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Request code 1 is the gallery branch in onTabActivityResult.
								Intent getImage = new Intent(
										ReportNewsActivity.this,
										MultiPhotoSelectActivity.class);
								// In a tab the host starts the request and hands the result on through
								// onTabActivityResult; started alone, this screen starts it itself.
								host().startActivityForResult(getImage, 1);
							}
						})
				.setPositiveButton(getResources().getString(R.string.camera),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								Intent cameraIntent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// 指定照片保存路径
								cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(file));
								cameraIntent.putExtra(
										MediaStore.EXTRA_VIDEO_QUALITY, 1);

								// PHOTOHRAPH returns to the branch that starts the crop on
								// camreOutputImage.
								host().startActivityForResult(
										cameraIntent, PHOTOHRAPH);
							}
						}).show();

	}
	
	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		android.util.Log.e("onTabActivityResult", "onActivityResult");
		if (requestCode == 1 && resultCode == RESULT_OK) {

			@SuppressWarnings("unchecked")
			ArrayList<String> selectedItems = data.getStringArrayListExtra(MultiPhotoSelectActivity.SELECT_PIC);
			android.util.Log.e("picturePath", selectedItems.toString());
			// The free room is 5 minus tempCount. With 3 pictures held, room is 2: choosing 1 adds
			// it whole, while choosing 4 fails the check and the loop adds only the first 2.
			int tempCount = datas.size();
			if(selectedItems.size() != 0) {
				if(selectedItems.size() < (5-tempCount)) {
					datas.addAll(selectedItems);
				} else {
					for(int i = 0; i < (5 - tempCount); i++) {
						datas.add(selectedItems.get(i));
					}
				}
			}
			adapter.notifyDataSetChanged();

		} else if (requestCode == PHOTOHRAPH && resultCode == RESULT_OK) {

			// The camera returns no path, so the one stored before launch is used.
			final File file = new File(camreOutputImage);

			startPhotoZoom(Uri.fromFile(file));

		} else if (requestCode == PHOTORESOULT) {
			// 取消裁剪时没有返回数据
			Bundle extras = data != null ? data.getExtras() : null;
			if (extras != null) {
				// The crop was asked for return-data, so the bitmap comes back in the "data" extra
				// and not as a file.
				Bitmap photo = extras.getParcelable("data");
				String newIMGFile = Methods.getAutoDirectory(true, true)
						+ new java.text.SimpleDateFormat("yyyyMMddHHmmssSSS")
								.format(new java.util.Date()) + ".jpg";
				final File file = new File(newIMGFile);
				// 创建目录
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}

				FileOutputStream b = null;
				try {
					b = new FileOutputStream(newIMGFile);
					// Saved as JPEG at quality 75 under a new timestamped name, and only then
					// added to datas.
					photo.compress(Bitmap.CompressFormat.JPEG, 75, b); // 把数据写入文件

					datas.add(newIMGFile);
					adapter.notifyDataSetChanged();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}

		}

	}
	
	/**
	 * 调用系统裁剪
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop for a square 640 by 640 result returned as a bitmap in the extras.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		intent.putExtra("return-data", true);
		host().startActivityForResult(intent, PHOTORESOULT);
	}

	/** 作为 Tab 内容时为宿主，单独启动时为本界面 */
	private Activity host() {
		// In a tab, getParent is the host, which receives activity results and forwards them to
		// onTabActivityResult.
		return getParent() != null ? getParent() : this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Used when this screen was started alone and host() returned this.
		onTabActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 压缩图片
	 */
	private ArrayList<String> imageCompress(ArrayList<String> selectedItems) {
		// Each path is decoded and written again as JPEG at quality 40 under a new timestamped
		// name. New paths keep the input order, and a file that cannot be opened is skipped, so
		// the result can be shorter than the input.
		ArrayList<String> newSelectItems = new ArrayList<String>();
		
		for(int i = 0; i < selectedItems.size(); i++) {
			String oldPath = selectedItems.get(i).toString();
			String newPath = Methods.getAutoDirectory(true, true)
                    + new java.text.SimpleDateFormat("yyyyMMddHHmmssSSS")
            .format(new java.util.Date()) + ".jpg";
			Bitmap compressImg = BitmapFactory.decodeFile(oldPath);
			
			final File file = new File(newPath);
			// 创建目录
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			
			FileOutputStream b = null;
			try {
				b = new FileOutputStream(newPath);
				compressImg.compress(Bitmap.CompressFormat.JPEG, 40, b); // 把数据写入文件
				newSelectItems.add(newPath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return newSelectItems;
	}
	
	
	private void startSendReport() {
		// Offline, no thread starts and only the failure dialog is shown.
		if (NetworkManager.isOnLine(this)) {
			rTask = new reportThread();
			rTask.running = true;
			rTask.start();
			// The success dialog shows as soon as the thread starts, before the upload finishes.
			dialogSuccess(
					this,
					getResources().getString(R.string.sendSuccess));
		} else {
			dialogSuccess(this,
					getResources().getString(R.string.sendFailed));
		}
		rTask = new reportThread();
		rTask.running = true;

	}

	public static void makePhoneCallDialog(final Activity activity,
			String company, final String phonenum) {
		final Dialog mDialog = new ModelDialog(activity,
				R.layout.dialog_model, R.style.Theme_dialog, true);
		TextView tvContent = (TextView) mDialog
				.findViewById(R.id.tv_content_dialogModel);
		// An empty company shows the media confirmation, CST.FROM_YP shows just the number, and
		// anything else prefixes the number with the confirm-to-call text.
		if ("".equals(company)) {
			tvContent.setText(activity.getResources().getString(
					R.string.confirm_to_call_media));
		} else if (CST.FROM_YP.equals(company)) {
			tvContent.setText(phonenum);
		} else {
			tvContent.setText(activity.getResources().getString(
					R.string.confirm_to_call)
					+ " " + phonenum);
		}

		Button btn_ok = (Button) mDialog.findViewById(R.id.btn_ok_dialogModel);

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 拨打电话
				mDialog.dismiss();

				// ACTION_CALL places the call directly, without going through the dialer.
				Intent phoneCallIntent = new Intent(
						Intent.ACTION_CALL,
						Uri.parse("tel:" + phonenum));
				activity.startActivity(phoneCallIntent);
			}
		});

		Button btn_cancel = (Button) mDialog
				.findViewById(R.id.btn_cancel_dialogModel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.show();

	}

	public static void dialogSuccess(final Activity activity, String text) {
		final Dialog mDialog = new ModelDialog(activity,
				R.layout.dialog_model, R.style.Theme_dialog, true);
		TextView tvContent = (TextView) mDialog
				.findViewById(R.id.tv_content_dialogModel);

		tvContent.setText(text);
		tvContent.setTextSize(15);

		Button btn_ok = (Button) mDialog.findViewById(R.id.btn_ok_dialogModel);

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();

			}
		});

		Button btn_cancel = (Button) mDialog
				.findViewById(R.id.btn_cancel_dialogModel);
		// The cancel button is hidden, so OK is the only way to close this message dialog.
		btn_cancel.setVisibility(View.GONE);

		mDialog.show();

	}

	/**
	 * Sends one report off the UI thread, in report mode with datas or in suggestion mode with the
	 * text only.
	 */
	class reportThread extends Thread implements Runnable {
		boolean running = true;
		// 在界面清空输入框之前取得要发送的内容
		private final String tel = "" + etTel.getText();
		private final String content = "" + etContent.getText();

		@Override
		public void run() {
			// Gives this worker thread its own Looper.
			Looper.prepare();
			while (running) {
				// Clearing the flag first means the loop body runs once.
				running = false;
				HashMap<String, String> map = new HashMap<String, String>();

				map.put(PHONE_NUMBER, tel);

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("aid", "2");
				// btnCall is made visible in findView only in report mode, so this check picks the
				// mode.
				if (btnCall.getVisibility() == View.VISIBLE) {// 手机报Feedback
					map.put(REPORT, content);
					System.out.println("map:   " + map);
					// Sends the phone and content together with every path in datas.
					Methods.upload(map, datas);
				} else {// 干事版:Suggestions
					map.put(SUGGESTION, content);
					NetworkManager.getXML(
							"http://service.example/suggest/post", map);
				}

			}
		}
	}

	/**
	 * With the phone field visible, both fields must be non-empty after trimming; otherwise only
	 * the content must be. Whitespace alone counts as empty.
	 */
	private boolean emptyCheck() {
		boolean check = false;
		if (etTel.getVisibility() == View.VISIBLE) {
			if (!"".equals(etTel.getText().toString().trim())
					&& !"".equals(etContent.getText().toString().trim())) {
				check = true;

			} else {
				check = false;
			}
		} else {
			if (!"".equals(etContent.getText().toString().trim())) {
				check = true;

			} else {
				check = false;
			}
		}
		return check;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the press is handled; the release falls through and returns false.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// Report mode hands the back key to Methods.backdailog, while suggestion mode
				// finishes at once; either way returning true consumes the key.
				if (isReport ) {
					Methods.backdailog(this);
				} else {
					this.finish();
				}
				return true;
			default:
				return false;
			}
		} else {
			return false;
		}

	}
	
	/**
	 * Uploads datas with no form fields, from a new thread that has its own Looper.
	 */
	private void startUploadPic() {

		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				Methods.upload(null, datas);
			}
		}.start();

	}

}
