/*
 * Shows the settings screen and keeps each option in the SharedPreferences file named by
 * CST_SharePreferName.NAME_SETTING. initActivity looks up the views, loads the stored values into
 * the check boxes and the font-size button, and then attaches listeners. It runs again after the
 * night style changes, because the layout is reloaded then. Toggles reach storage either directly
 * through onCheckedChanged or through the row click handlers, which flip a check box. The font
 * size is kept as the string "-1", "0" or "1" and shown through exchangeSize, and a clean dialog
 * deletes the main directory on a background thread and clears several preference files.
 */
package com.zaltevel.PocketQin.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.utils.Log;
import com.zaltevel.PocketQin.utils.Methods;
import com.zaltevel.PocketQin.utils.ModelDialog;
import com.zaltevel.PocketQin.utils.StyleSelector;
import com.zaltevel.PocketQin.utils.cst.CST_SharePreferName;

import java.io.File;

public class SettingActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private TextView tv_title_clean, tv_content_clean;
	private TextView tv_title_night, tv_content_night;
	private CheckBox chk_night;
	private TextView tv_title_sound, tv_content_sound;
	private CheckBox chk_sound;
	private TextView tv_title_nopic, tv_content_nopic;
	private CheckBox chk_nopic;
	private TextView tv_title_front, tv_content_front;
	private Button btnFront;

	private View mBtnBack;
	private RelativeLayout layout_clean_setting, layout_night_setting,
			layout_nopic_setting;
	private RelativeLayout layout_sound_setting, layout_front_setting;
	private LinearLayout ltMenuLeft, ltMenuRight;

	/**
	 * sp and editor are assigned in findView, so they stay null until initActivity has run; the
	 * single editor is reused for every commit.
	 */
	private SharedPreferences sp = null;
	private Editor editor = null;

	private Dialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StyleSelector.setStyle(this, R.layout.activity_setting);

		initActivity();
	}

	private void initActivity() {
		findView();
		// setText must come before setListener. Otherwise, setChecked on the restored values would
		// call onCheckedChanged and write each value back, and for the night box it would recreate
		// the other screens and reload this one during setup.
		setText();
		setListener();
	}

	void findView() {
		ltMenuLeft = (LinearLayout) findViewById(R.id.lt_bottom_menu_left);
		ltMenuRight = (LinearLayout) findViewById(R.id.lt_bottom_menu_right);
		// The right bottom menu and the cache-clean row are set GONE on every layout load.
		ltMenuRight.setVisibility(View.GONE);
		tv_title_clean = (TextView) findViewById(R.id.tv_title_clean_setting);
		tv_content_clean = (TextView) findViewById(R.id.tv_content_clean_setting);

		tv_title_night = (TextView) findViewById(R.id.tv_title_night_setting);
		tv_content_night = (TextView) findViewById(R.id.tv_content_night_setting);
		chk_night = (CheckBox) findViewById(R.id.chk_night_setting);

		tv_title_sound = (TextView) findViewById(R.id.tv_title_sound_setting);
		tv_content_sound = (TextView) findViewById(R.id.tv_content_sound_setting);
		chk_sound = (CheckBox) findViewById(R.id.chk_sound_setting);

		tv_title_nopic = (TextView) findViewById(R.id.tv_title_nopic_setting);
		tv_content_nopic = (TextView) findViewById(R.id.tv_content_nopic_setting);
		chk_nopic = (CheckBox) findViewById(R.id.chk_nopic_setting);

		tv_title_front = (TextView) findViewById(R.id.tv_title_front_setting);
		tv_content_front = (TextView) findViewById(R.id.tv_content_front_setting);
		btnFront = (Button) findViewById(R.id.btn_front_setting);
		layout_clean_setting = (RelativeLayout) findViewById(R.id.layout_clean_setting);
		layout_clean_setting.setVisibility(View.GONE);
		layout_night_setting = (RelativeLayout) findViewById(R.id.layout_nigbht_setting);
		layout_sound_setting = (RelativeLayout) findViewById(R.id.layout_sound_setting);
		layout_nopic_setting = (RelativeLayout) findViewById(R.id.layout_nopic_setting);
		layout_front_setting = (RelativeLayout) findViewById(R.id.layout_front_setting);

		// Fetched again on every initActivity; each commit through editor writes to this file
		// synchronously.
		sp = getSharedPreferences(CST_SharePreferName.NAME_SETTING,
				Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	void setText() {

		tv_title_clean.setText(getResources().getString(R.string.cleanCache));

		tv_title_night.setText(getResources().getString(R.string.nightStyle));

		tv_title_sound.setText(getResources().getString(R.string.scanSound));

		tv_title_nopic.setText(getResources().getString(R.string.switch3gWifi));

		tv_title_front.setText(getResources().getString(R.string.fontSize));

		// Defaults when nothing is stored: font size "0" (middle), night style and no-picture off,
		// and scan sound on.
		String size = sp.getString(CST_SharePreferName.FRONT_SIZE, "0");
		chk_night.setChecked(sp.getBoolean(CST_SharePreferName.NIGHT_STYLE,
				false));
		chk_nopic.setChecked(sp.getBoolean(CST_SharePreferName.NOPIC, false));
		chk_sound.setChecked(sp.getBoolean(CST_SharePreferName.SCAN_SOUND,
				true));

		btnFront.setText(exchangeSize(size));

	}

	void setListener() {
		chk_night.setOnCheckedChangeListener(this);
		chk_sound.setOnCheckedChangeListener(this);
		chk_nopic.setOnCheckedChangeListener(this);

		layout_clean_setting.setOnClickListener(this);
		layout_night_setting.setOnClickListener(this);
		layout_nopic_setting.setOnClickListener(this);
		layout_sound_setting.setOnClickListener(this);
		layout_front_setting.setOnClickListener(this);
		btnFront.setOnClickListener(this);
		ltMenuLeft.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each box writes its own key with the new state, and any other id falls through to
		// default.
		switch (buttonView.getId()) {
		case R.id.chk_night_setting:
			editor.putBoolean(CST_SharePreferName.NIGHT_STYLE, isChecked)
					.commit();

			// Recreates the other open screens through static references so they pick up the new
			// style. This activity instead reloads its layout and rebinds
			// every field and listener, since the old views are replaced.
			if (Methods.tabControlActivity != null) {
				Methods.tabControlActivity.recreate();
			}
			if (SettingMainActivity.settingMainActivity != null) {
				SettingMainActivity.settingMainActivity.recreate();
			}
			// Reloading the layout replaces every view, so initActivity must follow to rebind the
			// fields, restore the values and reattach listeners to the new views.
			StyleSelector.setStyle(SettingActivity.this,R.layout.activity_setting);
			initActivity();

			break;

		case R.id.chk_sound_setting:
			editor.putBoolean(CST_SharePreferName.SCAN_SOUND, isChecked)
					.commit();
			break;

		case R.id.chk_nopic_setting:
			editor.putBoolean(CST_SharePreferName.NOPIC, isChecked).commit();
			break;

		default:
			break;
		}
	}

	void switchNightState() {
		// Flipping the box with setChecked also runs onCheckedChanged, because the listener is
		// attached. That handler already commits the new value, recreates the other screens and
		// reloads this layout.
		if (chk_night.isChecked()) {
			chk_night.setChecked(false);
		} else {
			chk_night.setChecked(true);
		}

		// After that reload, chk_night refers to the new box, whose state was read back from
		// preferences. This line therefore writes the same value again and repeats the recreate
		// and reload.
		editor.putBoolean(CST_SharePreferName.NIGHT_STYLE, chk_night.isChecked()).commit();
		if (Methods.tabControlActivity != null) {
			Methods.tabControlActivity.recreate();
		}
		if (SettingMainActivity.settingMainActivity != null) {
			SettingMainActivity.settingMainActivity.recreate();
		}

		StyleSelector.setStyle(SettingActivity.this,R.layout.activity_setting);
		initActivity();
	}

	void switchNoPicState() {
		Log.e("setting", "switchNoPicState");
		// As in the night row, setChecked fires onCheckedChanged, which stores the value; the
		// commit below writes the same key with the same state. switchSoundState works the same
		// way.
		if (chk_nopic.isChecked()) {
			chk_nopic.setChecked(false);
		} else {
			chk_nopic.setChecked(true);
		}
		editor.putBoolean(CST_SharePreferName.NOPIC, chk_nopic.isChecked())
				.commit();

	}

	void switchSoundState() {
		if (chk_sound.isChecked()) {
			chk_sound.setChecked(false);
		} else {
			chk_sound.setChecked(true);
		}
		editor.putBoolean(CST_SharePreferName.SCAN_SOUND, chk_sound
				.isChecked()).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_nigbht_setting:
			switchNightState();
			break;
		case R.id.layout_nopic_setting:
			switchNoPicState();
			break;
		case R.id.layout_sound_setting:
			switchSoundState();
			break;
		// The row and the button inside it open the same font-size dialog.
		case R.id.layout_front_setting:
		case R.id.btn_front_setting:
			dialogFrontSize();
			break;
		case R.id.layout_clean_setting:
			showCleanDialog();
			break;
		case R.id.lt_bottom_menu_left:
			// The left bottom menu closes the screen, just as the back key does in onBackPressed.
			finish();
			break;

		default:
			break;
		}
	}
	void showCleanDialog() {
		final ModelDialog dialog = new ModelDialog(SettingActivity.this,
				R.layout.dialog_clean, R.style.Theme_dialog);
		dialog.show();

		Button btn_ok_clean = (Button) dialog.findViewById(R.id.btn_ok_clean);
		btn_ok_clean.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed first. The directory delete runs on a new thread so it
				// does not block the UI thread. The preference clearing below does not wait for
				// that thread, so the toast can appear before the files are gone.
				dialog.dismiss();
				new Thread(new Runnable() {

					@Override
					public void run() {
						Methods.deleteFile(new File(Methods
								.getMainDirectory()));
					}
				}).start();
				// 1.清空缓存
				getSharedPreferences(CST_SharePreferName.NAME_PRODUCT,
						Context.MODE_PRIVATE).edit().clear().commit();
				getSharedPreferences(CST_SharePreferName.NAME_LOCATION,
						Context.MODE_PRIVATE).edit().clear().commit();
				getSharedPreferences(CST_SharePreferName.NAME_SCAN_HISTORY,
						Context.MODE_PRIVATE).edit().clear().commit();

				getSharedPreferences(CST_SharePreferName.NAME_USERINFO,
						Context.MODE_PRIVATE).edit().clear().commit();
				getSharedPreferences(CST_SharePreferName.NAME_USERMAIN,
						Context.MODE_PRIVATE).edit().clear().commit();

				// 2.清空设置
				getSharedPreferences(CST_SharePreferName.FRONT_SIZE,
						Context.MODE_PRIVATE).edit().clear().commit();

				// Also resets the static login flag in Methods, alongside the cleared user
				// preferences.
				Methods.mIsLogin = false;

				Toast.makeText(SettingActivity.this,
						getResources().getString(R.string.cleanup),
						Toast.LENGTH_SHORT).show();
			}
		});

		Button btn_cancel_clean = (Button) dialog
				.findViewById(R.id.btn_cancel_clean);
		btn_cancel_clean.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	private void dialogFrontSize() {
		final Dialog mDialog = new ModelDialog(SettingActivity.this,
				R.layout.dialog_front_size, R.style.Theme_dialog, true);

		TextView view = (TextView) mDialog
				.findViewById(R.id.tv_content_dialogFront);

		// Each size button dismisses the dialog, stores its code and relabels btnFront at once
		// from the same code, without rereading preferences.
		Button btn_s = (Button) mDialog.findViewById(R.id.btn_s_dialogFront);
		btn_s.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				editor.putString(CST_SharePreferName.FRONT_SIZE, "-1")
						.commit();
				btnFront.setText(exchangeSize("-1"));
			}
		});

		Button btn_m = (Button) mDialog.findViewById(R.id.btn_m_dialogFront);
		btn_m.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				editor.putString(CST_SharePreferName.FRONT_SIZE, "0").commit();
				btnFront.setText(exchangeSize("0"));
			}
		});

		Button btn_l = (Button) mDialog.findViewById(R.id.btn_l_dialogFront);
		btn_l.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				editor.putString(CST_SharePreferName.FRONT_SIZE, "1").commit();
				btnFront.setText(exchangeSize("1"));
			}
		});

		// Shown only after all three button listeners are attached.
		mDialog.show();
	}

	/**
	 * Maps the stored code to a label: "-1" gives textSmall, "0" gives textMiddle, and anything
	 * else, including "1" or null, gives textBig.
	 */
	private String exchangeSize(String size) {
		String result;
		if ("-1".equals(size)) {
			result = getResources().getString(R.string.textSmall);
		} else if ("0".equals(size)) {
			result = getResources().getString(R.string.textMiddle);
		} else {
			result = getResources().getString(R.string.textBig);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

}
