/*
 * Robolectric tests of the member side of the chat settings screen: the member grid and its
 * control cells, inviting with a note, turning a one-to-one chat into a group, removing members,
 * dissolving, leaving, and the back key. Each open call syncs, opens a new chat and its settings,
 * so the chat field always holds the chat of the latest open. cells flattens the grid's ids and
 * the member count into one string, tap clicks a grid cell by id (including the "+add" and "-del"
 * control cells), and pick drives the contact picker by feeding it a friend-list result. Outcomes
 * are checked on the screen, in the server state through members and last, and in the local Cache.
 */
package com.dornemex.eas.eclite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.brivotra.FriendSelectActivity;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvenix.android.ui.activity.SelectReplyContactActivity;
import com.melvenix.client.AppTestCase;
import com.melvenix.client.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Group chat settings opened from the chat screen: members, inviting, new group, removing, leaving. */
public class ChatSettingMembersTest extends AppTestCase {

	/**
	 * Set by each open; tests check that it finishes after leaving or dissolving a group.
	 */
	ChatActivity chat;

	@Test
	public void opensGroupOneToOneAndMissingGroup() throws Exception {
		ChatSettingActivity cs = open("groupId", "g2001");
		assertEquals("产品讨论组", text(cs, R.id.group_name));
		// A person with no stored one-to-one chat still gets a screen named after them, with both
		// people and an add cell.
		cs = open("userId", "u1006"); // no 1:1 chat stored yet
		assertEquals("孙丽", text(cs, R.id.group_name));
		assertEquals("u1001 u1006 +add 2人", cells(cs));
		// An unknown group id closes the screen with a toast instead of showing it.
		cs = open("groupId", "g9999");
		assertTrue(cs.isFinishing());
		assertEquals("该群组已不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showsMembersBadgesAndControlCells() throws Exception {
		// Server setup before opening: two invites into g2002, each accepted by the invitee, so
		// g2002 reaches six members.
		post("u1001", "ecLite/convers/addGroupUser.action", "groupId=g2002&userIds=u1004,u1005");
		post("u1004", "ecLite/convers/acceptInviteAddGroupUser.action", "groupId=g2002");
		post("u1005", "ecLite/convers/acceptInviteAddGroupUser.action", "groupId=g2002");
		// This group shows only me, the add cell and no delete cell.
		assertEquals("u1001 +add 1人", cells(open("groupId", "todo_u1001")));
		assertEquals("u1001 u1002 u1003 u2001 +add -del 4人", cells(open("groupId", "g2001")));
		ChatSettingActivity cs = open("groupId", "g2002");
		// In g2002 neither control cell is shown, only the six members.
		assertEquals("u1001 u1002 u1003 u1006 u1004 u1005 6人", cells(cs));
		// Child 1 carries a manager badge after the name; children 4 and 5 carry a status badge
		// before the name.
		assertEquals("李娜|管理员|", texts(cs.participantView.getChildAt(1)));
		assertEquals("未激活|赵磊|", texts(cs.participantView.getChildAt(4)));
		assertEquals("已注销|刘洋|", texts(cs.participantView.getChildAt(5)));
	}

	@Test
	public void invitesMembersWithANote() throws Exception {
		ChatSettingActivity cs = open("groupId", "g2001");
		tap(cs, "+add");
		pick(cs, "u1004");
		// An empty note is refused with a toast, and the whole add and pick sequence has to be
		// started again.
		enter("");
		assertEquals("备注不能为空!", ShadowToast.getTextOfLatestToast());
		tap(cs, "+add");
		pick(cs, "u1004");
		enter("请加入");
		waitToast("添加成员成功");
		JsonObject invite = last("messages", "todo_u1004");
		assertEquals("请加入", invite.get("content").getAsString());
		assertTrue(invite.toString().contains("acceptInviteAddGroupUser.action?groupId=g2001"));
	}

	@Test
	public void startsNewGroupFromOneToOneChat() throws Exception {
		final ChatSettingActivity cs = open("userId", "u1002");
		assertEquals("u1001 u1002 +add 2人", cells(cs));
		tap(cs, "+add");
		pick(cs, "u1003");
		enter("一起讨论");
		// Adding a third person to a one-to-one chat creates a new group asynchronously; groupType
		// turning 2 marks that the screen has switched to it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cs.group.groupType == 2;
			}
		});
		assertEquals("张伟、王强、李娜", text(cs, R.id.group_name));
		// Order in the new group: me, the newly picked person, then the former chat partner; the
		// delete cell appears now that it is a group.
		assertEquals("u1001 u1003 u1002 +add -del 3人", cells(cs));
		assertEquals("[u1001,u1003,u1002]", members(cs.group.groupId));
		assertEquals(View.VISIBLE, cs.findViewById(R.id.logoutGroup).getVisibility());
		cs.findViewById(R.id.ll_groupAllParticipants).performClick();
		// The all-members row opens the picker, titled with the member count.
		assertEquals("群成员(3)", text(picker(cs), R.id.titlebar_tv_title));
		cs.findViewById(R.id.ll_bulletin).performClick();
		assertEquals(cs.group.groupId, shadowOf(cs).getNextStartedActivity().getStringExtra("groupId"));
	}

	@Test
	public void removesMembersThroughThePicker() throws Exception {
		ChatSettingActivity cs = open("groupId", "g2001");
		tap(cs, "-del");
		SelectReplyContactActivity p = picker(cs);
		row(p, "u1003");
		p.findViewById(R.id.finish).performClick();
		confirm("确定删除选中的成员?");
		waitFor(finishing(p));
		// pickerIntent is the request the settings screen started, so the picker's result is
		// delivered as the answer to that request.
		shadowOf(cs).receiveResult(pickerIntent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals("u1001 u1002 u2001 +add -del 3人", cells(cs));
		assertEquals("[u1001,u1002,u2001]", members("g2001"));
		// The local store lists two participants after the removal.
		assertEquals(2, Cache.loadGroup("g2001").paticipant.size());
	}

	@Test
	public void removingAllOthersDissolvesTheGroup() throws Exception {
		ChatSettingActivity cs = open("groupId", "g2001");
		tap(cs, "-del");
		SelectReplyContactActivity p = picker(cs);
		// Select-all picks every member the picker lists, which leaves no one besides me in the
		// group.
		p.findViewById(R.id.im_select_all).performClick();
		p.findViewById(R.id.finish).performClick();
		confirm("确定删除选中的成员?");
		waitFor(finishing(p));
		shadowOf(cs).receiveResult(pickerIntent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		// Removing all others closes the settings screen and the server drops the group; the local
		// copy is gone only after the next sync.
		assertTrue(cs.isFinishing());
		assertEquals("gone", members("g2001"));
		syncGroups("g2003");
		assertNull(Cache.loadGroup("g2001"));
	}

	@Test
	public void showsAllMembersAndOpensAPersonOrRefuses() throws Exception {
		// Server setup: u2001 is deleted from a friend group first, which is what the later
		// refusal toast for u2001 depends on.
		post("u1001", "openadmin/deleteGroupFriend.action", "groupId=fg1201&userId=u2001");
		ChatSettingActivity cs = open("groupId", "g2001");
		cs.findViewById(R.id.ll_groupAllParticipants).performClick();
		final SelectReplyContactActivity p = picker(cs);
		assertEquals("群成员(4)", text(p, R.id.titlebar_tv_title));
		row(p, "u1002");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A person row opens the user info screen with that person's id; the started
				// intent is polled until it appears.
				Intent next = shadowOf(p).getNextStartedActivity();
				return next != null && next.getComponent().getClassName().endsWith("XTUserInfoFragmentActivity")
						&& "u1002".equals(next.getStringExtra("userId"));
			}
		});
		row(p, "u2001");
		waitToast("您没有权限对该用户发起聊天");
	}

	@Test
	public void leavesGroupAndClosesTheChat() throws Exception {
		ChatSettingActivity cs = open("groupId", "g2001");
		cs.findViewById(R.id.logoutGroup).performClick();
		confirm("确定退出多人聊天?");
		waitFor(finishing(cs));
		// Leaving closes both the settings screen and the chat, removes the group locally and
		// drops me from the server's member list.
		assertTrue(chat.isFinishing());
		assertNull(Cache.loadGroup("g2001"));
		assertEquals("[u1002,u1003,u2001]", members("g2001"));
	}

	@Test
	public void dissolvesWithOneMemberOrWhenLastInternal() throws Exception {
		post("u1001", "ecLite/convers/createGroup.action", "userIds=u1002");
		post("u1001", "ecLite/convers/addGroupUser.action", "groupId=g2005&userIds=u1005");
		post("u1005", "ecLite/convers/acceptInviteAddGroupUser.action", "groupId=g2005");
		ChatSettingActivity cs = open("groupId", "g5001");
		cs.findViewById(R.id.logoutGroup).performClick();
		confirm("您退出后组将解散，确定要退出群组吗?");
		waitFor(finishing(cs));
		assertEquals("gone", members("g5001"));
		cs = open("groupId", "g2005"); // 陈静 (partner) and the cancelled 刘洋 stay
		cs.findViewById(R.id.logoutGroup).performClick();
		// This confirm text is the one for being the last internal employee; the remaining partner
		// and cancelled user do not keep the group alive.
		confirm("您为当前群中最后一名示例企业员工，您退出后本群将自动解散，您确定退出吗？");
		waitFor(finishing(cs));
		assertTrue(chat.isFinishing());
		assertEquals("gone", members("g2005"));
		assertNull(Cache.loadGroup("g2005"));
	}

	/** Nothing in the screen enters the grid's delete mode, so the test sets it through the adapter. */
	@Test
	public void backLeavesDeleteModeFirst() throws Exception {
		ChatSettingActivity cs = open("groupId", "g2001");
		cs.participantAdapter.setDelete(true);
		// The refresh makes the grid redraw in delete mode, which hides both control cells.
		cs.refreshUIWhenGroupChange(null);
		assertEquals("u1001 u1002 u1003 u2001 4人", cells(cs));
		// The first back only leaves delete mode and restores the control cells; the second back
		// closes the screen.
		back(cs);
		assertFalse(cs.isFinishing());
		assertEquals("u1001 u1002 u1003 u2001 +add -del 4人", cells(cs));
		back(cs);
		assertTrue(cs.isFinishing());
	}

	@Test
	public void gridKeepsMeFirstAndTheManagerInFront() throws Exception {
		ChatSettingActivity cs = open("groupId", "g2002");
		// u1001 is put first though it is not among p0..p(n-1); with six members and me as
		// manager, only p0 to p3 follow.
		assertEquals("u1001 p0 p1 p2 p3", grid(cs, "[\"u1001\"]", 6));
		assertEquals("u1001 p0 p1 p2", grid(cs, "[\"u1001\"]", 3));
		// A manager among the members is moved right after me: p3 with seven members gives u1001
		// p3 p0 p1 p2 p4, six entries in all.
		assertEquals("u1001 p3 p0 p1 p2 p4", grid(cs, "[\"p3\"]", 7));
		// A manager beyond the shown range is still pulled to the front: p6 precedes p0 to p3.
		assertEquals("u1001 p6 p0 p1 p2 p3", grid(cs, "[\"p6\"]", 7));
	}

	@Test
	public void picksOfMeOrMembersAreDropped() throws Exception {
		ChatSettingActivity cs = open("groupId", "g2001");
		tap(cs, "+add");
		// Both picks are already in the group, so nothing is left to invite: a toast and no note
		// dialog.
		pick(cs, "u1001", "u1003");
		assertEquals("所选人员已在群组中", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Tapping a member cell opens a picker from that person, and its title button leads to the
		// contact picker.
		tap(cs, "u1002");
		SelectReplyContactActivity p = picker(cs);
		p.findViewById(R.id.titlebar_btn_right).performClick();
		pick(p, "u1003", "u1001");
		assertEquals("所选人员已在群组中", ShadowToast.getTextOfLatestToast());
		p.findViewById(R.id.titlebar_btn_right).performClick();
		// u1001 is dropped and only u1004 is invited; with no note asked for, the invite carries a
		// default text.
		pick(p, "u1001", "u1004");
		waitFor(finishing(p));
		assertEquals("邀请你加入群组", last("messages", "todo_u1004").get("content").getAsString());
	}

	// ---- helpers

	ChatSettingActivity open(String key, String value) throws Exception {
		// Every call syncs and opens a new chat, so a test that opens twice replaces chat with the
		// second one.
		syncGroups("g2003");
		chat = openChat(key, value);
		ChatSettingActivity cs = openSettings(chat);
		// settle runs pending work so the grid and labels are filled before the caller reads them.
		settle();
		return cs;
	}

	static String cells(ChatSettingActivity cs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cs.participantAdapter.getCount(); i++) {
			sb.append(((PersonDetail) cs.participantAdapter.getItem(i)).id).append(' ');
		}
		// Example: ids "u1001" and "+add" with a count label of "2人" give "u1001 +add 2人".
		return sb + text(cs, R.id.tv_participant_num);
	}

	/** The grid's people for the members p0..p(n-1) when managerIds is as given. */
	static String grid(ChatSettingActivity cs, String managerIds, int n) {
		List<PersonDetail> members = new ArrayList<PersonDetail>();
		for (int i = 0; i < n; i++) {
			members.add(new PersonDetail());
			members.get(i).id = "p" + i;
		}
		// This changes the screen's own group and is not restored, so later calls in the same test
		// see the last value set.
		cs.group.managerIds = managerIds;
		StringBuilder sb = new StringBuilder();
		// A ParticipantAdapter is built from the made-up list alone, and its persons field holds
		// the order and cap it applies.
		for (PersonDetail p : cs.new ParticipantAdapter(members).persons) {
			sb.append(sb.length() > 0 ? " " : "").append(p.id);
		}
		return sb.toString();
	}

	static void tap(ChatSettingActivity cs, String id) {
		for (int i = 0; i < cs.participantAdapter.getCount(); i++) {
			// Control cells are PersonDetail items too, so "+add" and "-del" are matched by id
			// like any member.
			if (id.equals(((PersonDetail) cs.participantAdapter.getItem(i)).id)) {
				cs.participantView.performItemClick(null, i, i);
			}
		}
	}

	/**
	 * Kept between picker() and a later receiveResult, because the removal tests must answer the
	 * exact request the screen started.
	 */
	Intent pickerIntent;

	SelectReplyContactActivity picker(Activity from) {
		pickerIntent = next(from);
		return Robolectric.buildActivity(SelectReplyContactActivity.class, pickerIntent).setup().get();
	}

	static void row(SelectReplyContactActivity p, String id) {
		ListView list = (ListView) p.findViewById(R.id.nearest_listview);
		// Position 0 is skipped; only rows from 1 on are cast to PersonDetail and compared.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			if (id.equals(((PersonDetail) list.getAdapter().getItem(i)).id)) {
				list.performItemClick(null, i, i);
			}
		}
	}

	/** Picks people in the contact picker (the friend list hands them back) and confirms. */
	void pick(Activity from, String... ids) {
		Intent req = next(from);
		PersonContactsSelectActivity sel = Robolectric.buildActivity(PersonContactsSelectActivity.class, req).setup().get();
		sel.findViewById(R.id.person_select_from_friend).performClick();
		ArrayList<PersonDetail> persons = new ArrayList<PersonDetail>();
		// People are taken from the server's users in the server's order, not the order of ids,
		// and ids missing there are dropped without error.
		for (JsonElement u : server.state().getAsJsonArray("users")) {
			if (Arrays.asList(ids).contains(u.getAsJsonObject().get("id").getAsString())) {
				persons.add(new Gson().fromJson(u, PersonDetail.class));
			}
		}
		// The result looks as if it came from the friend list, with ComeFrom naming
		// FriendSelectActivity and the picked people in intent_selected_from.
		Intent friends = new Intent().putExtra("ComeFrom", FriendSelectActivity.class.getName()).putExtra("intent_selected_from", persons);
		shadowOf(sel).receiveResult(next(sel), Activity.RESULT_OK, friends);
		sel.findViewById(R.id.titlebar_btn_right).performClick();
		// The contact picker's result is handed back as the answer to req, the request the caller
		// started.
		shadowOf(from).receiveResult(req, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
	}

	static void back(Activity a) {
		// A full key press, down then up, followed by idle so whatever the key triggers has run
		// before the test asserts.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** The server's members of a group, "gone" once it no longer has it. */
	String members(String groupId) {
		JsonObject g = last("groups", groupId);
		// Quotes are stripped, so ["u1001","u1002"] becomes [u1001,u1002].
		return g == null ? "gone" : g.get("members").toString().replace("\"", "");
	}
}
