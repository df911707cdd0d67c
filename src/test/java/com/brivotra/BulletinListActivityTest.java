/*
 * Drives the group bulletin list under Robolectric against the test server, opening it from chat
 * g2002's settings. It checks paging, pull-to-refresh, and retries after the server is stopped and
 * restarted. Rows are built fresh from the adapter each time, and every action is followed by a
 * wait until loading has ended.
 */
package com.brivotra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brivotra.adapter.BulletinAdapter;
import com.dornemex.eas.eclite.ui.ChatSettingActivity;
import com.melvenix.client.AppTestCase;
import com.melvenix.client.R;
import com.melvenix.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class BulletinListActivityTest extends AppTestCase {

	BulletinListActivity list;

	/** Opens the group's settings with the chat's extras and taps the bulletin row. */
	void open() throws Exception {
		// Syncs group g2002 first. The list is then built from the intent the settings screen
		// actually started.
		syncGroups("g2002");
		ChatSettingActivity settings = Robolectric.buildActivity(ChatSettingActivity.class,
				new Intent().putExtra("groupId", "g2002").putExtra("IsSetName", false)).setup().get();
		settings.findViewById(R.id.ll_bulletin).performClick();
		list = Robolectric.buildActivity(BulletinListActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		loaded();
	}

	void loaded() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !list.isLoading && list.adapter != null;
			}
		});
	}

	View row(int i) {
		return list.adapter.getView(i, null, list.groupListview);
	}

	String text(int i) {
		View v = row(i);
		// The load-more row is a bare TextView, while a bulletin row holds its text in
		// text_bulletin.
		return ((TextView) (v instanceof TextView ? v : v.findViewById(R.id.text_bulletin))).getText().toString();
	}

	void loadMore() throws Exception {
		// The row at index data-length comes right after the data, which makes it the load-more
		// row.
		row(list.adapter.getDataArrary().length()).performClick();
		loaded();
	}

	@Test
	public void pagesRefreshesAndRetriesFailedPage() throws Exception {
		open();
		// Ten bulletins plus the load-more row make 11. The second page adds the eleventh bulletin
		// where that row was.
		assertEquals(11, list.adapter.getCount());
		assertEquals("第11周周会纪要已上传", text(0));
		assertEquals("加载更多", text(10));
		loadMore();
		assertEquals(11, list.adapter.getCount());
		assertEquals("第1周周会纪要已上传", text(10));

		// pull to refresh: page 1 replaces the rows
		pull(list.refreshLayout);
		loaded();
		assertEquals("加载更多", text(10));

		// a failed refresh stays on page 1; a failed page shows the error, and the next tap asks for the same page
		server.stop();
		pull(list.refreshLayout);
		loaded();
		// page stays 1 after a failed refresh and after a failed page. So once the server restarts
		// on the same port, the next tap asks for page 2.
		assertEquals(1, list.page);
		loadMore();
		assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.page);
		server = StubServer.start(StubServer.manifestPort());
		loadMore();
		assertEquals(2, list.page);
		assertEquals("第1周周会纪要已上传", text(10));
	}

	@Test
	public void loadMoreOnlyWhenIdleAndServerHasNext() throws Exception {
		open();
		View more = row(10);
		// The second click lands while the first load is still running and is ignored. The data
		// ends at 11 items and page at 2.
		more.performClick();
		more.performClick();
		loaded();
		assertEquals(11, list.adapter.getDataArrary().length());
		assertFalse(list.hasNext);
		more.performClick();
		assertFalse(list.isLoading);
		assertEquals(2, list.page);

		// the adapter: a load-more row after the data only with hasNext, none without data
		BulletinAdapter adapter = new BulletinAdapter(context(), new JSONArray().put(new JSONObject()));
		// A standalone adapter with one data item shows one row, and hasNext adds a load-more row
		// whose click must not throw. Null data gives zero rows even when hasNext is true.
		assertEquals(1, adapter.getCount());
		adapter.setHasNext(true);
		assertEquals(2, adapter.getCount());
		adapter.getView(1, null, null).performClick();
		adapter.updateData(null, true);
		assertEquals(0, adapter.getCount());
	}
}
