/*
 * Base activity for screens that host support fragments and need a broadcast receiver. It fixes
 * the screen to portrait and registers a receiver from onCreate to onDestroy. On a logout
 * broadcast the receiver marks the token expired and shows one re-login dialog at a time. An inner
 * Otto subscriber is registered only between onResume and onPause, so bus-driven dialogs appear
 * only while the screen is in front. Resume may redirect to the gesture unlock screen; stop, once
 * the app is no longer on top, starts the unlock countdown and pushes the unread count to launcher
 * badges.
 */
package com.melvenix.android.ui;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.melvenix.android.badge.ShortcutBadger;
import com.melvenix.android.base.BaseFragmentActivity;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.domain.Count;
import com.melvenix.android.event.DialogEvent;
import com.melvenix.android.event.UnreadChangedEvent;
import com.melvenix.android.ui.activity.StartActivity;
import com.melvenix.android.ui.fragment.AddIconBadge;
import com.melvenix.android.ui.push.NotificationManagerUtil;
import com.melvenix.android.unlockgesture.UnlockGesturePasswordActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.RegisterFlowUtil;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.utils.ECUtils;
import com.squareup.otto.Subscribe;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 需要注册广播和用到fragment的页面都可以继承这个类
 *
 */
public class KDBaseFragmentActivity extends BaseFragmentActivity {

	/**
	 * Created before super.onCreate, so it already exists when onResume first registers it on the
	 * bus.
	 */
	EventClass eventClass;

    /**
     * Gate for logout handling: true lets a logout broadcast open the dialog. It is cleared as the
     * dialog opens and set again only from the dialog's button, so repeated broadcasts never stack
     * several dialogs.
     */
    private AtomicBoolean ReceiverRunning = new AtomicBoolean(true);

