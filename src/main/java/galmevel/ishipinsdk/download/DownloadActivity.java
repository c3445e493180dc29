/*
 * Screen with two pager pages, in-progress and finished downloads, plus a header with tab, back
 * and delete-all buttons. onCreate resolves every view and string by resource name through the
 * resources and packageName fields. ActionClickListener, PageChangeListener and the delete
 * listeners read those fields directly, so they must be set before the listeners are attached. The
 * activity also starts new downloads from launching intents whose data host is download, reading
 * the media location, image, name and id from query parameters.
 */
package galmevel.ishipinsdk.download;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import galmevel.base.Channel;
import galmevel.download.utils.DownloadManager;

import java.io.File;

public class DownloadActivity extends FragmentActivity {

	private static final String TAG = DownloadActivity.class.getSimpleName();
	ViewPager viewPager;
	Button downloadingTab;
	Button downloadedTab;
	Resources resources;
	String packageName;
	/**
	 * Receives the delete messages posted by DeleteConfirmListener.
	 */
	DownloadHandler messageHandler;
	private String hostUrl = null;

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.resources = getResources();
		this.packageName = getPackageName();
		setContentView(resources.getIdentifier("galmevel_activity_download", "layout", packageName));

		// Created before any listener is attached, so a confirmed delete always has a handler to
		// post to.
		this.messageHandler = new DownloadHandler(this);

		ActionClickListener actionClickListener = new ActionClickListener(this);
		View backBtn = findViewById(resources.getIdentifier("galmevel_button_back", "id", packageName));
		backBtn.setOnClickListener(actionClickListener);
		View deleteBtn = findViewById(resources.getIdentifier("galmevel_button_right", "id", packageName));
		deleteBtn.setVisibility(View.VISIBLE);
		deleteBtn.setOnClickListener(actionClickListener);

		this.downloadingTab = ((Button) findViewById(resources.getIdentifier("galmevel_btn_downloading", "id", packageName)));
		downloadingTab.setOnClickListener(actionClickListener);
		this.downloadedTab = ((Button) findViewById(resources.getIdentifier("galmevel_btn_downloaded", "id", packageName)));
		downloadedTab.setOnClickListener(actionClickListener);

		DownloadPagerAdapter pagerAdapter = new DownloadPagerAdapter(this, getSupportFragmentManager());
		viewPager = ((ViewPager) findViewById(resources.getIdentifier("galmevel_viewPager", "id", packageName)));
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener(this));

		// Stored download info is loaded into the manager before the launch intent is handled,
		// because that handling asks the manager whether the id is already present.
		DownloadManager.getInstance(this).readDownloadInfo();
		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// only download links are read; any other link is ignored
		if (null != intent.getData() && "download".equals(intent.getData().getHost())) {
			Uri uri = intent.getData();
			// hostUrl keeps the raw host parameter. For example, host a/b/c gives base a/b/; a
			// value with no '/' makes lastIndexOf return -1, so the base is empty.
			this.hostUrl = uri.getQueryParameter("host");
			// Base URL: the host parameter up to and including its last '/'
			String baseUrl = this.hostUrl.substring(0, 1 + this.hostUrl.lastIndexOf('/'));

			String host = uri.getHost();
			Channel channel = new Channel();
			channel.type = Channel.TYPE_VOD_VIDEO_H264VIDEO;
			// Each path parameter is added to the base before its null check, so a missing
			// location, image or videoName still ends in IllegalArgumentException. The id must
			// parse as an integer, or Integer.valueOf throws NumberFormatException.
			channel.channelUrl.url = baseUrl + uri.getQueryParameter("location");
			if (null == uri.getQueryParameter("location"))
				throw new IllegalArgumentException("location field is missing.");
			channel.imageURL = (baseUrl + uri.getQueryParameter("image"));
			if (null == uri.getQueryParameter("image"))
				throw new IllegalArgumentException("image field is missing.");
			channel.name = uri.getQueryParameter("videoName");
			if (null == uri.getQueryParameter("videoName"))
				throw new IllegalArgumentException("video name field is missing.");
			channel.id = Integer.valueOf(uri.getQueryParameter("id")).intValue();
			if ((null == host) || (!(host.equals("download"))))
				channel = null;
			if (null != channel) {
				DownloadManager downloadManager = DownloadManager.getInstance(this);
				// A download whose id is already known only produces a toast, so the same id is
				// not queued again here.
				if (downloadManager.contains(Long.valueOf(channel.id))) {
					Toast.makeText(this, channel.name + "\n 已在下载", Toast.LENGTH_SHORT).show();
				} else {
					// Files go under the external storage root, in the manager's stored sub-path,
					// ending with a separator.
					String localPath = Environment.getExternalStorageDirectory().toString() + File.separator + DownloadManager.getStoredSubPath() + File.separator;
					downloadManager.download(channel.channelUrl.url, channel.id, localPath, channel.name, channel.imageURL);
					Toast.makeText(this, "正在下载视频：\n" + channel.name, Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	protected void onPostResume() {
		super.onPostResume();

		// getIntent still returns the launch intent here, because onNewIntent does not replace it.
		// A cmmb scheme selects the in-progress page.
		if (null != getIntent() && null != getIntent().getData()) {
			String scheme = getIntent().getData().getScheme();
			if (null != scheme && scheme.equals("cmmb"))
				this.viewPager.setCurrentItem(0);
		}
	}

	/**
	 * Empty fragment the pager adapter falls back to for positions other than 0 and 1.
	 */
	public static class DummySectionFragment extends Fragment {
	}
}
