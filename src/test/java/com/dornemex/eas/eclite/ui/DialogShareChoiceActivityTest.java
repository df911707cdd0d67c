/*
 * Robolectric tests of the share dialog that other apps open to send text, images, news, light-app
 * cards or links into a chat. share builds the intent from a share type and key/value extras, open
 * starts the dialog, send types a remark and taps send, and succeeded waits until the dialog has
 * closed and started the success screen. messages, last and attach read back what the server
 * stored for a group, newest last. Each case then checks both the dialog's labels and the stored
 * messages, files or groups.
 */
package com.dornemex.eas.eclite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.service.EcLite;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvenix.client.AppTestCase;
import com.melvenix.client.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Another app shares into a chat through the share dialog, against the stand-in server. */
public class DialogShareChoiceActivityTest extends AppTestCase {

	// a tiny PNG, as a sharing app hands it over (Base64)
	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

	Intent share(String type, String... extras) {
		Intent i = new Intent(context(), DialogShareChoiceActivity.class).putExtra("shareType", type);
		// Extras come in key/value pairs: share("text", "text", "x", "groupId", "g1") sets
		// shareType=text, text=x and groupId=g1; an odd count would fail on extras[k + 1].
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return i;
	}

	DialogShareChoiceActivity open(Intent i) {
		return Robolectric.buildActivity(DialogShareChoiceActivity.class, i).setup().get();
	}

	/** Types the remark, taps 发送 and returns the success screen's intent. */
	Intent send(DialogShareChoiceActivity a, String remark) throws Exception {
		((EditText) a.findViewById(R.id.share_edit)).setText(remark);
		a.findViewById(R.id.share_send).performClick();
		return succeeded(a);
	}

	Intent succeeded(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions are required, since the dialog may finish before starting the
				// next screen; peek leaves the intent in place for getNextStartedActivity below.
				return a.isFinishing() && shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(a).getNextStartedActivity();
		// A successful share must start the success screen and end with RESULT_OK.
		assertEquals(DialogShareSuccessActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		return next;
	}

	/** The messages the server holds for the group, oldest first. */
	List<JsonObject> messages(String groupId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement m : server.state().getAsJsonArray("messages")) {
			// Keeps the server's order, so the last entry is the newest message of that group.
			if (m.getAsJsonObject().get("groupId").getAsString().equals(groupId)) {
				out.add(m.getAsJsonObject());
			}
		}
		return out;
	}

	JsonObject last(String groupId, int back) {
		List<JsonObject> ms = messages(groupId);
		// back counts from the newest: 0 is the last message, 1 the one before it; fewer messages
		// than back + 1 throws.
		return ms.get(ms.size() - 1 - back);
	}

	static JsonObject attach(JsonObject m) {
		return m.getAsJsonArray("param").get(0).getAsJsonObject();
	}

