/*
 * Application subclass that only logs its creation, then runs the default startup.
 */
package com.zaltevel.PocketQin.jpush;

import android.app.Application;
import android.util.Log;

public class ExampleApplication extends Application {
	private static final String TAG = "ExampleApplication";
	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");
		super.onCreate();
	}
}
