/*
 * Tests the complaints tab, CouncilActivity, and its chat screen against StubServer. Each check
 * reads back what the server stored through ComplaintEndpoints' static COMPLAINTS, SUGGESTIONS and
 * DEVICES. setUp fixes the device id to IMEI, which the app sends as unique_code; that id ties a
 * device to its complaints and its chat. Static helpers start the activity, type and read text,
 * read the latest dialog's message, and handle PullDownView lists whose last adapter item is a
 * "more" footer. The tests cover sending and querying by password, a video going with one
 * complaint only, refused input, the offline fallback, paging and filtering, and the chat for
 * unregistered and registered devices. Stored complaints are found by their password, not their
 * position.
 */
package com.zaltevel.PocketQin.conveniency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaltevel.PocketQin.MainActivity;
import com.zaltevel.PocketQin.QueWebActivity;
import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.utils.cst.CST;
import com.zaltevel.PocketQin.utils.pullrefresh.PullDownView;

import stubs.server.ComplaintEndpoints;
import stubs.server.StubServer;
import testsupport.ScreenIdle;

/** A12: the complaints tab (CouncilActivity): submit, lists, query by password, interaction. */
@RunWith(RobolectricTestRunner.class)
public class ComplaintsTest {
	/**
	 * The device id set on the shadow TelephonyManager before each test. The tests expect it back
	 * as a complaint's unique_code and as a DEVICES key once the device is registered.
	 */
	static final String IMEI = "860000000000012";

	@Before
	public void setUp() {
		// The server and device id are set before any activity is built, so the first loads
		// already use them.
		StubServer.start();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
	}

