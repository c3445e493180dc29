/*
 * Handles clicks on the VOD screen's download button by handing the current video to
 * DownloadManager, unless the manager already holds its id; a short toast reports either outcome.
 */
package galmevel.ishipinsdk;

import android.content.res.Resources;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import galmevel.download.utils.DownloadManager;

import java.io.File;

final class DownloadClickListener implements View.OnClickListener
{
	private VodActivity activity;
	
	DownloadClickListener(VodActivity activity)
	{
		this.activity = activity;
	}
	
	@Override public final void onClick(View v)
	{
		final Resources res = activity.getResources();
		final String pkg = activity.getPackageName();
		if(v.getId() == res.getIdentifier("button_download", "id", pkg))
		{ // 确认了点的是下载按钮，所以下面调用下载SDK
			String path = Environment.getExternalStorageDirectory().toString();
			// Built as root + separator + stored sub-path + separator, so DownloadManager receives
			// a directory path that ends in a separator.
			String subPath = path + File.separator + DownloadManager.getStoredSubPath() + File.separator;
			DownloadManager manager = DownloadManager.getInstance(activity);
			// The duplicate check is keyed on the video id, not the URL, so an id already in the
			// manager is not queued again from here.
			if(manager.contains(activity.video.getId()))
				Toast.makeText(activity, "该视频已在下载列表中", Toast.LENGTH_SHORT).show();
			else
			{
				manager.download(
						activity.video.getUrl(),
						activity.video.getId(),
						subPath,
						activity.video.getName(),
						activity.video.getImageUrl());
				Toast.makeText(activity, activity.video.getName() + " 已加入下载", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
