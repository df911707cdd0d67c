/*
 * Exercises the group files screen across its docs, pictures, other and recent tabs against the
 * server fixture. Each open or tab tap is followed by a wait for the private loading footer,
 * reached by reflection, to leave its Loading state. Rows are read from the adapter that the list
 * wraps because of that footer. Tests cover paging when the list is scrolled to its end, the
 * footer's end and failure states, and the empty and failure views. They also cover the order of
 * unread and read files on the recent tab and how a tap moves a file there, and sending a file
 * picked in MyFileActivity back through settings into the chat.
 */
package com.dornemex.eas.eclite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.melvenix.android.ui.adapter.ChatFileListAdatper;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.client.AppTestCase;
import com.melvenix.client.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The group files screen as the settings screen opens it, against the stand-in server. */
public class ChatFilesActivityTest extends AppTestCase {

	// as ChatSettingActivity.gotoChatFilesActivity: 1 from "files", 2 from "pictures"
	private ChatFilesActivity open(String groupId, int tab) throws Exception {
		// The extras use the keys from which the screen reads its group and its starting tab.
		Intent intent = new Intent(context(), ChatFilesActivity.class);
		intent.putExtra("extra_groupid", groupId);
		intent.putExtra("tab_position", tab);
		return loaded(Robolectric.buildActivity(ChatFilesActivity.class, intent).setup().get());
	}

