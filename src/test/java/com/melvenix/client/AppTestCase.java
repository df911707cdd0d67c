package com.melvenix.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.service.EcLite;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.ChatSettingActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.stub.StubServer;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Base of the job tests: the stand-in server runs on the port of open_endpoint, the server's
 * signed-in user is put where sign-in leaves it, and the device reports the app's task in front.
 * Below: the steps that several tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	public static final String PACKAGE = "com.jiuzhoutong.melvenix.client";

	protected StubServer server;

	@Before
	public void startServerAndSignIn() throws Exception {
		server = StubServer.start(StubServer.manifestPort());
		JsonObject me = server.signedInUser();
		for (String key : new String[] { "id", "userId", "oId", "open_eid", "name", "photoId", "photoUrl", "networkId" }) {
			UserPrefs.setString(key, me.get(key).getAsString());
		}
		Me.clear();
		setTopPackage(PACKAGE);
	}

	@After
	public void stopServer() {
		// the loading dialog is app-wide: one left up by this test must not reach the next one
		LoadingDialog.getInstance().dismissLoading();
		server.stop();
		StoreManager.reset();
		Me.clear();
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** The task the device reports in front, as its launcher would. */
	protected void setTopPackage(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	/** Runs the main looper until the condition holds (requests run on worker threads), at most 10 s. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Lets pending requests finish: waits a little, then runs what they posted to the main looper. */
	protected void settle() throws Exception {
		for (int i = 0; i < 15; i++) {
			Thread.sleep(20);
			idle();
		}
	}

	/** Runs what is due on the main looper. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Syncs the groups as StartActivity does and waits until the local store has the group. */
	protected void syncGroups(final String groupId) throws Exception {
		EcLite.sync();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Cache.loadGroup(groupId) != null;
			}
		});
	}

	/** Opens the chat with the extra key ("groupId", or "userId" for a 1:1 chat). */
	protected ChatActivity openChat(String key, String value) {
		Intent intent = new Intent(context(), ChatActivity.class).putExtra(key, value);
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	/** Taps the chat's settings button and opens the settings screen it starts. */
	protected static ChatSettingActivity openSettings(ChatActivity chat) {
		chat.findViewById(R.id.titlebar_btn_right).performClick();
		ActivityController<ChatSettingActivity> c = Robolectric.buildActivity(ChatSettingActivity.class, next(chat)).setup();
		if (c.get().isFinishing()) {
			c.pause(); // a device does not keep a screen resumed that finished in onCreate
		}
		return c.get();
	}

	/** The intent that the screen last started for a result. */
	protected static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts shown in the view and in its children, each followed by "|". */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && v.isShown()) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				sb.append(texts(g.getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** Waits for a toast and returns its text. */
	protected String toast() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the latest toast says the text. */
	protected void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	/** Types into the latest input dialog and confirms it. */
	protected static void enter(String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.edit_group_name)).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Waits for the dialog that asks the message, then confirms it. */
	protected void confirm(final String message) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Pulls the list down: the layout calls its refresh listener. */
	protected static void pull(SwipeRefreshLayout layout) throws Exception {
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
	}

	/** What another user (or this one elsewhere) does on the server meanwhile: a form, or JSON when it starts with "{". */
	protected void post(String openId, String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("openId", openId);
		c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
		c.getOutputStream().write(body.getBytes("UTF-8"));
		assertTrue(IOUtils.toString(c.getInputStream(), "UTF-8").contains("\"success\":true"));
	}

	/** The server's last entry of the list ("groups", "messages", "friendGroups") with that groupId, null when none. */
	protected JsonObject last(String list, String groupId) {
		JsonObject last = null;
		for (JsonElement e : server.state().getAsJsonArray(list)) {
			if (groupId.equals(e.getAsJsonObject().get("groupId").getAsString())) {
				last = e.getAsJsonObject();
			}
		}
		return last;
	}
}
