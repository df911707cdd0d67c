/*
 * Robolectric tests of the chat settings screen, each checking what the screen shows against the
 * server's JSON state and, in places, the local Cache. open syncs the groups and opens the chat
 * once per test, then starts a new settings screen over that same chat on every call. Reopening
 * the screen after an action therefore shows the state the screen loads again, not leftover view
 * state. tap and pick clear the toast before their last step, click through the screen or its
 * picker, and return the toast raised by the server's answer. grid renders the member grid cell by
 * cell for assertions.
 */
package com.dornemex.eas.eclite.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.service.EcLite;
import com.google.gson.JsonObject;
import com.melvenix.android.data.GroupChangeEvent;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.ui.activity.SelectReplyContactActivity;
import com.melvenix.android.util.BusProvider;
import com.melvenix.client.AppTestCase;
import com.melvenix.client.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

public class ChatSettingActivityTest extends AppTestCase {

	/**
	 * JUnit builds a new test instance per test method, so this starts null in every test and open
	 * fills it on its first call.
	 */
	ChatActivity chat;

	/** Syncs the groups, opens the chat and taps its title button, as the app does. */
	ChatSettingActivity open(String groupId) throws Exception {
		// Only the first open in a test syncs and opens the chat; later calls reuse it, so the
		// second open in the toggle tests reads the state left by the first tap.
		if (chat == null) {
			syncGroups(groupId);
			chat = openChat("groupId", groupId);
		}
		return openSettings(chat);
	}

