/*
 * Tests push handling by resolving each push action against the manifest's broadcast receivers and
 * calling them directly, as the system would. Registration, message and notification-received
 * actions must start no screen. A notification-opened action must start ChatActivity as a new
 * task. The `push` helper returns how many receivers matched, which lets the test assert that the
 * manifest registers exactly one receiver for an action.
 */
package com.zaltevel.PocketQin.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import cn.jpush.android.api.JPushInterface;

import com.zaltevel.PocketQin.conveniency.ChatActivity;

/** A17: the push actions reach the manifest's receiver; an opened notification starts the interaction screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Delivers a push action the way the system does: to each receiver the manifest registers for it
	 * (Robolectric resolves manifest receivers but does not deliver to them from this resource apk).
	 */
	private static int push(Application app, Intent intent) throws Exception {
		// Push Intents carry the package name as a category, and `queryBroadcastReceivers` matches
		// manifest filters on category as well as action.
		intent.addCategory("com.zaltevel.PocketQin");
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		for (ResolveInfo ri : receivers) {
			((BroadcastReceiver) Class.forName(ri.activityInfo.name).newInstance()).onReceive(app, intent);
		}
		return receivers.size();
	}

	@Test
	public void openedNotificationStartsTheInteractionScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The manifest must name ExampleApplication as the application class.
		assertTrue(app instanceof ExampleApplication);

		assertEquals(1, push(app, new Intent(JPushInterface.ACTION_REGISTRATION_ID)
				.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg1")));
		push(app, new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "消息"));
		push(app, new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
		// None of the first three actions may queue an activity start on the application.
		assertNull(shadowOf(app).getNextStartedActivity());

		// Extras given as an empty JSON object are enough for the opened action to start the chat
		// screen.
		assertEquals(1, push(app, new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{}")));
		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// FLAG_ACTIVITY_NEW_TASK is required, because the start comes from a receiver's context
		// rather than from an activity.
		assertTrue((chat.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