    // 收到退出登录广播时，标记token失效并弹框提示用户重新登录
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter also delivers connectivity changes; they fail this action check and are
            // ignored.
            if (intent.getAction().equals("com.dornemex.xt.user.logout") && ReceiverRunning.get()) {
                ReceiverRunning.set(false);
                // A Count with tokenExpired set is posted to bus subscribers and also stored in
                // RuntimeConfig, so code that reads the count later sees the expiry too.
                Count c = new Count();
                c.setTokenExpired(true);
                BusProvider.getInstance().post(new UnreadChangedEvent(c));
                RuntimeConfig.setCount(c);
                RegisterFlowUtil.getInstance().setIsLoginMelveNixSuccess(false);
                String msg = getResources().getString(R.string.pwd_permission_update);
                DialogFactory.showAlert(KDBaseFragmentActivity.this, msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The gate is reopened before logging out, so a later logout broadcast can
                        // show the dialog again.
                        ReceiverRunning.set(true);
                        dialog.dismiss();
                        ECUtils.clreanData(KDBaseFragmentActivity.this);
                        RegisterFlowUtil.getInstance().userLogout(KDBaseFragmentActivity.this);
                    }
                }, null, false);
            }
        }
    };
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	eventClass = new EventClass(this);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("com.dornemex.xt.user.logout");
		// The receiver lives until onDestroy, which unregisters it; this keeps the register and
		// unregister calls paired over the activity's life.
		registerReceiver(myBroadcastReceiver,intentFilter);
    }

    protected void initListener() {

    }

    protected void initLayout() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        TrackUtil.traceActivityrPause(this);
        EContactApplication.activityPaused();
        // After this, DialogEvents posted while the screen is paused are not handled by this
        // activity.
        BusProvider.unregister(eventClass);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.register(eventClass);
        TrackUtil.traceActivityrResume(this);
        EContactApplication.activityResumed();
        NotificationManagerUtil.cancelIconOnStatus();
        // Coming back to the foreground stops any unlock countdown that onStop started.
        Utils.cancelGestureTimer();
        // 判断用户没有操作手势密码跳转到此页面,避免重复弹框
        String packname = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getPackageName();
        if ("com.jiuzhoutong.melvenix.client".equals(packname)) {
            // Redirects only when AppPrefs.islock() is true and AppPrefs.islockinduration() is
            // false, and the current class name differs from the unlock screen's name; the check
            // is meant to keep the unlock screen from reopening itself on resume.
            if (AppPrefs.islock() && !AppPrefs.islockinduration() && !UnlockGesturePasswordActivity.class.getName().equals(getLocalClassName())) {
                Log.i("ww2222ww", UnlockGesturePasswordActivity.class.getName());
                Log.i("wwwwwww", getLocalClassName());
                ActivityIntentTools.gotoActivityNotFinish(this, UnlockGesturePasswordActivity.class);
            }
        }
    }
    
    /**
     * EventClass reads this before showing a dialog; setting it to false drops DialogEvents for
     * this screen.
     */
    public boolean canShowDialog = true;

    // otto总线回调类
    class EventClass {
    	private Dialog dialog;
    	KDBaseFragmentActivity mActivity;
    	public EventClass(KDBaseFragmentActivity mActivity) {
    		this.mActivity = mActivity;
    	}
    	
    	@Subscribe
    	public void onDialogEvent(DialogEvent dialogEvent) {
    		synchronized(this) {
				// A new event is dropped while the previous dialog is still showing; two events in
				// a row show only the first.
				if(dialog == null || !dialog.isShowing()) {
					if(canShowDialog) {
						dialog = dialogEvent.show(mActivity);
					}
				}
			}
    	}
    }


    @Override
    protected void onStop() {
        super.onStop();
        boolean isClientTopActivy = ActivityIntentTools.isClientTopActivy(this);
        // Runs only when the app has left the foreground: the countdown uses UNLOCKDURATIONTIME,
        // and the unread count, cast to int, goes to both badge mechanisms.
        if (!isClientTopActivy) {
            Utils.startGestureCountDuration(Utils.UNLOCKDURATIONTIME);
            AddIconBadge.xiaoMiIconBadge(this,StartActivity.class,(int)RuntimeConfig.getUnreadMessage());
            ShortcutBadger.with(getApplicationContext()).count((int)RuntimeConfig.getUnreadMessage());
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myBroadcastReceiver);
    }

    public void finish() {
        super.finish();
        // Every finish, including calls from subclasses, plays the slide-out transition.
        overridePendingTransition(R.anim.right_to_left_in, R.anim.left_to_right_out);
    }


    //添加并显示fragment
    public void addAndShowFragment(Fragment f, int res) {
        // Adds into container res with no tag and no back stack entry, so the Back key won't
        // remove it.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(res, f);
        ft.commit();
    }

    //添加fragment
    public void addFragment(Fragment f, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // No container id is given, so the fragment is added without a view slot and can be found
        // later by tag.
        ft.add(f, tag);
        ft.commit();
    }

    //添加并显示
    public void addAndShowFragment(int res, Fragment f, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(res, f, tag);
        // The back stack entry lets Back undo this add and reveal the fragment beneath.
        ft.addToBackStack(null);
        ft.commit();
    }

    //添加并显示
    public void addAndShowFragment(int res, Fragment f, String tag, boolean isAddBack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(res, f, tag);
        if (isAddBack) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    //显示fragment
    public void showFragment(Fragment f) {
        // A null fragment is ignored here and in the wrappers below, so no empty transaction is
        // committed.
        if (f != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.show(f);
            ft.commit();
        }
    }

    //移除fragment
    public void removeFragment(Fragment f) {
        if (f != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(f);
            ft.commit();
        }
    }

    //重建fragment
    public void attach(Fragment f) {
        if (f != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.attach(f);
            ft.commit();
        }
    }

    public void detach(Fragment f) {
        if (f != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.detach(f);
            ft.commit();
        }
    }

    public Fragment getFragment(String tag) {
        // Returns null when no fragment has this tag; changeFragment relies on that.
        return getSupportFragmentManager().findFragmentByTag(tag);
    }


    /**
     * 切换fragment，已存在同tag的fragment时先移除
     *
     * @param replaceLayoutId  切换的界面
     * @param f
     * @param tag              fragment的tag （必须
     */
    public void changeFragment(int replaceLayoutId, Fragment f, String tag, boolean addToBackStack, boolean anim) {
        // Removing and adding in one transaction keeps at most one fragment with this tag in the
        // manager.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        //如果已存在
        Fragment rsFg = getFragment(tag);
        if (rsFg != null) {
            ft.remove(rsFg);
        }
        if (anim) {
            // Set before add and remove so both operations play the slide animations.
            ft.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
        }
        ft.add(replaceLayoutId, f, tag);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    public void addFragmentThenHide(int replaceLayoutId, Fragment f, String tag) {
        if (f != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(replaceLayoutId, f, tag);
            ft.hide(f);
            // commitAllowingStateLoss lets this run after the state is saved; the fragment stays
            // hidden until showFragment or the four-argument changeFragment shows it.
            ft.commitAllowingStateLoss();
        }

    }

    /**
     * 切换fragment
     *
     * @param replaceLayoutId  切换的界面
     * @param newFTag          fragment的tag （必须
     */
    public void changeFragment(int replaceLayoutId, Fragment orgF, Fragment newF, String newFTag) {
        // Passing the same instance twice does nothing. For example, with orgF A already added and
        // newF B not yet added, A is hidden and B is added under newFTag; if B were added, it
        // would just be shown.
        if (orgF != newF) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (orgF != null && orgF.isAdded()) {
                ft.hide(orgF);
            }
            if (newF != null) {
                if (newF.isAdded()) {
                    ft.show(newF);
                } else {
                    ft.add(replaceLayoutId, newF, newFTag);
                }
            }
            ft.commitAllowingStateLoss();
        }
    }


}
