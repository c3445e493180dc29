/*
 * Shows an IShiPinFragment without a title bar. The fragment gets the argument "bundle_key" =
 * "live" and is added to galmevel_main_fragment_container inside the inflated galmevel_main
 * layout.
 */
package galmevel.ishipinsdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.zaltevel.PocketQin.R;

import galmevel.ishipinsdk.fragments.IShiPinFragment;

public class MainActivity extends FragmentActivity {
	private static final String TAG = "MainActivity";
	private static final boolean DEBUG = false;

	private RelativeLayout mRootView;
	private Fragment ishipinFragment;
	private FragmentManager mFragmentMgr;

	@Override
	public void onCreate(Bundle savedBundle) {
		super.onCreate(savedBundle);
		// The feature request has to come before setContentView, which is why it runs before
		// init().
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		init();
	}

	private void init() 
	{
		mRootView = (RelativeLayout) View.inflate(this, R.layout.galmevel_main, null);
		setContentView(mRootView);
		ishipinFragment = new IShiPinFragment();
		Bundle args = new Bundle();
		args.putString("bundle_key", "live");
		ishipinFragment.setArguments(args);
		mFragmentMgr = getSupportFragmentManager();
		mFragmentMgr
				.beginTransaction()
				.add(R.id.galmevel_main_fragment_container, ishipinFragment)
				.commitAllowingStateLoss();
	}
}
