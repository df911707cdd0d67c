/*
 * Tests SelectReplyContactActivity in delete-member mode for group g2001. picker syncs groups from
 * the stub server, waits until g2001 is stored locally, and then opens the screen with the mode
 * flag and the groupId extra. tap clicks a list row by position, and names joins the names of the
 * adapter's current rows, so the tests can read the finish button's count and the filtered list.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.ListView;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.melvenix.client.AppTestCase;
import com.melvenix.client.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The member picker's selection and search over the group 产品讨论组 (me, 李娜, 王强, 陈静), in its delete mode. */
public class SelectReplyContactPresenterTest extends AppTestCase {

	/**
	 * Tapping rows 2 and 3 and then 2 again gives 1, so a second tap deselects. Tapping 3 again
	 * gives 0 and a disabled button. Select-all gives 3, the members other than me, and one tap
	 * after that deselects a single row, giving 2.
	 */
	@Test
	public void selectionTogglesAndSelectAllGivesWay() throws Exception {
		SelectReplyContactActivity p = picker(SelectReplyContactActivity.INTENT_FROM_CHATSETTING_DELETE_MEMBER);
		tap(p, 2);
		tap(p, 3);
		tap(p, 2);
		assertEquals("删除(1)", p.btnFinish.getText().toString());
		tap(p, 3);
		assertEquals("删除(0)", p.btnFinish.getText().toString());
		assertFalse(p.btnFinish.isEnabled());
		p.findViewById(R.id.im_select_all).performClick();
		assertEquals("删除(3)", p.btnFinish.getText().toString());
		tap(p, 2);
		assertEquals("删除(2)", p.btnFinish.getText().toString());
	}

	/**
	 * A name fragment and an id both filter the list. A text with no match empties it, and a
	 * leading space still matches. The tap on the filtered list puts that hit into
	 * mSelectedAdapter.
	 */
	@Test
	public void searchMatchesNameOrIdAndPicksFromTheHits() throws Exception {
		SelectReplyContactActivity p = picker(SelectReplyContactActivity.INTENT_FROM_CHATSETTING_DELETE_MEMBER);
		p.txtSearch.setText("李");
		assertEquals("李娜", names(p));
		p.txtSearch.setText("U2001");
		assertEquals("陈静", names(p));
		p.txtSearch.setText("xyz");
		assertEquals("", names(p));
		p.txtSearch.setText(" 王");
		tap(p, 1);
		assertEquals("王强", ((PersonDetail) p.mSelectedAdapter.getItem(0)).name);
		p.txtSearch.setText("");
		assertEquals("李娜 王强 陈静", names(p)); // not me: I leave through 退出
	}

	SelectReplyContactActivity picker(String mode) throws Exception {
		syncGroups("g2001");
		Intent intent = new Intent().putExtra(mode, true).putExtra("groupId", "g2001");
		return Robolectric.buildActivity(SelectReplyContactActivity.class, intent).setup().get();
	}

	/**
	 * Clicks with no row view, passing the position as both position and id.
	 */
	static void tap(SelectReplyContactActivity p, int row) {
		((ListView) p.findViewById(R.id.nearest_listview)).performItemClick(null, row, row);
	}

	/**
	 * Returns "" for an empty adapter. Otherwise the names are separated by single spaces, e.g.
	 * "李娜 王强 陈静".
	 */
	static String names(SelectReplyContactActivity p) {
		String s = "";
		for (int i = 0; i < p.mAdapter.getCount(); i++) {
			s += (i > 0 ? " " : "") + ((PersonDetail) p.mAdapter.getItem(i)).name;
		}
		return s;
	}
}
