package com.dornemex.eas.eclite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.TodoMsgStatusCacheItem;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.service.EcLite;
import com.google.gson.JsonElement;
import com.melvenix.android.ui.baseview.impl.ChatingItemMsgTodo;
import com.melvenix.client.AppTestCase;
import com.melvenix.client.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;

/** The chat screen over the local store that the group sync fills, with its todo bubbles. */
public class ChatActivityTest extends AppTestCase {

	static final String TODO = "todo_u1001";

	/** Syncs the groups as StartActivity does, then opens the chat as DialogShareSuccessActivity does. */
	ChatActivity open(final String groupId) throws Exception {
		sync(groupId, null);
		return shown(openChat("groupId", groupId));
	}

	/** Waits until the chat lists every message the server holds for its group (it fetches them on opening). */
	ChatActivity shown(final ChatActivity chat) throws Exception {
		// The group is taken from the intent, so the same wait serves both opening and reopening.
		final String groupId = chat.getIntent().getStringExtra("groupId");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				int n = 0;
				// Counts the messages the server state lists for this group; the wait ends when
				// the chat list shows exactly that many rows.
				for (JsonElement e : server.state().getAsJsonArray("messages")) {
					n += groupId.equals(e.getAsJsonObject().get("groupId").getAsString()) ? 1 : 0;
				}
				return ((ListView) chat.findViewById(R.id.chat_msg_list)).getCount() == n;
			}
		});
		return chat;
	}

	void sync(final String groupId, final String msgId) throws Exception {
		EcLite.sync();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<RecMessageItem> l = Cache.loadMessages(groupId);
				return !l.isEmpty() && (msgId == null || msgId.equals(l.get(l.size() - 1).msgId));
			}
		});
	}

	/** A todo that someone posts into my todo group; the next sync brings it. */
	void postTodo(String msgId, String link) throws Exception {
		String param = "{\"title\":\"日程提醒\",\"name\":\"[日程]\\n周五评审\",\"value\":\"" + link
				+ "\",\"dateTime\":\"2024-05-09 10:00:00\",\"appid\":\"\"}";
		post("u1001", "ecLite/convers/send.action", "msgId=" + msgId + "&groupId=" + TODO + "&msgType=10&content="
				+ URLEncoder.encode("周五评审", "UTF-8") + "&param=" + URLEncoder.encode(param, "UTF-8"));
		sync(TODO, msgId);
	}

	static View row(ChatActivity chat, int pos) {
		ListView list = (ListView) chat.findViewById(R.id.chat_msg_list);
		// A ListView creates child views only once it is measured and laid out; 720 by 1280 leaves
		// room for the rows these tests use, and getChildAt counts from the first visible row.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1280);
		return list.getChildAt(pos);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The server's entry of a list ("groups", "messages") that holds the id, as JSON text. */
	String held(String list, String id) {
		for (JsonElement e : server.state().getAsJsonArray(list)) {
			// The id is matched with its quotes so that it hits a whole JSON string value, not
			// part of a longer one.
			if (e.toString().contains("\"" + id + "\"")) {
				return e.toString();
			}
		}
		// When no entry holds the id this is an empty string, so a contains check on it is false.
		return "";
	}

	ChatActivity reopen() throws Exception {
		return shown(openChat("groupId", TODO));
	}

	/** Job 1: title, the invitation bubble, the settings button. */
	@Test
	public void opensChatWithTodoBubble() throws Exception {
		ChatActivity chat = open(TODO);
		assertEquals("待办通知", text(chat.getWindow().getDecorView(), R.id.titlebar_tv_title));
		// Row 1 is the group invitation that came with the synced data.
		View row = row(chat, 1);
		assertEquals("群组邀请", text(row, R.id.tvTitle));
		assertEquals("2024年5月8日", text(row, R.id.tvTime));
		assertEquals("[李娜]\n邀请你加入群组供应商沟通群", text(row, R.id.tvContent));
		Spanned content = (Spanned) ((TextView) row.findViewById(R.id.tvContent)).getText();
		ForegroundColorSpan[] spans = content.getSpans(0, content.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length); // "[李娜]\n" highlighted
		// The highlighted span covers the bracketed sender and the newline: one bracket, two
		// characters, one bracket and the newline make 5.
		assertEquals(5, content.getSpanEnd(spans[0]) - content.getSpanStart(spans[0]));
		assertEquals("待处理", text(row, R.id.todo_status_text));

		chat.findViewById(R.id.titlebar_btn_right).performClick();
		// The intent started by the click must name the settings screen and pass the group id
		// along.
		Intent settings = next(chat);
		assertEquals(ChatSettingActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals(TODO, settings.getStringExtra("groupId"));
	}

	/** Job 2: agree joins me to g2004, the bubble turns to 已同意 and stays so; a failure says so. */
	@Test
	public void agreeJoinsGroup() throws Exception {
		final ChatActivity chat = open(TODO);
		row(chat, 1).findViewById(R.id.group_chat_agree).performClick();
		// Agreeing runs a request, so the test waits on the bubble's status text instead of
		// checking at once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已同意".equals(text(row(chat, 1), R.id.todo_status_text));
			}
		});
		assertEquals("加入群组成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, row(chat, 1).findViewById(R.id.group_chat_agree).getVisibility());
		assertTrue(held("groups", "g2004").contains("\"u1001\""));
		assertTrue(held("messages", "m3007").contains("\"todoStatus\":\"done\""));
		chat.finish();
		// A fresh chat reads the status back from what was stored, so 已同意 survives closing the
		// chat.
		assertEquals("已同意", text(row(reopen(), 1), R.id.todo_status_text));
	}

	@Test
	public void agreeFailureSaysSo() throws Exception {
		ChatActivity chat = open(TODO);
		// With the server stopped the join request fails, and the bubble keeps its pending status.
		server.stop();
		row(chat, 1).findViewById(R.id.group_chat_agree).performClick();
		assertEquals("加入群组失败!", toast());
		assertEquals("待处理", text(row(chat, 1), R.id.todo_status_text));
	}

	/** Job 3: refuse drops the invitation, the bubble turns to 已拒绝 and stays so. */
	@Test
	public void refuseDropsInvitation() throws Exception {
		final ChatActivity chat = open(TODO);
		row(chat, 1).findViewById(R.id.group_chat_disagree).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已拒绝".equals(text(row(chat, 1), R.id.todo_status_text));
			}
		});
		// Refusing marks the message refuse on the server and leaves u1001 out of g2004.
		assertTrue(held("messages", "m3007").contains("\"todoStatus\":\"refuse\""));
		assertFalse(held("groups", "g2004").contains("\"u1001\""));
		chat.finish();
		View row = row(reopen(), 1);
		assertEquals("已拒绝", text(row, R.id.todo_status_text));
		// After reopening, the refuse button stays hidden as well as the status staying 已拒绝.
		assertEquals(View.GONE, row.findViewById(R.id.group_chat_disagree).getVisibility());
	}

	/** Job 4: a todo with a link opens it, one without opens the calendar and is marked read and done. */
	@Test
	public void openTodoLinkOrCalendar() throws Exception {
		postTodo("t1", "http://example.com/review"); // the sync stores each group's last message
		postTodo("t2", "");
		ChatActivity chat = open(TODO);
		row(chat, 2).findViewById(R.id.itemDetail).performClick();
		Intent link = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://example.com/review", link.getDataString());

		row(chat, 3).findViewById(R.id.itemDetail).performClick();
		Intent calendar = shadowOf(chat).getNextStartedActivity();
		// Without a link the started intent picks the calendar app through its selector's
		// CATEGORY_APP_CALENDAR, and the row turns to 已处理 with its unread dot hidden.
		assertTrue(calendar.getSelector().hasCategory(Intent.CATEGORY_APP_CALENDAR));
		assertEquals("已处理", text(row(chat, 3), R.id.todo_status_text));
		assertEquals(View.GONE, row(chat, 3).findViewById(R.id.mUnreadPoint).getVisibility());
		List<RecMessageItem> stored = Cache.loadMessages(TODO);
		// Stored rows 2 and 3 are t1 and t2; both are marked read, but only the one opened into
		// the calendar is marked done.
		TodoMsgStatusCacheItem t1 = stored.get(2).mTodoStatusItem, t2 = stored.get(3).mTodoStatusItem;
		assertEquals(1, t1.readStatus);
		assertFalse("done".equals(t1.todoStatus));
		assertEquals(1, t2.readStatus);
		assertEquals("done", t2.todoStatus);

		final RecMessageItem[] pressed = new RecMessageItem[1];
		// The long-click listener set on the row's item view receives that row's message, t1 here.
		ChatingItemMsgTodo.getInstance(row(chat, 2)).setOnTodoLongClickListener(new ChatingItemMsgTodo.onTodoLongClickListener() {
			public boolean onLongClick(RecMessageItem data) {
				pressed[0] = data;
				return true;
			}
		});
		// The long press reaches the listener, and its return value of true is what
		// performLongClick reports.
		assertTrue(row(chat, 2).findViewById(R.id.itemDetail).performLongClick());
		assertEquals("t1", pressed[0].msgId);
		ChatingItemMsgTodo.getInstance(row(chat, 2)).setOnTodoLongClickListener(null);
	}

	/** The chat fetches the whole conversation, the older of two invitations is accepted, content search. */
	@Test
	public void wholeConversationAndContentSearch() throws Exception {
		post("u1002", "ecLite/convers/addGroupUser.action", "groupId=g2004&userIds=u1001");
		ChatActivity chat = open(TODO);
		ListView list = (ListView) chat.findViewById(R.id.chat_msg_list);
		assertEquals(3, list.getCount());
		row(chat, 1).findViewById(R.id.group_chat_agree).performClick();
		waitToast("加入群组成功!");
		// The accepted row is m3007, the older invitation at position 1, while the newer one at
		// position 2 stays pending.
		assertEquals("m3007", ((RecMessageItem) list.getItemAtPosition(1)).msgId);
		assertEquals("已同意", text(row(chat, 1), R.id.todo_status_text));
		assertEquals("待处理", text(row(chat, 2), R.id.todo_status_text));

		ChatSettingActivity settings = openSettings(chat);
		settings.findViewById(R.id.chat_search_content).performClick();
		// Robolectric does not pass a result from one activity to another, so the settings result
		// is fed to the chat by hand, and that result opens the search box.
		shadowOf(chat).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		EditText search = (EditText) chat.findViewById(R.id.chat_search_edit);
		assertTrue(search.isShown());
		search.setText("周会");
		// The list filters as the text changes: one row contains the search word, and clearing the
		// text brings back all three.
		assertEquals(1, list.getCount());
		assertEquals("[李娜]\n邀请你加入群组市场周会群", text(row(chat, 0), R.id.tvContent));
		search.setText("");
		assertEquals(3, list.getCount());
	}

	/** Job 5: leaving (here dissolving) the group in its settings closes the chat. */
	@Test
	public void leavingInSettingsClosesChat() throws Exception {
		ChatActivity chat = open("g2005");
		ChatSettingActivity settings = openSettings(chat);
		settings.findViewById(R.id.logoutGroup).performClick();
		// Confirming the dialog dissolves the group, after which the chat must finish, and the
		// settings screen with it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(finishing(chat));
		assertTrue(settings.isFinishing());
	}
}