	/** Started by its own Intent, as the tab host starts a tab's content. */
	static CouncilActivity start() {
		// setup() takes the activity through create, start and resume, so it is visible and has
		// begun its first loads when returned.
		return Robolectric.buildActivity(CouncilActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CouncilActivity.class)).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Returns null when no dialog has been shown since the last reset, or when the latest dialog
	 * lacks the message view. Callers can therefore poll until it is non-null.
	 */
	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView text = d == null ? null : (TextView) d.findViewById(R.id.tv_content_dialogModel);
		return text == null ? null : text.getText().toString();
	}

	static ComplaintEndpoints.Complaint complaintWithSecret(String secret) {
		// Linear search on the "secret" field; returns null when no stored complaint has that
		// password.
		for (ComplaintEndpoints.Complaint c : ComplaintEndpoints.COMPLAINTS) {
			if (c.get("secret").equals(secret)) {
				return c;
			}
		}
		return null;
	}

	/** Sends the form and returns the query password that the success dialog shows. */
	static String send(CouncilActivity a) throws Exception {
		// Resetting first stops an older success dialog from ending the wait.
		ShadowDialog.reset();
		a.findViewById(R.id.btn_send).performClick();
		// The dialog reads the success string, then the password text, then the password. For a
		// message ending in the prefix plus "Ab3dEf7h", the method returns "Ab3dEf7h".
		final String prefix = a.getString(R.string.sendSuccess) + ",此条记录查询密码:";
		ScreenIdle.until("the success dialog", () -> dialogText() != null && dialogText().startsWith(prefix));
		return dialogText().substring(prefix.length());
	}

	@Test
	public void complaintIsSentAndFoundAgainByItsQueryPassword() throws Exception {
		final CouncilActivity a = start();
		final Spinner types = (Spinner) a.findViewById(R.id.toususpinner);
		// Waits for the six online types. The offline test instead sees the app's own five.
		ScreenIdle.until("the complaint types", () -> types.getAdapter() != null && types.getAdapter().getCount() == 6);
		assertEquals("医疗卫生", types.getAdapter().getItem(4));
		// The chosen index 2 is stored as type "3", so the stored code is the spinner index plus
		// one. Idling delivers the selection before typing.
		types.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();

		type(a, R.id.et_council_title, "人民公园路灯不亮");
		type(a, R.id.et_council_content, "公园东门附近的路灯一周没亮了。");
		((RadioGroup) a.findViewById(R.id.radioGroupIsAnoymous)).check(R.id.RadionButton_signExpose);
		assertEquals(View.VISIBLE, a.findViewById(R.id.LinearLayout_isShow).getVisibility());
		type(a, R.id.et_name, "张三");
		type(a, R.id.et_phonenum, "13800000000");
		String secret = send(a);

		ComplaintEndpoints.Complaint c = complaintWithSecret(secret);
		assertNotNull("stored with the password shown: " + secret, c);
		assertEquals("人民公园路灯不亮", c.get("title"));
		assertEquals("3", c.get("type"));
		// A signed complaint is stored with isreal "1", together with the name, phone and device
		// id typed or set above.
		assertEquals("1", c.get("isreal"));
		assertEquals("张三", c.get("realname"));
		assertEquals("13800000000", c.get("tel"));
		assertEquals(IMEI, c.get("unique_code"));
		// A successful send empties title and content.
		assertEquals("", text(a, R.id.et_council_title));
		assertEquals("", text(a, R.id.et_council_content));
		// the password is read also from an indented answer
		assertEquals("Ab3dEf7h", new SaxParserSecret(new ByteArrayInputStream(
				"<data>\n  <status>1</status>\n  <msg>Ab3dEf7h</msg>\n</data>\n".getBytes("UTF-8"))).getResult());

		// query by that password opens the complaint's page
		a.findViewById(R.id.btn_query).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.lt_main_query).getVisibility());
		type(a, R.id.queryPassword, secret);
		a.findViewById(R.id.query_baoguang).performClick();
		// The query answer arrives asynchronously, so the test waits for the started activity
		// before taking it.
		ScreenIdle.until("the page", () -> shadowOf(a).peekNextStartedActivity() != null);
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(QueWebActivity.class.getName(), page.getComponent().getClassName());
		// The expected page address ends with the stored complaint's id, so it ties the query to
		// that exact record.
		String url = "http://app.example/complaint/content/id/" + c.get("id");
		assertEquals(url, page.getStringExtra(CST.STR_URL));
		QueWebActivity web = Robolectric.buildActivity(QueWebActivity.class, page).setup().get();
		WebView view = (WebView) web.findViewById(R.id.wView);
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		// The shadow WebView only records the loaded URL, so the finish callback is invoked by
		// hand to let the page's own handling hide reply and share.
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
		// no comments on a complaint's page, and no share
		assertEquals(View.GONE, web.findViewById(R.id.llyt_reply_web).getVisibility());
		assertEquals(View.GONE, web.findViewById(R.id.llyt_share_web).getVisibility());
	}

	@Test
	public void aChosenVideoGoesWithOneComplaintOnly() throws Exception {
		CouncilActivity a = start();
		Intent video = new Intent().setData(Uri.parse("file:///sdcard/DCIM/clip.mp4"));
		// Request code 1000 with a file URI delivers a chosen video the way the tab host forwards
		// a result.
		a.onTabActivityResult(1000, Activity.RESULT_OK, video);
		// Clear drops the video before the first send, so that complaint stores an empty
		// videopath.
		a.findViewById(R.id.btn_clear).performClick();
		type(a, R.id.et_council_title, "清空后");
		type(a, R.id.et_council_content, "没有视频。");
		assertEquals("", complaintWithSecret(send(a)).get("videopath"));

		a.onTabActivityResult(1000, Activity.RESULT_OK, video);
		type(a, R.id.et_council_title, "有视频");
		type(a, R.id.et_council_content, "见视频。");
		// The URI's path is what gets stored.
		assertEquals("/sdcard/DCIM/clip.mp4", complaintWithSecret(send(a)).get("videopath"));
		type(a, R.id.et_council_title, "下一条");
		type(a, R.id.et_council_content, "又没有视频。");
		// The next complaint, with no video chosen again, stores none. The choice is used up by
		// one send.
		assertEquals("", complaintWithSecret(send(a)).get("videopath"));
	}

	@Test
	public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
		final CouncilActivity a = start();
		a.findViewById(R.id.btn_query).performClick();
		type(a, R.id.queryPassword, "no-such-pw");
		ShadowDialog.reset();
		a.findViewById(R.id.query_baoguang).performClick();
		// A wrong password gets an answer dialog and starts no activity.
		ScreenIdle.until("the answer", () -> dialogText() != null);
		assertEquals("查询密码错误", dialogText());
		assertNull(shadowOf(a).getNextStartedActivity());

		// The stored count is taken before the refused sends, so any stray post would show as
		// growth.
		int stored = ComplaintEndpoints.COMPLAINTS.size();
		a.findViewById(R.id.btn_baoguang).performClick();
		type(a, R.id.et_council_title, "标题");
		// With content empty, the refusal is a toast, asserted with no wait.
		a.findViewById(R.id.btn_send).performClick();
		assertEquals(a.getString(R.string.emptyHint), ShadowToast.getTextOfLatestToast());
		// named: name and phone are needed too
		type(a, R.id.et_council_content, "内容");
		((RadioGroup) a.findViewById(R.id.radioGroupIsAnoymous)).check(R.id.RadionButton_signExpose);
		type(a, R.id.et_name, "李四");
		// The toast is reset so the next assertion sees a new refusal, not the previous one; a
		// signed send with a name but no phone must still be refused.
		ShadowToast.reset();
		a.findViewById(R.id.btn_send).performClick();
		assertEquals(a.getString(R.string.emptyHint), ShadowToast.getTextOfLatestToast());
		// The pause gives any background send time to reach the server before the count is
		// compared.
		Thread.sleep(300);
		assertEquals(stored, ComplaintEndpoints.COMPLAINTS.size());
	}

	@Test
	public void offlineTheTypesComeFromTheAppAndNothingIsSent() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app treat itself as offline from the start.
		shadowOf(cm).setActiveNetworkInfo(null);
		CouncilActivity a = start();
		Spinner types = (Spinner) a.findViewById(R.id.toususpinner);
		// Offline, the spinner holds the app's five built-in types, not the server's six.
		assertEquals(5, types.getAdapter().getCount());
		assertEquals("城市管理", types.getAdapter().getItem(0).toString());

		type(a, R.id.et_council_title, "标题");
		type(a, R.id.et_council_content, "内容");
		// Sending offline shows the failure dialog after the looper is idled, and the typed title
		// is kept.
		a.findViewById(R.id.btn_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.sendFailed), dialogText());
		assertEquals("标题", text(a, R.id.et_council_title));
	}

	static ListView list(Activity a, int id) {
		// Each list is a PullDownView; the tests work on the ListView inside it.
		return ((PullDownView) a.findViewById(id)).getListView();
	}

	/** The titles of the list's rows, as the rows show them (the footer left out). */
	static String[] titles(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// The array is one shorter than the adapter count because the last item is the footer.
		// Rows are built fresh with getView(i, null, list), not taken from the screen.
		String[] titles = new String[adapter.getCount() - 1];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = ((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_council_title)).getText()
					.toString();
		}
		return titles;
	}

	static int rows(ListView list) {
		// Returns -1 while no adapter is set, so waits for ">= 0" mean the first load has landed;
		// otherwise it is the row count without the footer.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - 1;
	}

	/** Taps "more"; returns its footer, which reads "more" again once the page is in. */
	static TextView more(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// The footer is the adapter's last item.
		TextView footer = (TextView) adapter.getView(adapter.getCount() - 1, null, list);
		footer.performClick();
		return footer;
	}

	@Test
	public void listsPageFilterAndOpenAComplaint() throws Exception {
		final CouncilActivity a = start();
		a.findViewById(R.id.btn_diaocha).performClick();
		final ListView investigating = list(a, R.id.list_diaocha);
		// The first page holds ten rows.
		ScreenIdle.until("the first page", () -> rows(investigating) == 10);
		assertEquals("共享单车乱停放", titles(investigating)[0]);

		final TextView footer = more(investigating);
		// The second page adds two rows, 10 + 2 = 12. The footer reading loadMore again marks that
		// the load has finished.
		ScreenIdle.until("the second page", () -> rows(investigating) == 12
				&& footer.getText().toString().equals(a.getString(R.string.loadMore)));
		String[] all = titles(investigating);
		assertEquals("夜间工地施工噪音扰民", all[10]);
		assertEquals("燕山大街人行道被占用停车", all[11]);

		// only those on file for investigation, then all again
		CheckBox onFile = (CheckBox) a.findViewById(R.id.cb_investigate);
		// The checkbox filters the loaded rows at once, asserted without waiting: 6 of the 12 are
		// on file, and unchecking restores all 12.
		onFile.setChecked(true);
		assertEquals(6, rows(investigating));
		assertEquals("供暖管道漏水", titles(investigating)[0]);
		onFile.setChecked(false);
		assertEquals(12, rows(investigating));

		// the solved list, right after paging the other one, starts from its own first page
		a.findViewById(R.id.btn_solve).performClick();
		final ListView solved = list(a, R.id.list_solve);
		// The solved list starts with its own five rows, and the investigation panel is hidden.
		ScreenIdle.until("the solved list", () -> rows(solved) == 5);
		assertEquals("小区路灯夜间不亮", titles(solved)[0]);
		assertEquals(View.GONE, a.findViewById(R.id.lt_main_diaocha).getVisibility());

		// back to the investigation list: refreshing goes back to its first page
		a.findViewById(R.id.btn_diaocha).performClick();
		// onRefresh is called directly and must bring the investigation list back to its first ten
		// rows.
		a.onRefresh();
		ScreenIdle.until("the refresh", () -> rows(investigating) == 10);

		// a row opens the complaint's page
		investigating.getAdapter().getView(0, null, investigating).findViewById(R.id.lt_council).performClick();
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals("http://app.example/complaint/content/id/17", page.getStringExtra(CST.STR_URL));
		assertEquals("共享单车乱停放", page.getStringExtra(CST.STR_TITLE));
	}

	@Test
	public void investigateFilterChosenBeforeTheListHasLoaded() throws Exception {
		final CouncilActivity a = start();
		a.findViewById(R.id.btn_diaocha).performClick();
		((CheckBox) a.findViewById(R.id.cb_investigate)).setChecked(true);
		final ListView investigating = list(a, R.id.list_diaocha);
		ScreenIdle.until("the first page", () -> rows(investigating) >= 0);
		// of the newest ten, five are on file
		assertEquals(5, rows(investigating));

		more(investigating);
		// The next page adds one matching row, 5 + 1 = 6, so the filter also holds for pages
		// loaded later.
		ScreenIdle.until("the second page", () -> rows(investigating) == 6);
		assertEquals("燕山大街人行道被占用停车", titles(investigating)[5]);
	}

	@Test
	public void interactionChatsWithTheOfficeForTheRegisteredDevice() throws Exception {
		CouncilActivity a = start();
		// unregistered: the office refuses, the screen says why
		String other = "860000000000099";
		// Switches the device id to one the server has never registered.
		shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(other);
		a.findViewById(R.id.btn_query).performClick();
		// The interaction button starts ChatActivity; the same intent is reused for both chat
		// screens below.
		a.findViewById(R.id.query_hudong).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		final ChatActivity refused = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
		type(refused, R.id.et_chat_content, "你好");
		refused.findViewById(R.id.btn_chat_send).performClick();
		// The refusal comes back asynchronously as a toast.
		ScreenIdle.until("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("设备未注册，请重新打开程序", ShadowToast.getTextOfLatestToast());

		// registered by the start screen
		shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		// Restoring IMEI and starting MainActivity registers the device; the wait ends once
		// DEVICES holds the id.
		Robolectric.buildActivity(MainActivity.class).setup();
		ScreenIdle.until("the registration", () -> ComplaintEndpoints.DEVICES.containsKey(IMEI));

		final ChatActivity me = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
		type(me, R.id.et_chat_content, "我的投诉什么时候处理？");
		me.findViewById(R.id.btn_chat_send).performClick();
		final ListView messages = (ListView) me.findViewById(R.id.list_chat);
		// The sent message appears as the list's one item, and the input is cleared.
		ScreenIdle.until("my message", () -> messages.getAdapter().getCount() == 1);
		assertEquals("", text(me, R.id.et_chat_content));

		// the office answers; the push opens the chat again
		Map<String, String> params = new HashMap<String, String>();
		params.put("unique_code", IMEI);
		params.put("content", "已转交城管部门，三日内答复。");
		// The office reply is posted straight to the server as the office would send it, keyed by
		// the same device id.
		HttpUtilsIN.sendsubmitPostData("http://app.example/complaint/chat_reply", a, params, "UTF-8");
		// NEW_TASK matches a chat opened from a push rather than from the tab.
		Intent pushed = new Intent(a, ChatActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ChatActivity again = Robolectric.buildActivity(ChatActivity.class, pushed).setup().get();
		final ListView both = (ListView) again.findViewById(R.id.list_chat);
		// The reopened chat must show both messages, the device's first and then the office's
		// answer.
		ScreenIdle.until("both messages", () -> both.getAdapter().getCount() == 2);
		@SuppressWarnings("unchecked")
		Map<String, String> first = (Map<String, String>) both.getAdapter().getItem(0);
		@SuppressWarnings("unchecked")
		Map<String, String> second = (Map<String, String>) both.getAdapter().getItem(1);
		assertEquals("我的投诉什么时候处理？", first.get("content"));
		assertTrue(first.get("from").startsWith(again.getString(R.string.chatMe)));
		assertEquals("已转交城管部门，三日内答复。", second.get("content"));
		assertTrue(second.get("from").startsWith(again.getString(R.string.chatOffice)));
	}
}
