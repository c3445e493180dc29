/*
 * Checks two app-layer pieces. XmlParse.getXmlList turns each matching element of an XML answer
 * into one bean, filled from its child tags. NewsDatabase stores NewsItem rows and finds or
 * deletes them by channel id and link. The parse test also feeds in a failed request and malformed
 * markup and expects null from both. The database test inserts a row, looks it up through both
 * getInstance overloads, and then deletes it.
 */
package com.zaltevel.PocketQin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zaltevel.PocketQin.model.CouncilBean;
import com.zaltevel.PocketQin.news.bean.NewsItem;
import com.zaltevel.PocketQin.news.db.NewsDatabase;

import stubs.server.StubServer;

/** The rules of the app layer that every list and feed job rests on. */
@RunWith(RobolectricTestRunner.class)
public class AppLayerTest {
	@Test
	public void xmlParseFillsOneBeanPerItemFromItsChildTags() {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><total>2</total>"
				+ "<item><id>7</id><title><![CDATA[路灯 <坏了>]]></title><other>x</other><status>10</status></item>"
				+ "<item><id>8</id><title>井盖</title><pic>http://images.example/a.jpg</pic></item></data>";
		// Each item element yields one CouncilBean. An unknown child tag such as other does not
		// stop the parse, and the CDATA title keeps its angle brackets literally.
		List<CouncilBean> list = XmlParse.getXmlList(xml, CouncilBean.class, "item");
		assertTrue(list instanceof java.util.ArrayList);
		assertEquals(2, list.size());
		assertEquals("7", list.get(0).getId());
		assertEquals("路灯 <坏了>", list.get(0).getTitle());
		assertEquals("10", list.get(0).getStatus());
		// The first item has no pic tag, so that field stays null rather than empty.
		assertNull(list.get(0).getPic());
		assertEquals("井盖", list.get(1).getTitle());
		assertEquals("http://images.example/a.jpg", list.get(1).getPic());
		// a failed request hands over null, a broken answer gives null too
		StubServer.start();
		assertNull(XmlParse.getXmlList(NetworkManager.getXML("http://news.example/no/such/page", null),
				CouncilBean.class, "item"));
		// The id element is closed by a mismatched tag, so the whole parse yields null rather than
		// a partial list.
		assertNull(XmlParse.getXmlList("<data><item><id>1</item>", CouncilBean.class, "item"));
	}

	@Test
	public void newsDatabaseFindsAndDeletesAnItemByChannelAndLink() {
		NewsDatabase db = NewsDatabase.getInstance(RuntimeEnvironment.getApplication());
		NewsItem item = new NewsItem();
		item.channelId = 3;
		item.link = "42";
		// spiteTitle is given padded text, and the stored title comes back trimmed, as checked
		// below.
		item.spiteTitle(" 标题 ");
		item.pubDateTime = 1234L;
		item._id = db.insert(item);
		assertTrue(item._id > 0);

		// The no-argument getInstance is expected to reach the same store as the instance created
		// with the application.
		NewsItem found = NewsDatabase.getInstance().selectByArgs(3, "42");
		assertEquals(item._id, found._id);
		assertEquals("标题", found.title);
		assertEquals(1234L, found.pubDateTime);
		// A lookup needs both keys to match, so the same link under channel 4 finds nothing.
		assertNull(db.selectByArgs(4, "42"));

		// delete takes the row id as a string.
		db.delete(String.valueOf(found._id));
		assertNull(db.selectByArgs(3, "42"));
	}
}
