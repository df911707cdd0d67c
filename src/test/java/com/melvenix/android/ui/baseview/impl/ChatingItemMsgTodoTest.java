package com.melvenix.android.ui.baseview.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dornemex.eas.eclite.model.MessageAttach;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.melvenix.client.AppTestCase;
import com.melvenix.client.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/** The rules of the todo bubble: status texts and colours, date texts, the invitation link. */
public class ChatingItemMsgTodoTest extends AppTestCase {

	/**
	 * Invitation path; the tests append "?groupId=..." to it to make a link that offers the agree
	 * buttons.
	 */
	static final String INVITE = "ecLite/convers/acceptInviteAddGroupUser.action";

	View row;
	ChatingItemMsgTodo todo;

	/**
	 * The row is inflated only on the first call, so later calls rebind the same view, as a list
	 * does when it recycles rows.
	 */
	void bind(String value, String status, int read, String dateTime) {
		if (row == null) {
			Activity host = Robolectric.buildActivity(Activity.class).setup().get();
			row = LayoutInflater.from(host).inflate(R.layout.chatting_item_msg_todo, null);
		}
		RecMessageItem item = new RecMessageItem();
		item.msgId = "m3007";
		item.groupId = "todo_u1001";
		MessageAttach a = new MessageAttach();
		a.title = "群组邀请";
		a.name = "[李娜]\n邀请你加入群组供应商沟通群";
		a.value = value;
		a.dateTime = dateTime;
		item.param = new ArrayList<MessageAttach>();
		item.param.add(a);
		item.mTodoStatusItem.todoStatus = status;
		item.mTodoStatusItem.readStatus = read;
		// getInstance is asked again on every bind with the same row, so the listener and state
		// checks below also cover what it hands back for a reused view.
		todo = ChatingItemMsgTodo.getInstance(row);
		todo.bindView(item);
	}

