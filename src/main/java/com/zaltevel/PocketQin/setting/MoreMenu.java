/*
 * Shows a menu screen of six rows, each a view that serves as both the click target and the touch
 * target for this activity. onCreate applies the layout through StyleSelector, sets the header
 * title, and registers the activity as both listeners on every row. onTouch only repaints the
 * pressed row's icon, text and background, and returns false so the same gesture still reaches
 * onClick. onClick routes by view id to a handler that starts another screen or opens the system
 * share chooser. Back presses go to Methods.backdailog instead of closing the screen.
 */
package com.zaltevel.PocketQin.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.utils.Methods;
import com.zaltevel.PocketQin.utils.StyleSelector;

public class MoreMenu extends Activity implements View.OnClickListener,
		View.OnTouchListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The findViewById calls below look up rows in the layout passed here, so this call must
		// come first.
		StyleSelector.setStyle(this, R.layout.activity_more_menu);

		Methods.findHeadTitle(this, R.string.more);

		// Each row gets both listeners: the touch listener paints the pressed state and the click
		// listener performs the action. A row id missing from the layout makes findViewById return
		// null, and these calls would then throw.
		View aboutUsMenu = findViewById(R.id.aboutus_menu);
		aboutUsMenu.setOnClickListener(this);
		aboutUsMenu.setOnTouchListener(this);

		View settingMenu = findViewById(R.id.setting_menu);
		settingMenu.setOnClickListener(this);
		settingMenu.setOnTouchListener(this);

		View shareMenu = findViewById(R.id.share_menu);
		shareMenu.setOnClickListener(this);
		shareMenu.setOnTouchListener(this);

		View helpMenu = findViewById(R.id.help_menu);
		helpMenu.setOnClickListener(this);
		helpMenu.setOnTouchListener(this);
		View updateMenu = findViewById(R.id.update_menu);
		updateMenu.setOnClickListener(this);
		updateMenu.setOnTouchListener(this);

		View nfcMenu = findViewById(R.id.nfc_menu);
		nfcMenu.setOnClickListener(this);
		nfcMenu.setOnTouchListener(this);

	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id, so each case must match an id registered in onCreate; any other
		// id falls to default and does nothing.
		switch (v.getId()) {
		case R.id.update_menu:
			clickUpdate();
			break;
		case R.id.setting_menu:
			clickSetting();
			break;
		case R.id.share_menu:
			clickShare();
			break;
		case R.id.nfc_menu:
			clickNfc();
			break;
		case R.id.help_menu:
			clickHelp();
			break;
		case R.id.aboutus_menu:
			clickAboutUs();
			break;

		default:

			break;
		}
	}

	void clickUpdate() {
	}

	void clickAboutUs() {
		startActivity(new Intent(MoreMenu.this, AboutUsActivity.class));
	}

	void clickHelp() {
		startActivity(new Intent(MoreMenu.this, HelperActivity.class));
	}

	void clickShare() {
		// Sets the shared static flag in Methods before the chooser starts; nothing in this class
		// resets it to false.
		Methods.isShareFromMore = true;
		// A plain-text ACTION_SEND intent with a fixed subject and body, wrapped in a chooser so
		// the user picks the receiving app.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "拍拍看客户端分享");
		intent.putExtra(
				Intent.EXTRA_TEXT,
				"我正在使用拍拍看客户端，扫描二维码即可查看商品防伪信息，更有积分兑换、幸运抽奖等活动等着您，快来一起体验吧！http://www.sharedapp.example/down");
		// FLAG_ACTIVITY_NEW_TASK is set on the inner send intent, not on the chooser wrapper that
		// is actually started.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, "分享"));
	}

	void clickSetting() {
		startActivity(new Intent(MoreMenu.this, SettingActivity.class));
	}

	void clickNfc() {
	}

	@Override
	public void onBackPressed() {
		// Overrides the default back behavior: the activity is not finished here, and the press is
		// handed to Methods.backdailog with a null argument.
		Methods.backdailog(null);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every case follows one pattern. It looks up the row's icon and label inside the touched
		// view. On ACTION_DOWN it switches to the highlighted drawable, white text and the index
		// background colour, and on ACTION_UP or ACTION_CANCEL it restores the normal drawable,
		// black text and white background. Other actions such as ACTION_MOVE leave the look
		// unchanged. CANCEL must be handled because a cancelled gesture delivers no UP, and the
		// row would otherwise stay highlighted.
		switch (v.getId()) {
		case R.id.update_menu:
			// The icon and label are searched within v, so their ids only need to be unique inside
			// that row.
			ImageView mImageView = (ImageView) v
					.findViewById(R.id.img_update_menu);
			TextView mTextView = (TextView) v.findViewById(R.id.tv_update_menu);
			if (event.getAction() == MotionEvent.ACTION_DOWN) { // press
				mImageView.setImageDrawable((getResources().getDrawable(
						R.drawable.bg_menu_update_click)));
				mTextView.setTextColor(Color.WHITE);
				v.setBackgroundColor(getResources().getColor(
						R.color.color_bg_index));
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) { // lift
																			// or
																			// cancel
				mImageView.setImageDrawable((getResources().getDrawable(
						R.drawable.bg_menu_update)));
				mTextView.setTextColor(Color.BLACK);
				v.setBackgroundColor(Color.WHITE);
			}
			break;
		case R.id.setting_menu:
			mImageView = (ImageView) v.findViewById(R.id.img_setting_menu);
			mTextView = (TextView) v.findViewById(R.id.tv_setting_menu);
			if (event.getAction() == MotionEvent.ACTION_DOWN) { // press
				mImageView.setImageDrawable((getResources().getDrawable(
						R.drawable.bg_menu_setting_click)));
				mTextView.setTextColor(Color.WHITE);
				v.setBackgroundColor(getResources().getColor(
						R.color.color_bg_index));
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) { // lift
																			// or
																			// cancel
				mImageView.setImageDrawable((getResources().getDrawable(
						R.drawable.bg_menu_setting)));
				mTextView.setTextColor(Color.BLACK);
				v.setBackgroundColor(Color.WHITE);
			}
			break;
		case R.id.share_menu:
			mImageView = (ImageView) v.findViewById(R.id.img_share_menu);
			mTextView = (TextView) v.findViewById(R.id.tv_share_menu);
			if (event.getAction() == MotionEvent.ACTION_DOWN) { // press
				mImageView.setImageDrawable((getResources().getDrawable(
						R.drawable.bg_menu_share_click)));
				mTextView.setTextColor(Color.WHITE);
				v.setBackgroundColor(getResources().getColor(
						R.color.color_bg_index));
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) { // lift
																			// or
																			// cancel
				mImageView.setImageDrawable((getResources().getDrawable(
						R.drawable.bg_menu_share)));
				mTextView.setTextColor(Color.BLACK);
				v.setBackgroundColor(Color.WHITE);
			}
			break;

		case R.id.nfc_menu:
			mImageView = (ImageView) v.findViewById(R.id.img_nfc_menu);
			mTextView = (TextView) v.findViewById(R.id.tv_nfc_menu);
			if (event.getAction() == MotionEvent.ACTION_DOWN) { // press
				mImageView.setImageDrawable((getResources().getDrawable(
						R.drawable.bg_menu_nfc_click)));
				mTextView.setTextColor(Color.WHITE);
				v.setBackgroundColor(getResources().getColor(
						R.color.color_bg_index));
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) { // lift
																			// or
																			// cancel
				mImageView.setImageDrawable((getResources().getDrawable(
						R.drawable.bg_menu_nfc)));
				mTextView.setTextColor(Color.BLACK);
				v.setBackgroundColor(Color.WHITE);
			}
			break;
		case R.id.help_menu:
			mImageView = (ImageView) v.findViewById(R.id.img_help_menu);
			mTextView = (TextView) v.findViewById(R.id.tv_help_menu);
			if (event.getAction() == MotionEvent.ACTION_DOWN) { // press
				mImageView.setImageDrawable((getResources().getDrawable(
						R.drawable.bg_menu_help_click)));
				mTextView.setTextColor(Color.WHITE);
				v.setBackgroundColor(getResources().getColor(
						R.color.color_bg_index));
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) { // lift
																			// or
																			// cancel
				mImageView.setImageDrawable((getResources().getDrawable(
						R.drawable.bg_menu_help)));
				mTextView.setTextColor(Color.BLACK);
				v.setBackgroundColor(Color.WHITE);
			}
			break;
		case R.id.aboutus_menu:
			mImageView = (ImageView) v.findViewById(R.id.img_aboutus_menu);
			mTextView = (TextView) v.findViewById(R.id.tv_aboutus_menu);
			if (event.getAction() == MotionEvent.ACTION_DOWN) { // press
				mImageView.setImageDrawable((getResources().getDrawable(
						R.drawable.bg_menu_aboutus_click)));
				mTextView.setTextColor(Color.WHITE);
				v.setBackgroundColor(getResources().getColor(
						R.color.color_bg_index));
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) { // lift
																			// or
																			// cancel
				mImageView.setImageDrawable((getResources().getDrawable(
						R.drawable.bg_menu_aboutus)));
				mTextView.setTextColor(Color.BLACK);
				v.setBackgroundColor(Color.WHITE);
			}
			break;

		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the view's own handling still runs and
		// onClick fires on release; returning true would swallow every click on these rows.
		return false;
	}

}
