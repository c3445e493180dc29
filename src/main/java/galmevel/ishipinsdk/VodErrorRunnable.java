/*
 * Runs later as the VOD screen's error handler: it logs the player error and message under the
 * "VodActivity" tag, shows a short "playback error" toast through the application context, then
 * finishes the activity.
 */
package galmevel.ishipinsdk;

import android.util.Log;
import android.widget.Toast;

import galmevel.mplayer.player.PlayerError;

final class VodErrorRunnable implements Runnable
{
	private VodActivity activity;
	private final PlayerError error;
	private final String message;
	
	VodErrorRunnable(VodActivity activity, PlayerError error, String message)
	{
		this.activity = activity;
		this.error = error;
		this.message = message;
	}
	
	@Override public final void run()
	{
		Log.e("VodActivity", error + "  " + message);
		Toast.makeText(activity.getApplicationContext(), "播放出错", Toast.LENGTH_SHORT).show();
		activity.finish();
	}
}
