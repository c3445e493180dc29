/*
 * Wires an activity's shared bottom menu and header left button. Back finishes the activity, and
 * the right button returns to TabControlActivity. Any button missing from the layout is skipped.
 */
package com.zaltevel.PocketQin.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.TabControlActivity;

/**
 * 界面底部菜单 (layout_buttom_menu)：左键返回，右键回到首页；标题栏左键 mhead_left1_img
 */
public class ButtomMenu {

	/** type 1: 只有返回；2: 返回和首页 */
	public void findViewButtomMenu(Activity activity, int type) {
		// Any type other than 2 hides the home button.
		bind(activity, type == 2);
	}

	/** 带回到首页按钮的底部菜单 */
	public void findViewButtom2Main(Activity activity, int type) {
		// type is not read, so the home button is always shown.
		bind(activity, true);
	}

	private void bind(final Activity activity, boolean showMain) {
		View left = activity.findViewById(R.id.lt_bottom_menu_left);
		View right = activity.findViewById(R.id.lt_bottom_menu_right);
		View head = activity.findViewById(R.id.mhead_left1_img);
		View.OnClickListener back = new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		};
		if (left != null) {
			left.setOnClickListener(back);
		}
		if (head != null) {
			// An activity that implements OnClickListener handles the header button itself. Other
			// activities just finish.
			head.setOnClickListener(activity instanceof View.OnClickListener
					? (View.OnClickListener) activity : back);
		}
		if (right != null) {
			right.setVisibility(showMain ? View.VISIBLE : View.GONE);
			right.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(activity, TabControlActivity.class);
					// If TabControlActivity is already in the task, CLEAR_TOP removes the
					// activities above it, and this activity is then finished too.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
					activity.finish();
				}
			});
		}
	}
}
