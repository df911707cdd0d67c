/*
 * Drives FriendTeamActivity under Robolectric through the behaviour it shares as a screen: the
 * logout broadcast, the gesture lock after time away, launcher badges on leaving, and its fragment
 * helpers. Each test builds the activity with setup(), acts through broadcasts, lifecycle calls or
 * helper calls, and then runs idle() before asserting, so that whatever was posted to the main
 * looper has run. leaveAndComeBack is the shared path for time away. It reports the launcher in
 * front, stops the activity, advances the looper clock and then brings the app back. The signed-in
 * user and the stub server come from AppTestCase, and they are what logout clears and what the
 * badge count is loaded from.
 */
package com.melvenix.android.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brivotra.FriendTeamActivity;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.melvenix.android.badge.ShortcutBadger;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.Count;
import com.melvenix.android.ui.activity.StartActivity;
import com.melvenix.android.ui.fragment.AddIconBadge;
import com.melvenix.android.unlockgesture.UnlockGesturePasswordActivity;
import com.melvenix.client.AppTestCase;
import com.melvenix.client.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

public class KDBaseFragmentActivityTest extends AppTestCase {

	/**
	 * A minimal fragment whose view is a bare TextView, so the helpers can be checked by
	 * visibility and view parent without any layout resource.
	 */
	public static class Page extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
			return new TextView(getActivity());
		}
	}

	/**
	 * Two logout broadcasts go out before the looper runs. The loop then fails if the message
	 * dialog was shown more than once. Confirming it must clear the stored id, Me and the cached
	 * person "x1", start StartActivity and finish the screen.
	 */
	@Test
	public void logoutBroadcastAsksOnceThenSignsOut() throws Exception {
		FriendTeamActivity a = Robolectric.buildActivity(FriendTeamActivity.class).setup().get();
		PersonDetail p = new PersonDetail();
		p.id = "x1";
		// Caches a person so the test can prove that signing out empties the cache.
		Cache.cachePersonDetail(p);
		context().sendBroadcast(new Intent("com.dornemex.xt.user.logout"));
		context().sendBroadcast(new Intent("com.dornemex.xt.user.logout"));
		idle();
		AlertDialog asked = null;
		// Scanning every shown dialog, and not only the latest, is what lets a second copy of the
		// same dialog be caught.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && "您的登录信息已失效，请重新登录".equals(shadowOf((AlertDialog) d).getMessage().toString())) {
				assertNull("asked twice", asked);
				asked = (AlertDialog) d;
			}
		}
		asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("", UserPrefs.getString("id"));
		assertEquals("", Me.get().id);
		assertNull(Cache.getPersonDetail("x1"));
		assertEquals(StartActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/**
	 * With the lock on and code "2580", 30 s away starts nothing but 61 s away starts
	 * UnlockGesturePasswordActivity, so the grace time lies between those values. On that screen a
	 * wrong code shows the error toast and keeps the screen open. The right code finishes it and
	 * leaves islockinduration true.
	 */
	@Test
	public void gestureLockAfterGraceTimeAsksForCode() {
		AppPrefs.setLock(true);
		AppPrefs.setGestureCode("2580");
		ActivityController<FriendTeamActivity> c = Robolectric.buildActivity(FriendTeamActivity.class).setup();
		leaveAndComeBack(c, 30);
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		leaveAndComeBack(c, 61);
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(UnlockGesturePasswordActivity.class.getName(), next.getComponent().getClassName());

		// Builds the unlock screen from the very intent the activity started, so whatever extras
		// it carries reach it.
		UnlockGesturePasswordActivity u = Robolectric.buildActivity(UnlockGesturePasswordActivity.class, next).setup().get();
		EditText code = (EditText) u.findViewById(R.id.unlock_code_edit);
		code.setText("1111");
		u.findViewById(R.id.unlock_btn).performClick();
		assertEquals("手势密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(u.isFinishing());
		code.setText("2580");
		u.findViewById(R.id.unlock_btn).performClick();
		assertTrue(u.isFinishing());
		assertTrue(AppPrefs.islockinduration());
	}

	/**
	 * Waits until StartActivity's loading has set 3 unread messages in RuntimeConfig, then sets
	 * both badges to -1 as a marker. A stop while this app is still reported in front leaves the
	 * marker in place. Only a stop with the launcher in front writes 3 to both badges.
	 */
	@Test
	public void leavingTheAppSetsLauncherBadges() throws Exception {
		RuntimeConfig.setCount(new Count());
		Robolectric.buildActivity(StartActivity.class).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return RuntimeConfig.getUnreadMessage() == 3;
			}
		});
		AddIconBadge.xiaoMiIconBadge(context(), StartActivity.class, -1);
		ShortcutBadger.with(context()).count(-1);
		ActivityController<FriendTeamActivity> c = Robolectric.buildActivity(FriendTeamActivity.class).setup();
		c.pause().stop();
		assertEquals(-1, AddIconBadge.getLastCount());
		c.restart().start().resume();
		setTopPackage("com.android.launcher");
		c.pause().stop();
		assertEquals(3, AddIconBadge.getLastCount());
		assertEquals(3, ShortcutBadger.getLastCount());
	}

	/**
	 * Each helper call is followed by idle() because fragment transactions committed with commit()
	 * run later on the main looper. The expected outcomes are: hide-then-add keeps p2 hidden;
	 * changeFragment swaps p1 and p2; replacing under tag "b" removes p2 and leaves the shown p1
	 * visible; back removes p4; detach drops p1's view and attach brings it back.
	 */
	@Test
	public void fragmentHelpersAddShowHideReplaceRemove() {
		FriendTeamActivity a = Robolectric.buildActivity(FriendTeamActivity.class).setup().get();
		int box = android.R.id.content;
		Page p1 = new Page(), p2 = new Page(), p3 = new Page(), p4 = new Page();
		a.addAndShowFragment(p1, box);
		a.addFragmentThenHide(box, p2, "b");
		idle();
		assertSame(a.findViewById(box), p1.getView().getParent());
		assertTrue(p1.isVisible());
		assertTrue(p2.isHidden());
		a.changeFragment(box, p1, p2, "b");
		idle();
		assertTrue(p1.isHidden());
		assertTrue(p2.isVisible());
		a.showFragment(p1);
		a.changeFragment(box, p3, "b", false, false);
		idle();
		assertTrue(p1.isVisible());
		assertFalse(p2.isAdded());
		assertSame(p3, a.getFragment("b"));
		a.addAndShowFragment(box, p4, "d");
		idle();
		assertTrue(p4.isVisible());
		a.onBackPressed();
		idle();
		assertFalse(p4.isAdded());
		// Detaching destroys the fragment's view, which is why getView() is null until attach
		// recreates it.
		a.detach(p1);
		idle();
		assertNull(p1.getView());
		a.attach(p1);
		idle();
		assertTrue(p1.isVisible());
		a.removeFragment(p1);
		a.addFragment(new Page(), "h");
		idle();
		assertFalse(p1.isAdded());
		assertNotNull(a.getFragment("h"));
		// switching with back stack and slide: the page slides in, and back takes it away, not the screen
		Page p5 = new Page();
		// With both flags true, the test expects the new view to carry an animation, and a back
		// press to pop this page instead of finishing the activity.
		a.changeFragment(box, p5, "e", true, true);
		// Runs the transaction at once instead of idling the looper, so the new view is checked
		// right after it is created.
		a.getSupportFragmentManager().executePendingTransactions();
		assertNotNull(p5.getView().getAnimation());
		a.onBackPressed();
		idle();
		assertFalse(p5.isAdded());
		assertFalse(a.isFinishing());
	}

	/**
	 * Simulates time spent outside the app. The launcher is reported in front while the activity
	 * stops, and this app again before it restarts.
	 */
	private void leaveAndComeBack(ActivityController<FriendTeamActivity> c, int seconds) {
		setTopPackage("com.android.launcher");
		c.pause().stop();
		// idleFor moves the main looper's clock forward by that many seconds, which is the time
		// the activity measures as spent away.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		setTopPackage(PACKAGE);
		c.restart().start().resume();
	}
}