	static int icon(Activity a, int id) {
		// Compares resource ids rather than pixels: the drawable's source resource is checked
		// against R.drawable.check_on or check_off.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** What the server holds of g2001 (the first group of its data). */
	JsonObject g2001() {
		return server.state().getAsJsonArray("groups").get(0).getAsJsonObject();
	}

	int status() {
		// Tests mask single bits of this value: 2 for message push, 8 for saving to contacts, 0x80
		// for the group QR code.
		return g2001().getAsJsonObject("memberStatus").get("u1001").getAsInt();
	}

	/** Taps the view and returns the toast of the server's answer. */
	String tap(View v) throws Exception {
		// Without the reset, toast() could return a toast left by an earlier step when this click
		// raises none.
		ShadowToast.reset();
		v.performClick();
		return toast();
	}

	/** Taps the row, chooses the person in the picker it opens and confirms. */
	String pick(ChatSettingActivity a, int row, String personId) throws Exception {
		a.findViewById(row).performClick();
		// The same intent builds the picker and is later handed back as the request in
		// receiveResult, so the settings screen sees a result for the request it started.
		Intent in = next(a);
		Activity p = Robolectric.buildActivity(SelectReplyContactActivity.class, in).setup().get();
		ListView list = (ListView) p.findViewById(R.id.nearest_listview);
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			// Rows whose item is not a PersonDetail are skipped by the instanceof check; every row
			// with a matching id is clicked.
			if (o instanceof PersonDetail && personId.equals(((PersonDetail) o).id)) {
				list.performItemClick(null, i, i);
			}
		}
		p.findViewById(R.id.finish).performClick();
		// Reset just before the result is delivered, so the returned toast is the one raised while
		// the result is handled.
		ShadowToast.reset();
		shadowOf(a).receiveResult(in, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		return toast();
	}

	/** Names in the member grid, managers marked with "*". */
	static String grid(ChatSettingActivity a) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.participantAdapter.getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh cell for each position, so no
			// recycled cell carries over an earlier cell's state.
			View cell = a.participantAdapter.getView(i, null, a.participantView);
			sb.append(((TextView) cell.findViewById(R.id.personName)).getText());
			// Example: two managers followed by one member give "A*,B*,C,", with a trailing comma
			// after every name.
			sb.append(cell.findViewById(R.id.tv_manager_tip).getVisibility() == View.VISIBLE ? "*," : ",");
		}
		return sb.toString();
	}

	@Test
	public void pushTogglesWithServer() throws Exception {
		ChatSettingActivity a = open("g2001");
		// Turning push off clears bit 2 on the server, and the reopened screen still shows
		// check_off.
		assertEquals("已关闭消息提醒", tap(a.findViewById(R.id.enable_push)));
		assertEquals(R.drawable.check_off, icon(a, R.id.enable_push_icon));
		assertEquals(0, status() & 2);
		a = open("g2001");
		assertEquals(R.drawable.check_off, icon(a, R.id.enable_push_icon));
		assertEquals("已开启消息提醒", tap(a.findViewById(R.id.enable_push)));
		assertEquals(2, status() & 2);
	}

	@Test
	public void collectTogglesWithServer() throws Exception {
		ChatSettingActivity a = open("g2001");
		// Same round trip as push, on bit 8.
		assertEquals("已从通讯录移除", tap(a.findViewById(R.id.enable_collect)));
		assertEquals(R.drawable.check_off, icon(a, R.id.enable_collect_icon));
		assertEquals(0, status() & 8);
		a = open("g2001");
		assertEquals(R.drawable.check_off, icon(a, R.id.enable_collect_icon));
		assertEquals("已保存到通讯录", tap(a.findViewById(R.id.enable_collect)));
		assertEquals(8, status() & 8);
	}

	@Test
	public void qrCodeTogglesTitleButtonAndOpensQrPage() throws Exception {
		ChatSettingActivity a = open("g2001");
		View qrButton = a.findViewById(R.id.titlebar_btn_right);
		assertEquals("已关闭群二维码", tap(a.findViewById(R.id.ll_group_erweima)));
		// With the QR code off, the title bar's right button is hidden; turning it back on shows
		// the button again.
		assertEquals(View.GONE, qrButton.getVisibility());
		assertEquals(0, status() & 0x80);
		assertEquals("已开启群二维码", tap(a.findViewById(R.id.ll_group_erweima)));
		assertEquals(View.VISIBLE, qrButton.getVisibility());
		assertEquals(0x80, status() & 0x80);
		qrButton.performClick();
		// The QR button's started intent is replayed into a real GroupQRCodeActivity, which must
		// show the group name and some drawable for the code.
		Activity page = Robolectric.buildActivity(GroupQRCodeActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("产品讨论组", text(page, R.id.tv_qrcode_group_name));
		assertTrue(((ImageView) page.findViewById(R.id.iv_group_qrcode)).getDrawable() != null);
	}

	@Test
	public void muteAndUnmute() throws Exception {
		ChatSettingActivity a = open("g2001");
		// The first tap mutes the group; the second tap's toast is not checked, only the icon and
		// isShutUp flipping back.
		assertEquals("设置成功!", tap(a.findViewById(R.id.ll_group_shutup)));
		assertEquals(R.drawable.check_on, icon(a, R.id.enable_group_shutup));
		assertTrue(g2001().get("isShutUp").getAsBoolean());
		tap(a.findViewById(R.id.ll_group_shutup));
		assertEquals(R.drawable.check_off, icon(a, R.id.enable_group_shutup));
		assertFalse(g2001().get("isShutUp").getAsBoolean());
	}

	@Test
	public void addManager() throws Exception {
		ChatSettingActivity a = open("g2001");
		assertEquals("设置成功!", pick(a, R.id.ll_change_addmanager, "u1002"));
		assertEquals("[\"u1001\",\"u1002\"]", g2001().get("managerIds").toString());
		// startsWith is used because more members follow the first three cells; managers carry the
		// "*" mark.
		assertTrue(grid(a), grid(a).startsWith("张伟*,李娜*,王强,"));
	}

	@Test
	public void transferManager() throws Exception {
		ChatSettingActivity a = open("g2001");
		// Transferring replaces the whole manager list with the picked person, and the transfer
		// row is hidden afterwards.
		assertEquals("已转让管理员", pick(a, R.id.ll_change_manager, "u1003"));
		assertEquals("[\"u1003\"]", g2001().get("managerIds").toString());
		assertEquals(View.GONE, a.ll_change_manager.getVisibility());
	}

	@Test
	public void renameGroup() throws Exception {
		final ChatSettingActivity a = open("g2001");
		a.findViewById(R.id.rl_group_editname).performClick();
		Intent in = next(a);
		Activity editor = Robolectric.buildActivity(ChatSettingGroupNameModifyActivity.class, in).setup().get();
		((EditText) editor.findViewById(R.id.et_group_name)).setText("新产品组");
		editor.findViewById(R.id.titlebar_btn_right).performClick();
		shadowOf(a).receiveResult(in, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		// The label is polled instead of asserted right after receiveResult.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "新产品组".equals(text(a, R.id.group_name));
			}
		});
		assertEquals("新产品组", g2001().get("groupName").getAsString());

		// opened with IsSetName: straight to the editor, closed after the rename
		ChatSettingActivity named = Robolectric.buildActivity(ChatSettingActivity.class,
				new Intent(a.getIntent()).putExtra("IsSetName", true)).setup().get();
		shadowOf(named).receiveResult(next(named), Activity.RESULT_OK, new Intent().putExtra("groupname", "产品组"));
		// The screen finishes by itself once the rename has gone through.
		waitFor(finishing(named));
		assertEquals("产品组", g2001().get("groupName").getAsString());
	}

	@Test
	public void clearHistory() throws Exception {
		ChatSettingActivity a = open("g2001");
		ListView messages = (ListView) chat.findViewById(R.id.chat_msg_list);
		// The chat must hold messages first, otherwise the empty list at the end would prove
		// nothing.
		assertTrue(messages.getAdapter().getCount() > 0);
		a.findViewById(R.id.ll_clear_record).performClick();
		// Clearing goes through a confirm dialog; its positive button is what talks to the server.
		assertEquals("聊天记录已清空", tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)));
		assertFalse(server.state().getAsJsonArray("messages").toString().contains("g2001"));
		assertTrue(Cache.loadMessages("g2001").isEmpty());
		a.onBackPressed();
		// Going back sets a result on the settings screen; handing that result to the chat is what
		// empties the chat's message list.
		shadowOf(chat).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		assertEquals(0, messages.getAdapter().getCount());
	}

	@Test
	public void filesAndPicturesRowsOpenTheirTabs() throws Exception {
		ChatSettingActivity a = open("g2001");
		assertEquals("产品路线图.pptx", firstFile(a, R.id.chat_search_file));
		assertEquals("界面截图21.png", firstFile(a, R.id.chat_search_pic));
	}

	String firstFile(ChatSettingActivity a, int row) throws Exception {
		a.findViewById(row).performClick();
		// The row's started intent opens the files screen on its own tab.
		ChatFilesActivity files = Robolectric.buildActivity(ChatFilesActivity.class, next(a)).setup().get();
		final ListView list = (ListView) files.findViewById(R.id.fileListView);
		// More than two rows must be loaded before reading; the first file is expected at position
		// 1.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 2;
			}
		});
		return ((KdDocInfos) list.getItemAtPosition(1)).fileName;
	}

	@Test
	public void searchContentClosesWithSearchType3() throws Exception {
		ChatSettingActivity a = open("g2001");
		a.findViewById(R.id.chat_search_content).performClick();
		assertTrue(a.isFinishing());
		// Search-content does not open a screen of its own; it closes settings and hands
		// SearchType 3 back in the result.
		assertEquals(3, shadowOf(a).getResultIntent().getIntExtra("SearchType", -1));
	}

	@Test
	public void followsGroupChanges() throws Exception {
		ChatSettingActivity a = open("g2002");
		assertEquals("4人", text(a, R.id.tv_participant_num));
		// bus: the local store gains a member
		List<PersonDetail> members = Cache.loadGroup("g2002").paticipant;
		members.add(Cache.getPersonDetail("u2001"));
		ParticipantCacheItem.updateGroupParticipant("g2002", members);
		BusProvider.getInstance().post(new GroupChangeEvent());
		assertEquals("5人", text(a, R.id.tv_participant_num));
		assertTrue(grid(a), grid(a).contains("陈静"));
		// sync: the manager turns the QR code on and removes a member on the server
		final View qrButton = a.findViewById(R.id.titlebar_btn_right);
		assertEquals(View.GONE, qrButton.getVisibility());
		// Sync path: another member changes the group on the server, and nothing reaches the
		// screen until EcLite.sync pulls it.
		post("u1002", "ecLite/convers/toggleQrCode.action", "groupId=g2002&status=1");
		post("u1002", "ecLite/convers/delGroupUser.action", "groupId=g2002&userIds=u1006");
		EcLite.sync();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return qrButton.getVisibility() == View.VISIBLE;
			}
		});
		assertFalse(grid(a), grid(a).contains("孙丽"));
	}

	@Test
	public void singleChatWithUnknownPersonClosesSettings() throws Exception {
		// u1004 shares no chat with me, so nothing of theirs is stored
		ChatSettingActivity a = openSettings(openChat("userId", "u1004"));
		assertTrue(a.isFinishing());
		assertEquals("该群组已不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedSwitchAndRenameKeepState() throws Exception {
		ChatSettingActivity a = open("g2001");
		// With the server stopped, every call fails and the screen must keep its earlier state.
		server.stop();
		assertEquals("操作失败", tap(a.findViewById(R.id.enable_push)));
		// 0x8A is 0x80 + 0x08 + 0x02, the QR, collect and push bits tested above, so the failed
		// push toggle left the push bit set.
		assertEquals(0x8A, a.group.status);
		a.gotoGroupNameModifyActivity();
		Intent in = next(a);
		ShadowToast.reset();
		// The editor is skipped: its RESULT_OK with a new name is delivered straight away, and the
		// failed rename must leave the label unchanged.
		shadowOf(a).receiveResult(in, Activity.RESULT_OK, new Intent().putExtra("groupname", "新名"));
		assertEquals("操作失败", toast());
		assertEquals("产品讨论组", text(a, R.id.group_name));
	}
}
