/*
 * Posted after playback completes; it shows a short "playback finished" toast through the
 * application context and finishes the VOD activity.
 */
package galmevel.ishipinsdk;

import android.widget.Toast;

final class VodCompleteRunnable implements Runnable
{
	private VodActivity activity;

	VodCompleteRunnable(VodActivity activity)
	{
		this.activity = activity;
	}
	
	@Override public final void run()
	{
		Toast.makeText(activity.getApplicationContext(), "播放完毕", Toast.LENGTH_SHORT).show();
		activity.finish();
	}
}