	private ChatFilesActivity loaded(final ChatFilesActivity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The footer leaves Loading whether the request succeeded or failed, so this wait
				// also ends after a failure.
				return footer(a).getState() != LoadingFooter.State.Loading;
			}
		});
		return a;
	}

	private ChatFilesActivity tap(ChatFilesActivity a, int id) throws Exception {
		a.findViewById(id).performClick();
		return loaded(a);
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.fileListView);
	}

	private static ChatFileListAdatper rows(Activity a) {
		// The footer makes ListView wrap the adapter in a HeaderViewListAdapter, so the file rows
		// come from the wrapped adapter.
		return (ChatFileListAdatper) ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
	}

	private static KdDocInfos row(Activity a, int i) {
		return (KdDocInfos) rows(a).getItem(i);
	}

	private static View rowView(Activity a, int i) {
		// With no view to reuse the adapter builds a fresh row, so any row can be read without the
		// list being laid out.
		return rows(a).getView(i, null, list(a));
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static LoadingFooter footer(ChatFilesActivity a) throws Exception {
		// mLoadingFooter is private, so it is read by reflection.
		Field f = ChatFilesActivity.class.getDeclaredField("mLoadingFooter");
		f.setAccessible(true);
		return (LoadingFooter) f.get(a);
	}

	// state and the text the footer shows
	private static String footerSays(ChatFilesActivity a) throws Exception {
		// Child 1 of the footer view is its text, which counts only when visible, giving values
		// such as "TheEnd:没有更多文件了" or "Idle:".
		TextView t = (TextView) ((ViewGroup) footer(a).getView()).getChildAt(1);
		return footer(a).getState() + ":" + (t.getVisibility() == View.VISIBLE ? t.getText() : "");
	}

	private void scrollToEnd(ChatFilesActivity a) throws Exception {
		// The list adapter's count includes the footer, so the last position is the footer itself,
		// and selecting it triggers the next page.
		list(a).setSelection(list(a).getAdapter().getCount() - 1);
		settle();
		loaded(a);
	}

	private static void allOfType(Activity a, int count, int type) {
		assertEquals(count, rows(a).getCount());
		for (int i = 0; i < count; i++) {
			// File types seen in these tests are 0 for docs, 1 for pictures and 4 for other.
			assertEquals(type, row(a, i).type);
		}
	}

	// another member shares a file into a group (fixture)
	private void share(String user, String groupId, String name) throws Exception {
		// msgType 8 sends a file message whose file id and name are both the given name, with
		// length 10.
		String param = "{\"fileId\":\"" + name + "\",\"fileName\":\"" + name + "\",\"length\":10}";
		post(user, "ecLite/convers/send.action", "groupId=" + groupId + "&msgType=8&content="
				+ URLEncoder.encode(name, "UTF-8") + "&param=" + URLEncoder.encode(param, "UTF-8"));
	}

	@Test
	public void recentShowsUnreadFirstAndTapMarksRead() throws Exception {
		ChatFilesActivity a = open("g2001", 1);
		// A tap made before 最近 has loaded leaves the 21 unread files counted below.
		rowView(a, 0).performClick(); // before 最近 is loaded
		a = tap(a, R.id.search_recent);
		assertEquals(67, rows(a).getCount());
		assertTrue(shown(a, R.id.im_chatfile_count));
		for (int i = 0; i < 67; i++) {
			// Unread rows come first: positions 0 to 20 are unread and show the dot, and 21 to 66
			// are read.
			assertEquals(i >= 21, row(a, i).isRead);
			assertEquals(i < 21, rowView(a, i).findViewById(R.id.file_item_unread).getVisibility() == View.VISIBLE);
		}
		assertEquals("安装包22.apk", row(a, 0).fileName);
		KdDocInfos oldHeadRead = row(a, 21);

		KdDocInfos tapped = row(a, 1);
		rowView(a, 1).performClick();
		// A tapped row moves after a delay, so the main looper is run 600 ms ahead.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(67, rows(a).getCount());
		// The tapped row leaves the unread block and ends up just after it: 20 unread rows remain
		// at 0 to 19, the tapped file takes 20, and the first read row stays at 21.
		assertEquals(tapped, row(a, 20));
		assertTrue(tapped.isRead);
		assertEquals(oldHeadRead, row(a, 21));
		assertEquals(20, a.unreadListResp.size());
		assertTrue(shown(a, R.id.im_chatfile_count));

		// an unread file tapped on 文档 is the same file in 最近: moved, not copied
		tap(a, R.id.search_doc);
		rowView(a, 1).performClick();
		tap(a, R.id.search_recent);
		assertEquals(67, rows(a).getCount());
		// Tapping the file on 文档 also marks it read, so the unread list drops from 20 to 19.
		assertEquals(19, a.unreadListResp.size());
	}

	@Test
	public void recentDotEmptyAndFailureViews() throws Exception {
		// the last unread file read: dot gone; a read row tapped changes nothing
		share("u1002", "g2003", "周报.docx");
		// The shared file is the group's only file and is unread for u1001, so the dot shows
		// before the taps.
		ChatFilesActivity a = tap(open("g2003", 1), R.id.search_recent);
		assertTrue(shown(a, R.id.im_chatfile_count));
		rowView(a, 0).performClick();
		rowView(a, 0).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(1, rows(a).getCount());
		assertTrue(row(a, 0).isRead);
		assertFalse(shown(a, R.id.im_chatfile_count));

		// no files at all
		a = tap(open("g2005", 1), R.id.search_recent);
		assertTrue(shown(a, R.id.fag_nofile_view));
		assertFalse(shown(a, R.id.content_layout));

		// a failed later page keeps the rows; a failed first request shows the failure view
		a = open("g2001", 1);
		// The first page is already loaded when the server stops, so only the next page fails and
		// the 20 rows stay.
		server.stop();
		scrollToEnd(a);
		assertEquals(20, rows(a).getCount());
		assertTrue(shown(a, R.id.content_layout));
		// 最近 has no rows yet, so its failed first request shows the failure view, and the 文档 tab
		// stays clickable.
		a = tap(a, R.id.search_recent);
		assertTrue(shown(a, R.id.fag_nofile_view));
		assertFalse(shown(a, R.id.content_layout));
		assertTrue(a.findViewById(R.id.search_doc).isClickable());
	}

	@Test
	public void docsPageOnScrollAndKeepTheirRows() throws Exception {
		ChatFilesActivity a = open("g2001", 1);
		// The first page holds 20 docs and the footer is idle, since a full page may have more
		// after it.
		allOfType(a, 20, 0);
		assertEquals("Idle:", footerSays(a));
		scrollToEnd(a);
		// The second page adds the remaining 4, fewer than 20, so the footer reaches its end and
		// shows the "no more" text.
		allOfType(a, 24, 0);
		assertEquals("需求文档1.docx", row(a, 23).fileName);
		assertEquals("TheEnd:没有更多文件了", footerSays(a));

		a.findViewById(R.id.search_img).performClick();
		// Switching to a tab with no rows starts its request at once, so the footer reads Loading
		// before the wait.
		assertEquals("Loading:加载中...", footerSays(a));
		assertEquals("界面截图21.png", row(loaded(a), 0).fileName);
		a.findViewById(R.id.search_doc).performClick();
		// kept rows, no request
		assertEquals(24, rows(a).getCount());
		assertEquals("TheEnd:没有更多文件了", footerSays(a));
		scrollToEnd(a);
		// Scrolling a tab that is already at its end asks for nothing more.
		assertEquals(24, rows(a).getCount());
	}

	@Test
	public void tabsAskForTheirServerTypes() throws Exception {
		ChatFilesActivity a = open("g2001", 2);
		// Tab 2 opens on pictures, type 1.
		allOfType(a, 20, 1);
		allOfType(tap(a, R.id.search_other), 20, 4);
		allOfType(tap(a, R.id.search_doc), 20, 0);
		// a type the group has none of: empty view on the first page
		a = open("g2002", 2);
		// g2002 has no pictures, so its first page shows the empty view.
		assertTrue(shown(a, R.id.fag_nofile_view));
		// back to a tab with files, few rows: the end without "no more"
		a = tap(a, R.id.search_doc);
		assertTrue(shown(a, R.id.content_layout));
		allOfType(a, 1, 0);
		// One row is less than a page, so the footer ends without the "no more" text, unlike an
		// end reached by paging.
		assertEquals("TheEnd:", footerSays(a));
	}

	@Test
	public void fullTabGoesOnFromItsPageUntilAnEmptyPage() throws Exception {
		for (int i = 1; i <= 20; i++) {
			// Exactly 20 files, one full page, all of type 4.
			share("u1001", "g2005", "包" + i + ".zip");
		}
		ChatFilesActivity a = open("g2005", 1);
		// Tab 1 opens on docs, of which g2005 has none.
		assertTrue(shown(a, R.id.fag_nofile_view));
		a = tap(a, R.id.search_other);
		allOfType(a, 20, 4);
		tap(a, R.id.search_doc);
		a.findViewById(R.id.search_other).performClick();
		// Back on the tab after its full first page, the footer is idle rather than at its end,
		// since a full page can have more after it.
		assertEquals("Idle:", footerSays(a));
		scrollToEnd(a);
		// page 2 was empty: rows kept, all loaded, no empty view
		allOfType(a, 20, 4);
		// The newest file, 包20.zip, leads the list.
		assertEquals("包20.zip", row(a, 0).fileName);
		assertTrue(shown(a, R.id.content_layout));
		assertEquals("TheEnd:没有更多文件了", footerSays(a));
		tap(a, R.id.search_doc);
		a.findViewById(R.id.search_other).performClick();
		// Once the end is reached, leaving the tab and returning keeps the end state.
		assertEquals("TheEnd:没有更多文件了", footerSays(a));
	}

	@Test
	public void fileFromMyFilesIsSentIntoTheGroup() throws Exception {
		syncGroups("g2001");
		ChatActivity chat = openChat("groupId", "g2001");
		ChatSettingActivity setting = openSettings(chat);
		setting.findViewById(R.id.chat_search_file).performClick();
		Intent toFiles = next(setting);
		// The settings click starts the files screen for its group, and that intent is built into
		// the activity here.
		ChatFilesActivity files = loaded(Robolectric.buildActivity(ChatFilesActivity.class, toFiles).setup().get());

		files.findViewById(R.id.titlebar_btn_right).performClick();
		assertEquals(MyFileActivity.class.getName(), next(files).getComponent().getClassName());
		// The upload button opens MyFileActivity to pick a file, the same screen the title-bar
		// button starts.
		files.findViewById(R.id.tv_uploadfile).performClick();
		Intent toMine = next(files);
		final MyFileActivity mine = Robolectric.buildActivity(MyFileActivity.class, toMine).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// MyFileActivity loads the user's files, and the wait ends when it shows 4 rows.
				return rowsOf(mine).getCount() == 4;
			}
		});
		assertEquals("选择文件", text(mine, R.id.titlebar_tv_title));
		assertEquals("市场预算.xlsx", ((KdDocInfos) rowsOf(mine).getItem(1)).fileName);
		rowsOf(mine).getView(1, null, null).performClick();

		// Results go back by hand in reverse order, from picker to files to settings to chat, and
		// each screen that hands a result on finishes.
		shadowOf(files).receiveResult(toMine, shadowOf(mine).getResultCode(), shadowOf(mine).getResultIntent());
		assertTrue(files.isFinishing());
		shadowOf(setting).receiveResult(toFiles, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		assertTrue(setting.isFinishing());
		shadowOf(chat).receiveResult(setting.getIntent(), shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		waitToast("文件已发送");
		ListView msgs = (ListView) chat.findViewById(R.id.chat_msg_list);
		// The chat list's last row is the sent file's message, its text ending with the file label
		// and name.
		TextView last = (TextView) msgs.getAdapter().getView(msgs.getAdapter().getCount() - 1, null, msgs);
		assertTrue(last.getText().toString(), last.getText().toString().endsWith("[文件] 市场预算.xlsx"));
		boolean inGroup = false;
		// The server's file list must now hold file f5002 under g2001.
		for (JsonElement f : server.state().getAsJsonArray("files")) {
			inGroup |= f.getAsJsonObject().get("groupId").getAsString().equals("g2001")
					&& f.getAsJsonObject().get("fileId").getAsString().equals("f5002");
		}
		assertTrue(inGroup);

		// the group's recent files now lead the read ones with it
		ChatFilesActivity again = tap(open("g2001", 1), R.id.search_recent);
		// The count is one more than the 67 recent files, and the sent file, read by its sender,
		// heads the read rows at 21, right after the 21 unread.
		assertEquals(68, rows(again).getCount());
		assertEquals("市场预算.xlsx", row(again, 21).fileName);
		assertTrue(row(again, 21).isRead);
	}

	private static ChatFileListAdatper rowsOf(MyFileActivity a) {
		// This list has no footer, so its adapter is used unwrapped.
		return (ChatFileListAdatper) ((ListView) a.findViewById(R.id.my_file_list)).getAdapter();
	}
}
