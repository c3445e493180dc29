/*
 * Holds the views of one download row plus the entry it shows, so adapters and click listeners can
 * share them through view tags. Both constructors leave every field null for the adapter to fill.
 * Static helpers return the screen height from display metrics, and the real display height read
 * through reflection on Display. A factory packs a channel, a layout id and a surface view id into
 * the arguments of a new SDKPlayerFragment.
 */
package galmevel.ishipinsdk.download;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import galmevel.config.AppConfig;
import galmevel.download.utils.Info;
import galmevel.ishipinsdk.fragments.SDKPlayerFragment;
import galmevel.mplayer.controller.VideoPlayerFragment;
import galmevel.mplayer.player.Channel;

import java.lang.reflect.Method;

/** ViewHolder类，负责缓存Adapter项中所包含的UI实体对象。 */
public class ViewHolder {

	/** 下载项的图标 */
	ImageView icon;

	/** 下载项的删除按钮 */
	ImageView deleteButton;

	/** 下载进度的文本显示 */
	TextView progressText;

	/** 下载进度条 */
	ProgressBar progressBar;

	/** 已完成下载项的标题 */
	TextView finishedTitle;

	/** 下载中项的标题 */
	TextView downloadingTitle;

	/** 下载项的开始/暂停按钮 */
	ImageView downloadButton;

	/** 下载项信息对象 */
	Info info;

	public ViewHolder() {
	}

	public ViewHolder(DownloadAdapter adapter) {
	}

	/**
	 * Height from getMetrics, which may leave out areas such as a navigation bar.
	 */
	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		return dm.heightPixels;
	}


	/**
	 * 初始化播放器
	 * @param channel   频道信息
	 * @param layoutId	布局id
	 * @param surfaceViewId surface view's id 
	 * @return 返回播放器对象
	 */
	public static VideoPlayerFragment newInstance (Channel channel, int layoutId, int surfaceViewId) {
		// A null channel or a non-positive layout or surface id throws before any fragment is
		// created.
		if (channel == null || layoutId <= 0) {
			throw new IllegalArgumentException("Channel is null or id is illegal");
		}		
		if (surfaceViewId <= 0) throw new IllegalArgumentException("surface view id is illegal");

		VideoPlayerFragment player = new SDKPlayerFragment();

		Bundle bundle = new Bundle();
		// These argument keys must match what the player fragment reads back.
		bundle.putInt("arg_layout_id", layoutId);
		bundle.putInt("arg_surfaceView_id", surfaceViewId);
		bundle.putParcelable("arg_channel", channel);

		player.setArguments(bundle);

		return player;
	}

	/**
	 * 获取真实的实际像素大小。
	 */
	public static  int getRealHeightPixels(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
		Display disp = windowManager.getDefaultDisplay();

		int heightPixels = getScreenHeight(context);
		int realHightPixels = heightPixels;
		// API 14 to 16 call getRawHeight and API 17 and up call getRealSize, both by reflection;
		// any exception falls back to the metrics height, and below 14 that height is returned
		// unchanged.
		if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {    
			try {    
				Method mGetRawHeight  = Display.class.getMethod("getRawHeight");    

				realHightPixels = (Integer) mGetRawHeight.invoke(disp);
			}    
			catch(Exception e) {    
				realHightPixels = heightPixels;
			}    
		}    

		else if (Build.VERSION.SDK_INT >= 17) {    
			try {    
				Point point = new Point();  

				Method mGetRealSize  = Display.class.getMethod("getRealSize", Point.class);    
				mGetRealSize.invoke(disp, point);     
				realHightPixels = point.y;  
			}    
			catch(Exception e) {    
				realHightPixels = heightPixels;
			}    
		}    

		// The debug log prints the real height followed by the text "width".
		if (AppConfig.debug)
			Log.d("realHightPixels-heightPixels", realHightPixels + "width");
		return realHightPixels;
	}

}