	@Test
	public void textIntoGroupAndIntoKnownSingleChat() throws Exception {
		DialogShareChoiceActivity a = open(share("text", "text", "下午三点开会", "appName", "日程", "groupId", "g2001"));
		assertEquals("下午三点开会", text(a, R.id.share_title));
		assertEquals("来自日程", text(a, R.id.come_from_app_name));
		Intent done = send(a, "记得带电脑");
		assertEquals("g2001", done.getStringExtra("groupId"));
		// the success screen can open the chat
		DialogShareSuccessActivity ok = Robolectric.buildActivity(DialogShareSuccessActivity.class, done).setup().get();
		assertEquals("已发送", text(ok, R.id.share_success_text));
		ok.findViewById(R.id.share_success_stay).performClick();
		assertEquals("g2001", shadowOf(ok).getNextStartedActivity().getStringExtra("groupId"));
		// The shared text is stored first and the remark after it, as a separate message with
		// msgType 2.
		assertEquals("下午三点开会", last("g2001", 1).get("content").getAsString());
		assertEquals("记得带电脑", last("g2001", 0).get("content").getAsString());
		assertEquals(2, last("g2001", 0).get("msgType").getAsInt());

		// the 1:1 chat with u1002 (g2003) is known locally after a sync
		EcLite.sync();
		// Sharing by userId only finds the one-to-one chat once the sync has stored it locally,
		// hence the poll.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Cache.getSingleGroupid("u1002") != null;
			}
		});
		int before = messages("g2003").size();
		a = open(share("text", "text", "晚上聚餐", "userId", "u1002"));
		assertEquals("g2003", send(a, "").getStringExtra("groupId"));
		// An empty remark adds no message, so only the shared text is added.
		assertEquals(before + 1, messages("g2003").size());
		assertEquals("晚上聚餐", last("g2003", 0).get("content").getAsString());

		a = open(share("text", "groupId", "g2001"));
		// A text share without text closes at once with an error toast.
		assertEquals("error:text is null", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void image() throws Exception {
		int files = server.state().getAsJsonArray("files").size();
		DialogShareChoiceActivity a = open(share("image", "imageData", PNG, "groupId", "g2001"));
		ImageView shown = (ImageView) a.findViewById(R.id.share_img_data);
		assertNotNull(((BitmapDrawable) shown.getDrawable()).getBitmap());
		// the picture is first saved to the cache on a worker thread
		final java.io.File saved = new java.io.File(ImageUitls.Cache.cachePathAppLogo + MD5.toMD5(PNG));
		final int raw = android.util.Base64.decode(PNG, 0).length;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return saved.length() == raw;
			}
		});
		send(a, "截图");
		JsonObject img = last("g2001", 1);
		// The picture goes first as msgType 4, with the remark as the newest message.
		assertEquals(4, img.get("msgType").getAsInt());
		assertEquals("截图", last("g2001", 0).get("content").getAsString());
		JsonArray all = server.state().getAsJsonArray("files");
		assertEquals(files + 1, all.size());
		JsonObject f = all.get(all.size() - 1).getAsJsonObject();
		assertEquals("g2001", f.get("groupId").getAsString());
		assertEquals(1, f.get("type").getAsInt());
		// uploaded encrypted: a 16-byte IV and the AES blocks of the picture
		assertEquals(16 + (raw / 16 + 1) * 16, f.get("length").getAsInt());
		// The picture message points at the uploaded file through the fileId of its first param.
		assertEquals(attach(img).get("fileId").getAsString(), f.get("fileId").getAsString());

		a = open(share("image", "groupId", "g2001"));
		assertEquals("error:imageData is null", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void news() throws Exception {
		DialogShareChoiceActivity a = open(share("news", "title", "新品发布", "content", "秋季新品一览",
				"thumbData", PNG, "webpageUrl", "http://news.example/a?id=3", "appName", "资讯", "appId", "app9",
				"groupId", "g2001"));
		assertEquals("新品发布", text(a, R.id.share_title));
		assertEquals("秋季新品一览", text(a, R.id.share_content));
		assertEquals("来自资讯", text(a, R.id.share_app_name));
		assertTrue(((ImageView) a.findViewById(R.id.share_img)).getDrawable() instanceof BitmapDrawable);
		send(a, "");
		JsonObject m = last("g2001", 0);
		// News goes as msgType 7 with the title as content; the link, summary and thumbnail are
		// carried unchanged in the attachment.
		assertEquals(7, m.get("msgType").getAsInt());
		assertEquals("新品发布", m.get("content").getAsString());
		assertEquals("http://news.example/a?id=3", attach(m).get("webpageUrl").getAsString());
		assertEquals("秋季新品一览", attach(m).get("content").getAsString());
		assertEquals(PNG, attach(m).get("thumbData").getAsString());
	}

	String callbackUrl() {
		// The callback points at the test server's own port, so the dialog's callback request
		// reaches it.
		return "http://127.0.0.1:" + server.getPort() + "/lightapp/callback.action";
	}

	Intent lightApp(String webpageUrl, String callbackUrl, String groupId) {
		return share("lightapp", "title", "报销单", "content", "待审批", "cellContent", "报销 300 元",
				"webpageUrl", webpageUrl, "callbackUrl", callbackUrl, "appId", "la1", "lightAppId", "la1", "groupId", groupId);
	}

	@Test
	public void lightApp() throws Exception {
		DialogShareChoiceActivity a = open(lightApp("http://app.example/form", callbackUrl(), "g2001"));
		assertEquals("报销单", text(a, R.id.share_title));
		// A light-app share has no remark box.
		assertEquals(android.view.View.GONE, a.findViewById(R.id.share_edit_lay).getVisibility());
		send(a, "");
		JsonObject at = attach(last("g2001", 0));
		String url = at.get("webpageUrl").getAsString();
		// With a callback, the link gains a 40-hex-digit ticket plus the group and eid parameters
		// before it is sent.
		assertTrue(url, url.matches("http://app\\.example/form\\?ticket=[0-9a-f]{40}&groupId=g2001&eid=10109"));
		assertEquals("报销 300 元", at.get("content").getAsString());
		// A successful light-app share also sends a light_app_share_chat broadcast.
		assertEquals("light_app_share_chat", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

		// the callback refuses an unknown target: its error shows, nothing is sent
		int count = server.state().getAsJsonArray("messages").size();
		a = open(lightApp("http://app.example/form", callbackUrl(), "g9999"));
		a.findViewById(R.id.share_send).performClick();
		// The server's error text is shown as a toast, the dialog stays without a success screen,
		// and the message count does not change.
		assertEquals("分享对象不存在", toast());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(count, server.state().getAsJsonArray("messages").size());

		// without a callback the link goes as given (an empty join may leave a bare "&")
		send(open(lightApp("http://app.example/form?id=5", null, "g2001")), "");
		url = attach(last("g2001", 0)).get("webpageUrl").getAsString();
		// The link keeps its own query, with at most one trailing "&".
		assertTrue(url, url.matches("http://app\\.example/form\\?id=5&?"));
	}

	@Test
	public void toPeopleWithoutChat() throws Exception {
		Intent i = share("text", "text", "周报模板");
		i.putExtra("personIdArray", new String[] { "u1003", "u1006" });
		DialogShareChoiceActivity a = open(i);
		int groups = server.state().getAsJsonArray("groups").size();

		// Sharing to people without a chat asks for a note in a dialog; an empty note is refused
		// with a toast and the dialog closes.
		a.findViewById(R.id.share_send).performClick();
		enter("");
		settle();
		assertEquals("备注不能为空!", ShadowToast.getTextOfLatestToast());
		assertFalse(a.dialog.isShowing());
		a.findViewById(R.id.share_send).performClick();
		// Cancelling the dialog creates no group on the server.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(a.dialog.isShowing());
		assertEquals(groups, server.state().getAsJsonArray("groups").size());

		a.findViewById(R.id.share_send).performClick();
		enter("一起看看");
		String gid = succeeded(a).getStringExtra("groupId");
		assertEquals(groups + 1, server.state().getAsJsonArray("groups").size());
		// The new group holds me first, then the people in the order of personIdArray.
		assertEquals("[\"u1001\",\"u1003\",\"u1006\"]", last("groups", gid).get("members").toString());
		JsonObject m = last(gid, 0);
		assertEquals("周报模板", m.get("content").getAsString());
		// Here the note comes first and the shared text last.
		assertEquals("一起看看", last(gid, 1).get("content").getAsString());
	}

	static final String LINK = "melvenix://share?shareType=news&title=%E5%91%A8%E6%8A%A5&content=%E7%AC%AC%E4%B8%89%E5%91%A8"
			+ "&appName=%E5%91%A8%E6%8A%A5%E5%8A%A9%E6%89%8B&appId=wk&webpageUrl=http%3A%2F%2Fw.example%2Fr&thumbData=" + PNG;

	@Test
	public void shareFromLink() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK));
		// The link resolves to the share dialog through the app's manifest alone, before the test
		// sets the class itself.
		assertEquals(DialogShareChoiceActivity.class.getName(),
				context().getPackageManager().resolveActivity(link, 0).activityInfo.name);
		// The link names no target, so the group is added as an extra.
		link.setClass(context(), DialogShareChoiceActivity.class).putExtra("groupId", "g2001");
		DialogShareChoiceActivity a = open(link);
		assertEquals("周报", text(a, R.id.share_title));
		assertEquals("第三周", text(a, R.id.share_content));
		assertEquals("来自周报助手", text(a, R.id.share_app_name));
		send(a, "");
		JsonObject m = last("g2001", 0);
		assertEquals("周报", m.get("content").getAsString());
		assertEquals("http://w.example/r", attach(m).get("webpageUrl").getAsString());
		// The app id from the link is stored under the lowercase key appid.
		assertEquals("wk", attach(m).get("appid").getAsString());
	}

	@Test
	public void callbackDataIsJoinedToLink() throws Exception {
		// Joining rule: no query gives "?k=v", a trailing "?" takes "k=v" directly, and an
		// existing query gets "&k=v".
		String[][] cases = { { "http://x.example/p", "http://x.example/p?k=v" },
				{ "http://x.example/p?", "http://x.example/p?k=v" },
				{ "http://x.example/p?a=1", "http://x.example/p?a=1&k=v" } };
		for (String[] c : cases) {
			DialogShareChoiceActivity a = open(lightApp(c[0], null, "g2001"));
			// sendMessageNews is called directly with the callback data, skipping the callback
			// request.
			a.sendMessageNews("k=v");
			succeeded(a);
			assertEquals(c[1], attach(last("g2001", 0)).get("webpageUrl").getAsString());
		}
	}

	@Test
	public void linkQueryFillsOnlyBlankExtras() throws Exception {
		// a link alone (no extras at all): everything from its query
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)).setClass(context(), DialogShareChoiceActivity.class);
		DialogShareChoiceActivity a = open(i);
		assertEquals("周报", text(a, R.id.share_title));
		assertEquals("第三周", text(a, R.id.share_content));
		assertTrue(((ImageView) a.findViewById(R.id.share_img)).getDrawable() instanceof BitmapDrawable);

		// extras win; blank or "null" extras take the query's value
		i.putExtra("title", "月报").putExtra("content", "null").putExtra("appName", " ");
		a = open(i);
		assertEquals("月报", text(a, R.id.share_title));
		assertEquals("第三周", text(a, R.id.share_content));
		assertEquals("来自周报助手", text(a, R.id.share_app_name));
	}
}