	String shown(int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * buttons is View.VISIBLE or View.GONE. The buttons count as shown only when groupchat_layout
	 * and group_chat_agree are both visible. A null colour skips the colour check.
	 */
	void expect(String text, String colour, int buttons) {
		assertEquals(text, shown(R.id.todo_status_text));
		if (colour != null) {
			assertEquals(Color.parseColor(colour), ((TextView) row.findViewById(R.id.todo_status_text)).getCurrentTextColor());
		}
		boolean shown = row.findViewById(R.id.groupchat_layout).getVisibility() == View.VISIBLE
				&& row.findViewById(R.id.group_chat_agree).getVisibility() == View.VISIBLE;
		assertEquals(text, buttons == View.VISIBLE, shown);
	}

	@Test
	public void statusTextsAndColours() {
		String at = "2024-05-08 08:30:00";
		bind("http://x", "done", 1, at);
		expect("已处理", "#888888", View.GONE);
		bind("http://x", "undo", 0, at);
		expect("待处理", "#F35959", View.GONE);
		assertEquals(View.VISIBLE, row.findViewById(R.id.mUnreadPoint).getVisibility());
		bind("http://x", "cancel", 1, at);
		expect("已取消", null, View.GONE);
		assertEquals(View.GONE, row.findViewById(R.id.mUnreadPoint).getVisibility());
		bind("http://x", "delete", 1, at);
		expect("已删除", null, View.GONE);
		bind("http://x", "审批中", 1, at);
		expect("审批中", null, View.GONE);
		bind("http://x", null, 1, at);
		expect("", null, View.GONE);

		bind(INVITE + "?groupId=g2004", "undo", 0, at);
		expect("待处理", "#e50000", View.VISIBLE);
		bind(INVITE + "?groupId=g2004", "done", 1, at);
		expect("已同意", "#888888", View.GONE);
		assertEquals(View.GONE, row.findViewById(R.id.mUnreadPoint).getVisibility());
		// without the dot the title keeps its room and the time stays right of it
		row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), 0);
		row.layout(0, 0, 720, row.getMeasuredHeight());
		View title = row.findViewById(R.id.tvTitle);
		assertTrue(title.getWidth() > 0 && row.findViewById(R.id.tvTime).getLeft() >= title.getRight());
		bind(INVITE + "?groupId=g2004", "refuse", 1, at);
		expect("已拒绝", "#888888", View.GONE);
		bind(INVITE + "?groupId=g2004", null, 0, at);
		expect("待处理", "#e50000", View.VISIBLE);
	}

	/** A row reused for an invitation keeps no buttons, clicks or long-press of the message it showed before. */
	@Test
	public void recycledInviteRow() {
		String at = "2024-05-08 08:30:00";
		// A one-element array lets the anonymous listener record the item it was handed.
		final RecMessageItem[] pressed = new RecMessageItem[1];
		bind("http://x", "undo", 0, at);
		todo.setOnTodoLongClickListener(new ChatingItemMsgTodo.onTodoLongClickListener() {
			public boolean onLongClick(RecMessageItem data) {
				pressed[0] = data;
				return true;
			}
		});
		bind(INVITE + "?groupId=g2004", "cancel", 1, at);
		row.findViewById(R.id.itemDetail).performLongClick();
		todo.setOnTodoLongClickListener(null);
		assertNull(pressed[0]);
		// The pending bind attaches click listeners to the buttons, and the next bind must take
		// them off again.
		bind(INVITE + "?groupId=g2004", "undo", 0, at);
		bind(INVITE + "?groupId=g2004", "cancel", 1, at);
		expect("已取消", null, View.GONE);
		assertFalse(row.findViewById(R.id.group_chat_agree).hasOnClickListeners());
		bind(INVITE + "?groupId=g2004", "undo", 0, at);
		bind(INVITE + "?groupId=g2004", null, 1, at);
		expect("", null, View.GONE);
		assertFalse(row.findViewById(R.id.group_chat_disagree).hasOnClickListeners());
	}

	/**
	 * Today shows the time, yesterday shows a word, and older dates show month and day, with the
	 * year added only for another year. An unparseable date shows the placeholder. A fixed past
	 * date in another year shows the full date.
	 */
	@Test
	public void dateTexts() {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd ", Locale.CHINA);
		Calendar c = Calendar.getInstance();
		bind("", null, 1, day.format(c.getTime()) + "09:05:00");
		assertEquals("09:05", shown(R.id.tvTime));
		c.add(Calendar.DAY_OF_YEAR, -1);
		bind("", null, 1, day.format(c.getTime()) + "23:59:59");
		assertEquals("昨天", shown(R.id.tvTime));
		c.add(Calendar.DAY_OF_YEAR, -9);
		// Ten days back can cross New Year. For example, on 5 January it lands on 26 December of
		// the prior year, so the year format is expected.
		boolean thisYear = c.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
		bind("", null, 1, day.format(c.getTime()) + "08:00:00");
		assertEquals(new SimpleDateFormat(thisYear ? "M月d日" : "yyyy年M月d日", Locale.CHINA).format(c.getTime()), shown(R.id.tvTime));
		bind("", null, 1, "2024-05-08 08:30:00");
		assertEquals("2024年5月8日", shown(R.id.tvTime));
		bind("", null, 1, "2024/05/08");
		assertEquals("<未知>", shown(R.id.tvTime));

		// the day line above a bubble: only when the day differs from the message before
		RecMessageItem prev = new RecMessageItem(), cur = new RecMessageItem();
		prev.sendTime = "2024-05-08 07:00:00";
		cur.sendTime = "2024-05-08 18:00:00";
		((TextView) row.findViewById(R.id.tvMsgDate)).setText("");
		todo.setMyTime(cur, prev);
		assertEquals("", shown(R.id.tvMsgDate));
		prev.sendTime = "2024-05-07 23:00:00";
		todo.setMyTime(cur, prev);
		assertEquals("2024年5月8日", shown(R.id.tvMsgDate));
		prev.sendTime = "2024-05-08 07:00:00";
		todo.setMyTime(cur, prev);
		assertEquals("", shown(R.id.tvMsgDate));
		// One second after midnight today, with no previous message, gives the today word.
		cur.sendTime = day.format(Calendar.getInstance().getTime()) + "00:00:01";
		todo.setMyTime(cur, null);
		assertEquals("今天", shown(R.id.tvMsgDate));
	}

	/** Only a link ending in "groupId=<id>" sends the acceptance; the server then joins me to that group. */
	@Test
	public void invitationLinkParsing() throws Exception {
		// A link with no query, with an empty id, and with a blank id. After each click and
		// settle(), no toast may have appeared.
		String[] bad = { INVITE, INVITE + "?groupId=", INVITE + "?groupId= " };
		for (String link : bad) {
			bind(link, "undo", 0, "2024-05-08 08:30:00");
			row.findViewById(R.id.group_chat_agree).performClick();
			settle();
			assertNull(link, ShadowToast.getTextOfLatestToast());
		}
		bind(INVITE + "?groupId=g2004", "undo", 0, "2024-05-08 08:30:00");
		row.findViewById(R.id.group_chat_agree).performClick();
		assertEquals("加入群组成功!", toast());
		// The server's fourth group must now list g2004 together with user u1001.
		String g2004 = server.state().getAsJsonArray("groups").get(3).toString();
		assertTrue(g2004, g2004.contains("\"g2004\"") && g2004.contains("\"u1001\""));
	}
}
