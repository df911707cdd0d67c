/*
 * StartActivity, with the server's user signed in, must start FriendTeamActivity and finish. That
 * started intent then builds the friend screen, which is polled until its group list has rows from
 * the stub server. After that its visible texts are checked and the screen is drawn to a PNG.
 * GraphicsMode NATIVE makes Robolectric draw with real graphics, so the saved bitmap has real
 * pixels. Without a user, StartActivity starts nothing and shows its no-user text.
 */
package com.melvenix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.brivotra.FriendTeamActivity;
import com.dornemex.eas.eclite.model.Me;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The app as a new user starts it: the launcher screen with the server's signed-in user opens the
 * friend groups, which load from the server; this is also the README's start command, and it saves
 * a picture of that first screen to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartActivityTest extends AppTestCase {

	@Test
	public void signedInUserSeesFriendGroups() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(FriendTeamActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());

		FriendTeamActivity teams = Robolectric.buildActivity(FriendTeamActivity.class, next).setup().get();
		final ListView list = (ListView) teams.findViewById(R.id.group_list);
		// The groups load through the stub server off the main thread, so the test polls the
		// adapter instead of asserting at once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		View root = teams.getWindow().getDecorView();
		String shown = texts(root);
		assertTrue(shown, shown.contains("我的好友"));
		assertTrue(shown, shown.contains("同事"));
		assertTrue(shown, shown.contains("客户"));
		save(root, new File("target/start-screen.png"));
	}

	@Test
	public void withoutUserSaysNobodyIsSignedIn() {
		// Both the stored prefs and Me are cleared, so StartActivity finds no user anywhere.
		UserPrefs.clear();
		Me.clear();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(null, shadowOf(start).getNextStartedActivity());
		assertTrue(texts(start.getWindow().getDecorView()).contains("当前没有登录用户"));
	}

	/**
	 * Lays the view out at exactly 720×1280 px before drawing; without measure and layout the
	 * views would have zero size and draw nothing.
	 */
	static void save(View root, File file) throws Exception {
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Creates the target directory when missing, since FileOutputStream does not.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
