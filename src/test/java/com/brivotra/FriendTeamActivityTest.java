/*
 * Exercises the friend-group screens end to end under Robolectric against the test server. It
 * covers browsing, refreshing, adding, renaming and deleting groups, picking friends through
 * nested pickers, and removing and moving friends. Screens are chained by hand: the intent a
 * screen started is parcelled and used to build the next one, and a finished screen's result is
 * parcelled back into its caller. Most checks compare the shown rows as text and also read the
 * server's stored group record.
 */
package com.brivotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.dornemex.eas.eclite.ui.PersonContactsSelectActivity;
import com.melvenix.android.ui.fragment.XTUserInfoFragmentActivity;
import com.melvenix.client.AppTestCase;
import com.melvenix.client.R;
import com.melvenix.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The friend-group jobs as the signed-in user u1001 runs them against the stand-in server. */
public class FriendTeamActivityTest extends AppTestCase {

	/**
	 * Kept so tests can pause, stop and later restart the team screen around a picker, as the
	 * system would while another screen covers it.
	 */
	ActivityController<FriendTeamActivity> controller;

	FriendTeamActivity open(Intent intent) throws Exception {
		controller = Robolectric.buildActivity(FriendTeamActivity.class, intent).setup();
		final FriendTeamActivity a = controller.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The screen is returned only after its adapter exists and the shown group has an
				// id.
				return a.adapter != null && a.groupBean.getGroupId() != null;
			}
		});
		return a;
	}

	/** Row names as the list shows them, groups marked with "/". */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		// The adapter is re-checked on each pass, so a list without one gives "". Each row is
		// inflated fresh by getView.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView group = (TextView) row.findViewById(R.id.org_name);
			// A row with org_name is a group and prints as /name; any other row is a friend, read
			// from its name view. Rows are joined with spaces, for example "/同事 /客户 孙丽".
			sb.append(group != null ? "/" + group.getText()
					: ((TextView) row.findViewById(R.id.common_member_item_tv_name)).getText()).append(' ');
		}
		return sb.toString().trim();
	}

	/** Waits until the shown rows change to the expected ones. */
	void waitRows(final FriendTeamActivity a, final String expected) throws Exception {
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return expected.equals(rows(a.groupListview));
				}
			});
		} finally {
			// The assertion in finally reports the rows actually shown, both after a successful
			// wait and when the wait throws.
			assertEquals(expected, rows(a.groupListview));
		}
	}

	View row(FriendTeamActivity a, int i) {
		return a.groupListview.getAdapter().getView(i, null, a.groupListview);
	}

	/** Long-presses row i and picks item of its menu. */
	void menu(FriendTeamActivity a, int i, int item) {
		row(a, i).performLongClick();
		// The long-press menu is the latest alert dialog. On a group row, item 0 deletes and item
		// 1 renames; on a friend row, item 0 removes and item 1 moves.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	static String title(Activity a) {
		return text(a, R.id.titlebar_tv_title);
	}

	JsonObject friendGroup(String id) {
		// Reads the stored record of a friend group through the base class. It is null once the
		// group is deleted.
		return last("friendGroups", id);
	}

	Intent group(String id, String name) {
		return new Intent().putExtra("groupId", id).putExtra("groupName", name);
	}

	@Test
	public void seeGroupsOpenSubgroupAndFriend() throws Exception {
		FriendTeamActivity a = open(new Intent());
		assertEquals("我的好友", title(a));
		waitRows(a, "/同事 /客户 孙丽");

		row(a, 0).performClick();
		// Tapping a group row starts another FriendTeamActivity for that group, built here from
		// the started intent. Tapping a friend row opens the profile screen.
		Intent next = shadowOf(a).getNextStartedActivity();
		FriendTeamActivity sub = open(next);
		assertEquals("同事", title(sub));
		waitRows(sub, "/研发组 李娜 王强");

		row(sub, 1).performClick();
		next = shadowOf(sub).getNextStartedActivity();
		Activity page = Robolectric.buildActivity(XTUserInfoFragmentActivity.class, next).setup().get();
		assertEquals("李娜", text(page, R.id.tv_userinfo_name));
		assertEquals("研发工程师", text(page, R.id.tv_userinfo_job));
	}

	@Test
	public void pullToRefreshReloads() throws Exception {
		FriendTeamActivity a = open(new Intent());
		waitRows(a, "/同事 /客户 孙丽");
		// Adds 同学 straight on the server under fg1001, the root group, so only a reload can show
		// it.
		post("u1001", "openadmin/addGroup.action", "{\"groupId\":\"fg1001\",\"userId\":\"u1001\",\"groupName\":\"同学\"}");
		// the pull itself: the spinner shows, then the layout calls its listener
		a.refreshLayout.setRefreshing(true);
		pull(a.refreshLayout);
		waitRows(a, "/同事 /客户 /同学 孙丽");
		assertTrue(!a.refreshLayout.isRefreshing());
	}

	/** Opens the title's "+" menu and taps its row i (0 add group, 1 add friends). */
	void plusMenu(FriendTeamActivity a, int i) {
		a.getTitleBar().getPopUpBtn().performClick();
		// The popup must be open before its row is tapped. Picking a row also closes the popup, as
		// addGroupFromPlusMenu checks.
		assertTrue(a.getTitleBar().getPopUpWindow().isShowing());
		((ViewGroup) a.getTitleBar().getPopUpWindow().getContentView()).getChildAt(i).performClick();
	}

	@Test
	public void failedLoadsEndTheSpinnerAndLeaveAddGroupWorking() throws Exception {
		// The server is stopped before the screen is created, so the first load fails. The wait is
		// for its loading dialog to go away.
		server.stop();
		controller = Robolectric.buildActivity(FriendTeamActivity.class, new Intent()).setup();
		final FriendTeamActivity a = controller.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		a.refreshLayout.setRefreshing(true);
		pull(a.refreshLayout);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !a.refreshLayout.isRefreshing();
			}
		});
		// back online, a group added before any load succeeded goes to the default list
		server = StubServer.start(StubServer.manifestPort());
		// With no group loaded yet, the new group lands in the root list, next to the existing
		// groups.
		plusMenu(a, 0);
		enter("同学");
		waitRows(a, "/同事 /客户 /同学 孙丽");
	}

	@Test
	public void addGroupFromPlusMenu() throws Exception {
		FriendTeamActivity a = open(group("fg1101", "同事"));
		plusMenu(a, 0);
		assertTrue(!a.getTitleBar().getPopUpWindow().isShowing());
		// An empty name is refused with a toast.
		enter("");
		assertEquals("请输入分组名!", ShadowToast.getTextOfLatestToast());
		plusMenu(a, 0);
		enter("测试组");
		waitRows(a, "/研发组 /测试组 李娜 王强");
		// The server record of the new group, the second row, must name fg1101 as its parent.
		assertEquals("fg1101", friendGroup(a.friendTeams.get(1).getObj().optString("groupId")).get("parentId").getAsString());
		plusMenu(a, 0);
		enter("研发组");
		// A name already used in this group is refused. waitToast is used because that answer
		// arrives asynchronously.
		waitToast("分组名称已存在");
	}

	@Test
	public void renameGroupFromLongPress() throws Exception {
		FriendTeamActivity a = open(group("fg1101", "同事"));
		// Rename on row 0, 研发组, whose id is fg1111. An empty name and the unchanged name are each
		// refused with a toast, checked at once.
		menu(a, 0, 1);
		enter("");
		assertEquals("请输入分组名!", ShadowToast.getTextOfLatestToast());
		menu(a, 0, 1);
		enter("研发组");
		assertEquals("分组名相同，无需更改!", ShadowToast.getTextOfLatestToast());
		menu(a, 0, 1);
		enter("开发组");
		waitRows(a, "/开发组 李娜 王强");
		assertEquals("开发组", friendGroup("fg1111").get("groupName").getAsString());
	}

	@Test
	public void deleteGroupAfterConfirm() throws Exception {
		FriendTeamActivity a = open(new Intent());
		menu(a, 1, 0);
		// Deleting 客户 (fg1201) asks first. After confirming, the server has dropped both it and
		// its subgroup fg1211, 重点客户.
		confirm("确定要删除分组[客户]?");
		waitRows(a, "/同事 孙丽");
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, friendGroup("fg1201"));
		assertEquals(null, friendGroup("fg1211"));
	}

	/** An intent as another screen receives it: parcelled, so no object is shared between screens. */
	static Intent sent(Intent i) {
		// Writing and reading back through a Parcel copies every extra. setDataPosition(0) rewinds
		// the parcel before reading.
		Parcel p = Parcel.obtain();
		i.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return copy;
	}

	/** Hands the finished screen's result back, as the system does. */
	static void back(Activity to, IntentForResult request, Activity from) {
		Intent result = shadowOf(from).getResultIntent();
		// Delivers the original request code, the result code and a parcelled copy of the result
		// intent, or null when the screen set none.
		shadowOf(to).callOnActivityResult(request.requestCode, shadowOf(from).getResultCode(), result == null ? null : sent(result));
	}

	FriendSelectActivity picker(IntentForResult r) throws Exception {
		final FriendSelectActivity f = Robolectric.buildActivity(FriendSelectActivity.class, sent(r.intent)).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return f.adapter != null;
			}
		});
		return f;
	}

	@Test
	public void addFriendsThroughPickers() throws Exception {
		final FriendTeamActivity a = open(group("fg1201", "客户"));
		waitRows(a, "/重点客户 陈静");
		plusMenu(a, 1);
		IntentForResult toContacts = shadowOf(a).getNextStartedActivityForResult();
		// The team screen asks the contact selector to add people, through the grouplist extra,
		// and waits for its result.
		assertEquals("add", toContacts.intent.getStringExtra("grouplist"));
		// Paused and stopped while the selector covers it, then resumed only after the result has
		// been handed back.
		controller.pause().stop();
		PersonContactsSelectActivity contacts = Robolectric.buildActivity(PersonContactsSelectActivity.class, sent(toContacts.intent)).setup().get();
		contacts.findViewById(R.id.person_select_from_friend).performClick();
		IntentForResult toFriends = shadowOf(contacts).getNextStartedActivityForResult();
		FriendSelectActivity top = picker(toFriends);
		assertEquals("我的好友", title(top));
		ListView list = top.groupListview;
		list.getAdapter().getView(0, null, list).performClick(); // 孙丽
		list.getAdapter().getView(1, null, list).performClick(); // 同事
		// Tapping a group row in the picker opens a nested picker for that group, started for a
		// result.
		IntentForResult toNested = shadowOf(top).getNextStartedActivityForResult();
		FriendSelectActivity nested = picker(toNested);
		assertEquals("同事", title(nested));
		list = nested.groupListview;
		list.getAdapter().getView(0, null, list).performClick(); // 李娜
		nested.findViewById(R.id.titlebar_btn_left).performClick(); // 返回
		// The nested picker's 返回 hands its choice back, so the top picker then holds two people,
		// 孙丽 and 李娜.
		back(top, toNested, nested);
		assertEquals(2, top.mSelectedPersons.size());
		top.findViewById(R.id.titlebar_btn_right).performClick(); // 完成
		back(contacts, toFriends, top);
		assertEquals("已选择2人", ((TextView) contacts.findViewById(R.id.person_select_count)).getText().toString());
		// This runs while the selector is still open, before the choice is confirmed.
		syncGroups("g2002"); // meanwhile the app's sync stores 李娜, activated
		contacts.findViewById(R.id.titlebar_btn_right).performClick(); // 确定
		// personId lists the ids in the order they were picked: u1006 is 孙丽 and u1002 is 李娜.
		assertEquals("u1006,u1002", TextUtils.join(",", shadowOf(contacts).getResultIntent().getStringArrayExtra("personId")));
		back(a, toContacts, contacts);
		// After the restart the screen lists both new friends after 陈静, and the server appends
		// them after u2001.
		controller.restart().start().resume();
		waitRows(a, "/重点客户 陈静 孙丽 李娜");
		assertEquals("[\"u2001\",\"u1006\",\"u1002\"]", friendGroup("fg1201").get("friends").toString());
		// picked, 李娜 is still activated in a member grid
		ViewGroup grid = (ViewGroup) openSettings(openChat("groupId", "g2002")).findViewById(R.id.groupParticipantView);
		assertEquals("李娜|管理员|", texts(grid.getChildAt(1)));
	}

	@Test
	public void friendPickerCancelKeepsTheChoiceAndEarlyDoneReturnsIt() throws Exception {
		FriendTeamActivity a = open(new Intent());
		plusMenu(a, 1);
		PersonContactsSelectActivity contacts = Robolectric.buildActivity(PersonContactsSelectActivity.class,
				sent(shadowOf(a).getNextStartedActivityForResult().intent)).setup().get();
		TextView count = (TextView) contacts.findViewById(R.id.person_select_count);
		contacts.findViewById(R.id.person_select_from_friend).performClick();
		IntentForResult toFriends = shadowOf(contacts).getNextStartedActivityForResult();
		FriendSelectActivity top = picker(toFriends);
		top.groupListview.getAdapter().getView(0, null, top.groupListview).performClick(); // 孙丽
		top.findViewById(R.id.titlebar_btn_right).performClick(); // 完成
		back(contacts, toFriends, top);
		assertEquals("已选择1人", count.getText().toString());
		// untick her, then 取消 or back: nothing comes back
		for (int cancel = 0; cancel < 2; cancel++) {
			contacts.findViewById(R.id.person_select_from_friend).performClick();
			toFriends = shadowOf(contacts).getNextStartedActivityForResult();
			top = picker(toFriends);
			top.groupListview.getAdapter().getView(0, null, top.groupListview).performClick();
			if (cancel == 0) {
				top.findViewById(R.id.titlebar_btn_left).performClick();
			} else {
				top.onBackPressed();
			}
			assertEquals(Activity.RESULT_CANCELED, shadowOf(top).getResultCode());
			back(contacts, toFriends, top);
			assertEquals("已选择1人", count.getText().toString());
		}
		// 完成 tapped while the list is still loading returns the choice as it came
		contacts.findViewById(R.id.person_select_from_friend).performClick();
		toFriends = shadowOf(contacts).getNextStartedActivityForResult();
		// The picker is only created, not started, so its list has not loaded. 完成 then returns
		// RESULT_OK with the incoming choice unchanged, still one person.
		top = Robolectric.buildActivity(FriendSelectActivity.class, sent(toFriends.intent)).create().get();
		top.findViewById(R.id.titlebar_btn_right).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(top).getResultCode());
		back(contacts, toFriends, top);
		assertEquals("已选择1人", count.getText().toString());
	}

	@Test
	public void removeFriendAfterConfirm() throws Exception {
		FriendTeamActivity a = open(group("fg1101", "同事"));
		// Remove on row 2, 王强, after the confirm dialog. The server list then keeps only u1002,
		// 李娜.
		menu(a, 2, 0);
		confirm("确定删除好友[王强]?");
		waitRows(a, "/研发组 李娜");
		assertEquals("[\"u1002\"]", friendGroup("fg1101").get("friends").toString());
	}

	/** Long-presses friend row i, picks "移动好友", and in the group chooser taps the group rows given. */
	FriendChildActivity chooser(FriendTeamActivity a, int i, int... taps) throws Exception {
		menu(a, i, 1);
		IntentForResult toChooser = shadowOf(a).getNextStartedActivityForResult();
		controller.pause().stop();
		final FriendChildActivity c = Robolectric.buildActivity(FriendChildActivity.class, sent(toChooser.intent)).setup().get();
		Callable<Boolean> loaded = new Callable<Boolean>() {
			public Boolean call() {
				// Ready when the adapter exists and no dialog is showing.
				return c.adapter != null && !ShadowDialog.getLatestDialog().isShowing();
			}
		};
		// A tap may open a deeper level, so the wait runs before every tap and again before 完成.
		for (int tap : taps) {
			waitFor(loaded);
			c.groupListview.getAdapter().getView(tap, null, c.groupListview).performClick();
		}
		waitFor(loaded);
		View done = c.findViewById(R.id.titlebar_btn_right);
		// The 完成 button's right edge must equal its parent's width.
		assertEquals(((View) done.getParent()).getWidth(), done.getRight()); // at the right edge, clear of 取消
		done.performClick(); // 完成
		back(a, toChooser, c);
		controller.restart().start().resume();
		return c;
	}

	@Test
	public void moveFriendToAnotherGroup() throws Exception {
		FriendTeamActivity a = open(new Intent());
		// With no taps, 完成 picks the root, the group 孙丽 is already in, and is refused with a
		// toast.
		chooser(a, 2); // 完成 at once: the group it is in, refused
		waitToast("好友已在该分组中");
		// The chooser returns the last group tapped, fg1211, as newGroupId.
		FriendChildActivity c = chooser(a, 2, 1, 0); // 客户, then 重点客户
		assertEquals("fg1211", shadowOf(c).getResultIntent().getStringExtra("newGroupId"));
		waitRows(a, "/同事 /客户");
		// 孙丽 (u1006) joins fg1211 after its existing member, and the root group fg1001 is left
		// empty.
		assertEquals("[\"u1005\",\"u1006\"]", friendGroup("fg1211").get("friends").toString());
		assertEquals("[]", friendGroup("fg1001").get("friends").toString());
	}
}
