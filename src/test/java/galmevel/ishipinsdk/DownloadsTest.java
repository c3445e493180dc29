/*
 * Runs DownloadManager against the stub server's MP4 file and HLS playlist. It checks both the
 * manager's state and DownloadActivity's two list pages: page 0 for downloads in progress and page
 * 1 for finished ones. setUp restarts the download machinery and builds the target folder from
 * external storage and the manager's stored sub-path, so each test starts with no downloads.
 * Helpers start, pause and wait on downloads, and find a pager page by its fragment tag and a row
 * by its title text. Tests cover pause and resume from the screen, the mobile-data prompt, queuing
 * from VodActivity, read-back after a restart with offline playback, and deletion.
 */
package galmevel.ishipinsdk;

import static galmevel.ishipinsdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltevel.PocketQin.R;

import galmevel.base.Channel;
import galmevel.download.utils.DownloadManager;
import galmevel.download.utils.FileDownloader;
import galmevel.download.utils.FileDownloader.DownloadStatus;
import galmevel.ishipinsdk.download.DownloadActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** S4: MP4 and HLS downloads from the stand-in server, on the SDK's download screen. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	/**
	 * Until complete, the MP4 is written as name.tmp in the folder, and the HLS video as a folder
	 * named after it that holds its segments.
	 */
	static final String MP4 = "http://video-app.example/html/vod/news.mp4";
	static final String HLS = "http://video-app.example/html/hls/sea.m3u8";
	String dir;
	DownloadManager manager;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		SdkTestSupport.restartDownloads();
		// The path ends with a separator; the long-id test strips it to check a folder given
		// without one.
		dir = Environment.getExternalStorageDirectory() + "/" + DownloadManager.getStoredSubPath() + "/";
		manager = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
	}

	private void downloadBoth() {
		// Ids 101 and 102 and these titles are what rows, files and manager lookups are checked by
		// later. download returning true means the job was accepted.
		assertTrue(manager.download(MP4, 101, dir, "城市新闻", "http://video-app.example/html/img/news.png"));
		assertTrue(manager.download(HLS, 102, dir, "海边风光", "http://video-app.example/html/img/sea.png"));
	}

	private void downloadBothToTheEnd() throws Exception {
		downloadBoth();
		// Blocks until both reach COMPLETE, or fails when waitFor times out.
		waitFor(() -> manager.getDownloadInfo(101).getStatus() == DownloadStatus.COMPLETE
				&& manager.getDownloadInfo(102).getStatus() == DownloadStatus.COMPLETE);
	}

	private static ListView page(DownloadActivity activity, int page) {
		// A pager page's fragment is found by the tag FragmentPagerAdapter gives it,
		// android:switcher:viewPagerId:position. Page 0 lists running downloads and page 1
		// finished ones.
		return ((ListFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.galmevel_viewPager + ":" + page)).getListView();
	}

	/** Waits until a paused download has stopped writing: an MP4 its temp file, an HLS video its folder. */
	private void stopped(String name) throws InterruptedException {
		File tmp = new File(dir, name + ".tmp"), folder = new File(dir, name);
		long end = System.currentTimeMillis() + 10000;
		// The signature joins the temp file's length with the folder listing. An MP4 with 4096
		// bytes written and no folder gives 4096null. Because written starts empty, at least two
		// samples are always taken.
		String written = "", before;
		do {
			assertTrue("still writing", System.currentTimeMillis() < end);
			before = written;
			Thread.sleep(300);
			// The loop goes on while neither the file nor the folder exists, or while two samples
			// 300 ms apart differ. It fails after 10 seconds.
			written = tmp.length() + Arrays.toString(folder.list());
		} while (!tmp.exists() && !folder.exists() || !written.equals(before));
	}

	/** The row showing a name, with the row's title id of its page. */
	private static View row(ListView list, int titleId, String name) {
		// Only rows currently laid out as children are searched, so the row must be on screen; an
		// unmatched title fails the test.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = list.getChildAt(i).findViewById(titleId);
			if (name.equals(title.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Both downloads started and paused, then the download screen opened on them. */
	private DownloadActivity openWithBothPaused() throws Exception {
		downloadBoth();
		manager.pause(101);
		manager.pause(102);
		// Only the MP4 is awaited to stop before the screen opens.
		stopped("城市新闻");
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		ListView downloading = page(activity, 0);
		// The list fills asynchronously, so the two rows are waited for rather than read right
		// after setup.
		waitFor(() -> downloading.getChildCount() == 2);
		return activity;
	}

	@Test
	public void pausedDownloadsResumePauseAndResumeToTheFinishedPage() throws Exception {
		DownloadActivity activity = openWithBothPaused();
		ListView downloading = page(activity, 0);
		View mp4 = row(downloading, R.id.galmevel_tv_title_downloading, "城市新闻");
		TextView progress = mp4.findViewById(R.id.galmevel_tv_progress);
		View button = mp4.findViewById(R.id.galmevel_iv_download);
		View hls = row(downloading, R.id.galmevel_tv_title_downloading, "海边风光");
		TextView hlsProgress = hls.findViewById(R.id.galmevel_tv_progress);
		View hlsButton = hls.findViewById(R.id.galmevel_iv_download);
		// Before any click, the row shows the same text it shows after the pause further down, the
		// display for ONHOLD.
		assertEquals("已暂停", progress.getText().toString());

		// Each click toggles its row: this one resumes, the next pair pauses, and the third pair
		// resumes again.
		button.performClick();
		hlsButton.performClick();
		// Records the HLS text at resume, so the wait below can tell that new progress has been
		// reported since.
		String resumedAt = hlsProgress.getText().toString();
		// paused again while the HLS download has a segment in flight
		waitFor(() -> progress.getText().toString().matches("[1-9][0-9]?%") && !hlsProgress.getText().toString().equals(resumedAt));
		button.performClick();
		hlsButton.performClick();
		assertEquals("已暂停", progress.getText().toString());
		assertEquals(DownloadStatus.ONHOLD, manager.getDownloadInfo(101).getStatus());
		stopped("城市新闻");
		stopped("海边风光");
		// Idles the main looper so the HLS row shows its paused state before its text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已暂停", hlsProgress.getText().toString());
		// Progress at the pause, plus more than 256 bytes already in the temp file, give the
		// resume below data to continue from.
		float pausedAt = manager.getDownloadInfo(101).getProgress();
		assertTrue(new File(dir, "城市新闻.tmp").length() > 256);
		List<Float> after = new CopyOnWriteArrayList<>();
		// This listener is added after the pause, so it records only progress reported from the
		// resume on. Its first value must not be below pausedAt.
		manager.addListener(101, new Progress(after));

		button.performClick();
		hlsButton.performClick();
		waitFor(() -> manager.getDownloadInfo(101).getStatus() == DownloadStatus.COMPLETE
				&& manager.getDownloadInfo(102).getStatus() == DownloadStatus.COMPLETE);
		// resumed where it stopped, and whole
		assertTrue(after.get(0) >= pausedAt);
		// The finished MP4 must match the served bytes exactly. The HLS segment sea3.ts is stored
		// as 3_sea3.ts in the video's folder.
		assertArrayEquals(StubServer.data("sdk/html/vod/news.mp4"), Files.readAllBytes(new File(dir, "城市新闻").toPath()));
		assertArrayEquals(StubServer.data("sdk/html/hls/sea3.ts"), Files.readAllBytes(new File(dir, "海边风光/3_sea3.ts").toPath()));

		// Completed rows leave the first page's adapter and appear on the second.
		waitFor(() -> downloading.getAdapter().getCount() == 0);
		ListView finished = page(activity, 1);
		waitFor(() -> finished.getChildCount() == 2);
		row(finished, R.id.galmevel_tv_title_finished, "城市新闻");
		row(finished, R.id.galmevel_tv_title_finished, "海边风光");
	}

	@Test
	public void onMobileDataTheListReloadsAndResumingAsksFirst() throws Exception {
		// A null image URL is accepted.
		assertTrue(manager.download(MP4, 101, dir, "城市新闻", null));
		manager.pause(101);
		stopped("城市新闻");
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		ListView downloading = page(activity, 0);
		waitFor(() -> downloading.getChildCount() == 1);
		android.widget.ListAdapter before = downloading.getAdapter();

		// A reported mobile network makes the activity rebuild the list with a new adapter, which
		// the identity check below detects.
		SdkTestSupport.network(activity, ConnectivityManager.TYPE_MOBILE);
		waitFor(() -> downloading.getAdapter() != before && downloading.getChildCount() == 1);
		View button = row(downloading, R.id.galmevel_tv_title_downloading, "城市新闻").findViewById(R.id.galmevel_iv_download);
		// The button acts on touch down rather than on click, and true shows the touch was
		// consumed. The download stays ONHOLD until the dialog is answered.
		assertTrue(button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("当前为数据网络,是否继续下载？", ((TextView) ask.findViewById(R.id.message)).getText().toString());
		assertEquals(DownloadStatus.ONHOLD, manager.getDownloadInfo(101).getStatus());

		// Confirming the prompt resumes the download to completion.
		ask.findViewById(R.id.btn_positive).performClick();
		waitFor(() -> manager.getDownloadInfo(101).getStatus() == DownloadStatus.COMPLETE);
	}

	@Test
	public void theVodScreensDownloadButtonQueuesItsVideoOnce() throws Exception {
		// A Channel with only id, name and URL set is passed to VodActivity as its serializable
		// extra.
		Channel channel = new Channel();
		channel.id = 101;
		channel.name = "城市新闻";
		channel.channelUrl.url = MP4;
		ActivityController<VodActivity> vod = Robolectric.buildActivity(VodActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), VodActivity.class).putExtra("channel", channel)).setup();
		try {
			vod.get().findViewById(R.id.button_download).performClick();
			assertEquals("城市新闻 已加入下载", ShadowToast.getTextOfLatestToast());
			// A second click on the same channel is refused with a different toast instead of
			// starting a second job for id 101.
			vod.get().findViewById(R.id.button_download).performClick();
			assertEquals("该视频已在下载列表中", ShadowToast.getTextOfLatestToast());
			waitFor(() -> manager.getDownloadInfo(101).getStatus() == DownloadStatus.COMPLETE);
			assertArrayEquals(StubServer.data("sdk/html/vod/news.mp4"), Files.readAllBytes(new File(dir, "城市新闻").toPath()));
		} finally {
			// The activity is taken through pause, stop and destroy even when an assertion fails.
			vod.pause().stop().destroy();
		}
	}

	@Test
	public void afterARestartTheDownloadsAreReadBackAndPlayOffline() throws Exception {
		downloadBothToTheEnd();
		// After the restart, the screen must rebuild both entries from the stored download info
		// alone.
		SdkTestSupport.restartDownloads();

		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		ListView finished = page(activity, 1);
		waitFor(() -> finished.getChildCount() == 2);
		assertEquals(0, page(activity, 0).getAdapter().getCount());

		// Each entry holds the title, the local URL the finished entry opens (the MP4 by its file
		// name, the HLS video by the playlist in its folder), and its expected length, which is
		// also its final play time.
		for (String[] played : new String[][] {{"城市新闻", "http://localhost:13452/城市新闻", "00:02"},
				{"海边风光", "http://localhost:13452/海边风光/sea.m3u8", "00:16"}}) {
			View row = row(finished, R.id.galmevel_tv_title_finished, played[0]);
			int position = finished.getPositionForView(row);
			finished.performItemClick(row, position, finished.getItemIdAtPosition(position));
			// Finished entries are started for a result, and the intent's channel carries the
			// local URL.
			Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
			assertEquals(VodActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(played[1], ((Channel) intent.getSerializableExtra("channel")).channelUrl.url);

			// played from the file, with its duration, from its last second to its end
			ActivityController<VodActivity> vod = Robolectric.buildActivity(VodActivity.class, intent).setup();
			SeekBar seek = vod.get().findViewById(R.id.galmevel_seekbar_video);
			TextView time = vod.get().findViewById(R.id.galmevel_textview_play_time);
			waitFor(() -> seek.getVisibility() == View.VISIBLE);
			assertEquals(played[2], ((TextView) vod.get().findViewById(R.id.galmevel_textview_play_lefttime)).getText().toString());
			// Seeking to one below the maximum and ending the touch plays the last second, after
			// which the screen finishes itself.
			seek.setProgress(seek.getMax() - 1);
			shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
			waitFor(vod.get()::isFinishing);
			// Runs 600 ms of main-looper time so the final time and the end toast are posted.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			assertEquals(played[2], time.getText().toString());
			assertEquals("播放完毕", ShadowToast.getTextOfLatestToast());
			vod.pause().stop().destroy();
		}
	}

	@Test
	public void aDownloadWithALongIdInAFolderNamedWithoutSeparatorIsReadBack() throws Exception {
		long id = 5000000000L; // a timestamp-like id past the int range
		// After the restart, readDownloadInfo must still find the entry by its long id, with the
		// file name as its path relative to the folder.
		assertTrue(manager.download(MP4, id, dir.substring(0, dir.length() - 1), "城市新闻", null));
		SdkTestSupport.restartDownloads();
		// The instance is fetched again after the restart instead of reusing the old reference.
		manager = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
		manager.readDownloadInfo();
		assertEquals("城市新闻", manager.getDownloadInfo(id).getOppositePath());
	}

	@Test
	public void theScreenOpenedByAnotherLinkShowsItsPagesAndSurvivesItsPageViewsBeingRebuilt() {
		// Opened from a VIEW intent with a cmmb URI instead of a plain start.
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("cmmb://home"))).setup().get();
		FragmentManager fm = activity.getSupportFragmentManager();
		ListFragment downloading = (ListFragment) fm.findFragmentByTag("android:switcher:" + R.id.galmevel_viewPager + ":0");
		for (int i = 0; i < 2; i++) { // the pager detaches a page and attaches it again
			fm.beginTransaction().detach(downloading).commit();
			fm.executePendingTransactions();
			fm.beginTransaction().attach(downloading).commit();
			fm.executePendingTransactions();
		}
		// After two detach and attach rounds, the page's list view has been rebuilt and is
		// showing.
		assertTrue(downloading.getListView().isShown());
	}

	@Test
	public void deleteOneAndDeleteAllAskFirst() throws Exception {
		downloadBothToTheEnd();
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		ListView finished = page(activity, 1);
		waitFor(() -> finished.getChildCount() == 2);

		// Deleting a finished row asks in a dialog first, and confirming removes both the entry
		// and its file.
		row(finished, R.id.galmevel_tv_title_finished, "城市新闻").findViewById(R.id.galmevel_iv_delete_item).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		waitFor(() -> finished.getChildCount() == 1);
		assertFalse(manager.contains(101));
		assertFalse(new File(dir, "城市新闻").exists());

		// nothing downloading to delete on the first page
		activity.findViewById(R.id.galmevel_button_right).performClick();
		// On the first page with no running downloads, the right button only shows this toast and
		// opens no dialog.
		assertEquals(activity.getString(R.string.galmevel_downloaded_none_delete), ShadowToast.getTextOfLatestToast());

		// Switches to the finished page, where delete-all again asks before removing anything.
		activity.findViewById(R.id.galmevel_btn_downloaded).performClick();
		activity.findViewById(R.id.galmevel_button_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		waitFor(() -> finished.getChildCount() == 0);
		assertTrue(manager.isEmpty());
		// The HLS video's folder is removed together with its entry.
		assertFalse(new File(dir, "海边风光").exists());

		// After a restart the emptied list is read back as empty, which shows the deletions were
		// stored.
		SdkTestSupport.restartDownloads();
		DownloadManager.getInstance(activity).readDownloadInfo();
		assertTrue(DownloadManager.getInstance().isEmpty());
	}

	@Test
	public void deleteAllOnTheFirstPageStopsAndRemovesRunningDownloads() throws Exception {
		DownloadActivity activity = openWithBothPaused();
		ListView downloading = page(activity, 0);
		View mp4 = row(downloading, R.id.galmevel_tv_title_downloading, "城市新闻");
		mp4.findViewById(R.id.galmevel_iv_download).performClick();
		row(downloading, R.id.galmevel_tv_title_downloading, "海边风光").findViewById(R.id.galmevel_iv_download).performClick();
		TextView progress = mp4.findViewById(R.id.galmevel_tv_progress);
		// Waits until the MP4 shows 1% to 99%, so both jobs are running when delete-all is
		// confirmed.
		waitFor(() -> progress.getText().toString().matches("[1-9][0-9]?%"));

		activity.findViewById(R.id.galmevel_button_right).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.galmevel_delete_all_downloading),
				((TextView) ask.findViewById(R.id.message)).getText().toString());
		ask.findViewById(R.id.btn_positive).performClick();
		waitFor(() -> downloading.getAdapter().getCount() == 0);
		assertTrue(manager.isEmpty());
		// the stopped workers leave nothing behind
		waitFor(() -> new File(dir).list().length == 0);
	}

	/** Records the progress a download reports. */
	static final class Progress implements FileDownloader.DownloadListener {
		/**
		 * Written from download threads while the test reads it, so the caller passes a
		 * CopyOnWriteArrayList.
		 */
		final List<Float> seen;

		Progress(List<Float> seen) {
			this.seen = seen;
		}

		@Override
		public void onStart(long id, String url, String storeDir, String name) {
		}

		@Override
		public void onProgressUpdate(long id, String url, float percent) {
			// Only progress is recorded; the other callbacks do nothing.
			seen.add(percent);
		}

		@Override
		public void onError(long id, Error failReason, String errorInfo, String url, String name) {
		}

		@Override
		public void onComplete(long id, String url, String storeDir, String name) {
		}

		@Override
		public void onDelete(long id, String url, String name) {
		}
	}
}
