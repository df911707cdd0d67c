/*
 * Checks that NotifyUtils.getNotifycationBuilder carries each argument into the Notification it
 * builds: the small icon resource, the ticker text, the timestamp, the title and text extras, and
 * the very PendingIntent given as the content intent.
 */
package com.brivotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import com.melvenix.client.AppTestCase;

import org.junit.Test;

public class NotifyUtilsTest extends AppTestCase {

	@Test
	public void buildsNotificationFromItsParts() {
		// Newer platform levels refuse to create a PendingIntent without a mutability flag, and
		// FLAG_IMMUTABLE meets that requirement.
		PendingIntent open = PendingIntent.getActivity(context(), 0, new Intent(context(), FriendTeamActivity.class),
				PendingIntent.FLAG_IMMUTABLE);
		Notification n = NotifyUtils.getNotifycationBuilder(context(), android.R.drawable.stat_notify_chat, "新消息",
				1700000000000L, "李娜", "本周例会改到周三下午", open).build();
		assertEquals(android.R.drawable.stat_notify_chat, n.getSmallIcon().getResId());
		assertEquals("新消息", n.tickerText.toString());
		assertEquals(1700000000000L, n.when);
		assertEquals("李娜", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("本周例会改到周三下午", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertSame(open, n.contentIntent);
	}
}
