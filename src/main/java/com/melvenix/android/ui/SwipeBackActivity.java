/*
 * Sees every touch before the page's views do and closes the activity on a qualifying rightward
 * swipe. The down position and a tracking flag are kept in fields until the matching up, cancel or
 * second finger.
 */
package com.melvenix.android.ui;

import android.view.MotionEvent;

/**
 * 右滑返回：从屏幕左半边开始、向右滑动超过屏幕宽度三分之一且以横向为主时关闭页面。
 */
public class SwipeBackActivity extends KDBaseFragmentActivity {

    private float mDownX;
    private float mDownY;
    /**
     * True only between a down in the left half and the next up, cancel or second pointer.
     */
    private boolean mTracking = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int width = getResources().getDisplayMetrics().widthPixels;
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getRawX();
            mDownY = ev.getRawY();
            // Example on a 1080px-wide screen: a down at x=500 starts tracking, a down at x=600
            // does not.
            mTracking = mDownX < width / 2f;
            break;
        // A second finger or a cancel stops tracking, so pinches and interrupted gestures never
        // close the page.
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_CANCEL:
            mTracking = false;
            break;
        case MotionEvent.ACTION_UP:
            if (mTracking) {
                mTracking = false;
                float dx = ev.getRawX() - mDownX;
                float dy = Math.abs(ev.getRawY() - mDownY);
                // Example at 1080px width: dx=400 with dy=150 passes (400 > 360 and 400 > 300).
                // dx=400 with dy=250 fails the second test.
                if (dx > width / 3f && dx > dy * 2) {
                    // 子控件收到取消而不是抬起，避免滑动同时触发列表项点击
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    finish();
                    return true;
                }
            }
            break;
        default:
            break;
        }
        // Every other event, and any swipe that falls short, reaches the views as usual.
        return super.dispatchTouchEvent(ev);
    }
}
