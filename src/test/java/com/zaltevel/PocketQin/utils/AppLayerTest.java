package com.zaltevel.PocketQin.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltevel.PocketQin.model.CouncilBean;
import com.zaltevel.PocketQin.model.ReplyBean;
import com.zaltevel.PocketQin.news.bean.NewsItem;
import com.zaltevel.PocketQin.news.db.NewsDatabase;
import com.zaltevel.PocketQin.utils.pullrefresh.PullDownView;
import com.zaltevel.PocketQin.utils.service.UpgradeService;

import stubs.server.StubServer;

/** The rules of the app layer that every list, comment, feed and update job rests on. */
@RunWith(RobolectricTestRunner.class)
public class AppLayerTest {
	private int refreshes, mores;

	@Test
	public void xmlParseFillsOneBeanPerItemFromItsChildTags() {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><total>2</total>"
				+ "<item><id>7</id><title><![CDATA[路灯 <坏了>]]></title><other>x</other><status>10</status></item>"
				+ "<item><id>8</id><title>井盖</title><pic>http://images.example/a.jpg</pic></item></data>";
		List<CouncilBean> list = XmlParse.getXmlList(xml, CouncilBean.class, "item");
		assertTrue(list instanceof java.util.ArrayList);
		assertEquals(2, list.size());
		assertEquals("7", list.get(0).getId());
		assertEquals("路灯 <坏了>", list.get(0).getTitle());
		assertEquals("10", list.get(0).getStatus());
		assertNull(list.get(0).getPic());
		assertEquals("井盖", list.get(1).getTitle());
		assertEquals("http://images.example/a.jpg", list.get(1).getPic());
		// a failed request hands over null, a broken answer gives null too
		assertNull(XmlParse.getXmlList(null, CouncilBean.class, "item"));
		assertNull(XmlParse.getXmlList("<data><item><id>1</item>", CouncilBean.class, "item"));
	}

	@Test
	public void getXmlGetsWithoutParamsAndPostsAFormWithThem() {
		StubServer s = StubServer.start();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", "123");
		map.put("content", "很好的新闻");
		ReplyBean posted = (ReplyBean) Methods.getParserFromXmlObject(
				NetworkManager.getXML("http://news.example/news/comment", map), ReplyBean.class);
		assertEquals("1", posted.getStatus());
		assertTrue(s.log.contains("POST news.example/news/comment"));

		String query = Methods.mapToString(map);
		assertTrue(query, query.startsWith("?") && query.contains("content=%E5%BE%88"));
		ReplyBean got = (ReplyBean) Methods.getParserFromXmlObject(
				NetworkManager.getXML("http://news.example/news/comment" + query, null), ReplyBean.class);
		assertEquals("0", got.getStatus());
		assertTrue(s.log.contains("GET news.example/news/comment"));

		assertNull(NetworkManager.getXML("http://news.example/no/such/page", null));
	}

	@Test
	public void newsDatabaseFindsAndDeletesAnItemByChannelAndLink() {
		NewsDatabase db = NewsDatabase.getInstance(RuntimeEnvironment.getApplication());
		NewsItem item = new NewsItem();
		item.channelId = 3;
		item.link = "42";
		item.spiteTitle(" 标题 ");
		item.pubDateTime = 1234L;
		item._id = db.insert(item);
		assertTrue(item._id > 0);

		NewsItem found = NewsDatabase.getInstance().selectByArgs(3, "42");
		assertEquals(item._id, found._id);
		assertEquals("标题", found.title);
		assertEquals(1234L, found.pubDateTime);
		assertNull(db.selectByArgs(4, "42"));

		db.delete(String.valueOf(found._id));
		assertNull(db.selectByArgs(3, "42"));
	}

	@Test
	public void newerReleaseIsDownloadedWithProgress() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		String[] apk = Methods.getApkUrl(app);
		assertEquals("http://app-server.example/download/PocketQin-2.apk", apk[0]);

		Methods.startAPKdownLoadService(app, apk[0], apk[1], false);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(UpgradeService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(UpgradeService.class, started).create().startCommand(0, 1);
		long end = System.currentTimeMillis() + 10000;
		while (Methods.downloadCount < 100 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(100, Methods.downloadCount);
		File file = Methods.apkDownFile;
		assertNotNull(file);
		assertArrayEquals(StubServer.data("app/PocketQin-2.apk"), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void pullDownRefreshesAndMoreLoadsAndWorkersMayEndThem() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final PullDownView view = new PullDownView(activity);
		activity.setContentView(view);
		view.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			public void onRefresh() {
				refreshes++;
			}

			public void onMore() {
				mores++;
			}
		});
		ListView list = view.getListView();
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b" }));
		view.setShowFooter();
		shadowOf(Looper.getMainLooper()).idle();

		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 400, 0));
		assertEquals(1, refreshes);
		TextView header = (TextView) view.getChildAt(0);
		assertEquals(android.view.View.VISIBLE, header.getVisibility());
		Thread worker = new Thread() {
			public void run() {
				view.RefreshComplete();
			}
		};
		worker.start();
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(android.view.View.GONE, header.getVisibility());

		TextView footer = (TextView) list.getChildAt(list.getChildCount() - 1);
		footer.performClick();
		footer.performClick();
		assertEquals(1, mores);
		worker = new Thread() {
			public void run() {
				view.notifyDidMore();
			}
		};
		worker.start();
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		footer.performClick();
		assertEquals(2, mores);
	}
}
