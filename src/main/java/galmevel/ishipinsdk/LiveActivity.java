/*
 * Plays a live channel full-screen. onCreate copies the Serializable "channel" extra into a player
 * Channel, builds a VideoPlayerFragment through ViewHolder.newInstance, wires its view ids with
 * this activity as error listener, and places it in the "frameLayout_vod" container with autoplay
 * on. Player errors other than missing video, missing audio and bad URL are posted to the decor
 * view as a LiveErrorRunnable, which logs, toasts and closes the screen. On API levels below 16,
 * onPostCreate zeroes the top margin of the video header instead of using system UI flags.
 */
package galmevel.ishipinsdk;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import galmevel.base.Channel;
import galmevel.ishipinsdk.download.ViewHolder;
import galmevel.mplayer.player.ErrorListener;
import galmevel.mplayer.player.PlayerError;
import galmevel.mplayer.controller.VideoPlayerFragment;

public class LiveActivity extends FragmentActivity implements ErrorListener 
{
	/**
	 * Player-side copy of the intent's channel, set once in onCreate.
	 */
	private galmevel.mplayer.player.Channel video;
	
	@Override
	public final boolean onError(PlayerError error, String message)
	{
		// Every path returns false: the three listed errors are dropped, and any other error ends
		// the activity.
		switch(error)
		{
			// 无视频、无音频和地址错误不提示
			case NO_VIDEO:
			case NO_AUDIO:
			case URL_ERROR:
				return false;
			default:
				break;
		}
		// Posting queues the toast and finish() on the UI thread's message queue instead of
		// running them inside the player callback.
		getWindow().getDecorView().post(new LiveErrorRunnable(this, error, message));
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		
        // SDK_INT > 15 means API 16 and up, where these layout flags are used; older versions get
        // the margin change in onPostCreate.
        if(Build.VERSION.SDK_INT > 15)
        {
        	getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE | 
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
	    
	    setContentView(getResources().getIdentifier("galmevel_activity_content", "layout", getPackageName()));
	    
		// Requires a "channel" extra with a non-null channelUrl, since both are dereferenced
		// directly.
		final Channel channel = (Channel)getIntent().getSerializableExtra("channel");
		galmevel.mplayer.player.Channel video = new galmevel.mplayer.player.Channel(channel.id);
		video.setUrl(channel.channelUrl.url);
		video.setName(channel.name);
		video.setType(channel.type);
		this.video = video;
		
		// Every layout and view id is resolved by name through getIdentifier, so these names must
		// exist in the host package's resources.
		final int videoViewId = getResources().getIdentifier("galmevel_videosurfaceview", "id", getPackageName());
		final int fragmentLayoutId = getResources().getIdentifier("galmevel_fragment_live", "layout", getPackageName());
		final VideoPlayerFragment f = ViewHolder.newInstance(this.video, fragmentLayoutId, videoViewId);
		f.setErrorListener(this);
		f.setControlViewId(getResources().getIdentifier("galmevel_change_screen", "id", getPackageName()));
		f.setPauseViewId(getResources().getIdentifier("galmevel_imageView_play", "id", getPackageName()));
		f.setSlideViewIds(getResources().getIdentifier("galmevel_textView_volume", "id", getPackageName()), 
				getResources().getIdentifier("galmevel_textView_volume", "id", getPackageName()));
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		transaction.replace(getResources().getIdentifier("frameLayout_vod", "id", getPackageName()), f);
		
		transaction.commit();
	    
		f.enableAutoPlay(true);
	}
	
    @Override
    protected void onPostCreate(Bundle savedInstanceState) 
    {
        super.onPostCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT < 16)
        {	
    		int id = getResources().getIdentifier("galmevel_relativelayout_video_top", "id", getPackageName());
            View view = findViewById(id);
    		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();		
    		params.topMargin = 0;
    		view.setLayoutParams(params);
        }
    }	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch(item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
