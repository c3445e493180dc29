/*
 * Full-screen activity that hosts the SDK's live-stream fragment. onCreate removes the title bar,
 * then init inflates the layout, builds the fragment with the live-mode argument and adds it to
 * the container only once. The back key is intercepted to show the app's exit dialog instead of
 * closing the screen directly.
 */
package com.zaltevel.PocketQin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.zaltevel.PocketQin.utils.Methods;

import galmevel.ishipinsdk.fragments.IShiPinFragment;

/**
 * 直播Activity
 */
public class LiveActivity extends FragmentActivity {
	private final static String TAG = "MainActivity";
	private final static boolean DEBUG = false;

	private RelativeLayout mRootView;

	private Fragment ishipinFragment;// 需要展示的module Fragment
	private FragmentManager mFragmentMgr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
           
			// Has to run before setContentView in init, because window features cannot be
			// requested once content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
            init();
    }
	/**
	 * 初始化布局和数据
	 */
	private void init() {
		mRootView = (RelativeLayout) View
				.inflate(this, R.layout.galmevel_main, null);
		setContentView(mRootView);

		// 创建Fragment的实例
		ishipinFragment = new IShiPinFragment();

		// 设置参数
		Bundle b = new Bundle();
		b.putString(IShiPinFragment.BUNDLE_KEY, IShiPinFragment.BUNDLE_LIVE);
		
		ishipinFragment.setArguments(b);

		//获得fragment的管理器
		mFragmentMgr = getSupportFragmentManager();
		// After a recreate the restored fragment is already in the container.
		if (mFragmentMgr.findFragmentById(R.id.galmevel_main_fragment_container) != null) {
			return;
		}
		// 创建一个执行fragment命令的实例
		FragmentTransaction transaction = mFragmentMgr.beginTransaction();
		// 添加Fragment
		transaction.add(R.id.galmevel_main_fragment_container, ishipinFragment);

		// Lets the add go through even if the activity state was already saved, at the cost that
		// the add may not survive a later restore.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 点击手机返回按钮事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Methods.backdailog(this);
			return true;
		}
		// Other keys are reported as unhandled without passing through the superclass's default
		// key handling.
		return false;
	}
}
