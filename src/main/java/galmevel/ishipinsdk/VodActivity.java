/*
 * Plays an on-demand video. onCreate turns the "channel" extra into a player Channel, including
 * the cover image URL. It reuses a VideoPlayerFragment found by id or creates one through
 * ViewHolder.newInstance, then sets its control view ids and starts autoplay. onPostCreate
 * attaches a DownloadClickListener, which reads the video field, to the download button, and below
 * API 16 it zeroes the header's top margin. Completion and most errors close the screen.
 */
package galmevel.ishipinsdk;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import galmevel.base.Channel;
import galmevel.ishipinsdk.download.ViewHolder;
import galmevel.mplayer.player.ErrorListener;
import galmevel.mplayer.player.CompletionListener;
import galmevel.mplayer.player.PlayerError;
import galmevel.mplayer.controller.VideoPlayerFragment;

public class VodActivity extends FragmentActivity implements CompletionListener, ErrorListener {
	/**
	 * Package-private so that DownloadClickListener can read the playing video's id, URL, name and
	 * image URL.
	 */
	galmevel.mplayer.player.Channel video;

	@Override
	public final boolean onCompletion(int event) 
	{
		View root = getWindow().getDecorView();
		// Queues a "playback finished" toast 500 ms later through VodCompleteRunnable, which calls
		// finish() as well; the finish() below starts closing the activity at once.
		root.postDelayed(new VodCompleteRunnable(this), 500);
		finish();
		return false;
	}
	
	@Override
	public final boolean onError(PlayerError error, String message) {
		// NO_VIDEO, NO_AUDIO and URL_ERROR are ignored. Any other error is posted so it can be
		// logged, toasted and followed by finish(). Both paths return false.
		switch (error) {
		// 无视频、无音频和地址错误不提示
		case NO_VIDEO:
		case NO_AUDIO:
		case URL_ERROR:
			return false;
		default:
			break;
		}
		getWindow().getDecorView()
				.post(new VodErrorRunnable(this, error, message));
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keeps the screen on while this window is visible during playback.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		
		// Has to come before setContentView below, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(getResources().getIdentifier("galmevel_activity_content",
				"layout", getPackageName()));
		if(Build.VERSION.SDK_INT > 15)
        {
        	getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE | 
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
		final Channel channel = (Channel) getIntent().getSerializableExtra(
				"channel");
		galmevel.mplayer.player.Channel video = new galmevel.mplayer.player.Channel(channel.id);
		video.setUrl(channel.channelUrl.url);
		video.setName(channel.name);
		video.setType(channel.type);
		// Only the VOD path copies the cover URL; DownloadClickListener later passes it to
		// DownloadManager.
		video.setImageUrl(channel.imageURL);//读取影片封面URL，用来创建实例时保存
		this.video = video;

		if (this.video != null) {
			FragmentManager fm = getSupportFragmentManager();
			final int fragmentLayoutId = getResources().getIdentifier(
					"galmevel_fragment_vod", "layout", getPackageName());
			// The lookup uses the fragment layout's resource id, so the fragment is reused only
			// when one is registered under that id; otherwise a new one is created with both
			// listeners.
			VideoPlayerFragment f = (VideoPlayerFragment) fm
					.findFragmentById(fragmentLayoutId);
			if (f != null) { // 已有Fragment时直接复用
				// A reused fragment only receives the new channel; its error and completion
				// listeners keep whatever they were.
				f.setChannel(this.video);
			}
			else { // 没有时创建Fragment
				final int videoViewId = getResources().getIdentifier(
						"galmevel_videosurfaceview", "id", getPackageName());
				f = ViewHolder.newInstance(this.video, fragmentLayoutId,
						videoViewId);
				f.setErrorListener(this);
				f.setCompletionListener(this);
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.replace(
						getResources().getIdentifier("frameLayout_vod", "id",
								getPackageName()), f);

				transaction.commit();
			}
			// These view-id setters and autoplay apply to both the reused and the newly created
			// fragment.
			f.setPauseViewId(getResources().getIdentifier("galmevel_pause", "id",
					getPackageName()));
			f.setSeekBarId(getResources().getIdentifier(
					"galmevel_seekbar_video", "id", getPackageName()));
			f.setControlViewId(getResources().getIdentifier(
					"galmevel_change_screen", "id", getPackageName()));
			f.setSlideViewIds(getResources().getIdentifier(
					"galmevel_layout_volume_hint", "id", getPackageName()),
					getResources().getIdentifier("galmevel_textView_volume",
							"id", getPackageName()));
			f.setTitleViewId(getResources().getIdentifier("galmevel_textview_play_time", "id", getPackageName()));
			f.setElapsedViewId(getResources().getIdentifier("galmevel_textview_play_lefttime", "id", getPackageName()));
			f.setHintViewId(getResources().getIdentifier("imageView_gesture_hint", "id", getPackageName()));
			f.enableAutoPlay(true);
		} else {
			Log.e("VodActivity", "channel is empty");
			Toast.makeText(getApplicationContext(), "此频道暂时无法播放", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
    protected void onPostCreate(Bundle savedInstanceState) 
    {
		super.onPostCreate(savedInstanceState);
		if (video != null) {
			findViewById(
					getResources().getIdentifier("button_download", "id",
							getPackageName())).setOnClickListener(
					new DownloadClickListener(this));
		}
		if (Build.VERSION.SDK_INT < 16) {

			int id = getResources().getIdentifier(
					"galmevel_relativelayout_video_top", "id", getPackageName());
			View view = findViewById(id);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			params.topMargin = 0;
			view.setLayoutParams(params);
		}
	}
}
