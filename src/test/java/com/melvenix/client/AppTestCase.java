package com.melvenix.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Me;
import com.google.gson.JsonObject;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Base of the job tests: the stand-in server runs on the port of open_endpoint, the server's
 * signed-in user is put where sign-in leaves it, and the device reports the app's task in front.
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
			shadowOf(Looper.getMainLooper()).idle();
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
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
