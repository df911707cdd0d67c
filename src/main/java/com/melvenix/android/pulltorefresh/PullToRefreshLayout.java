/*
 * Extends the support-library swipe-to-refresh container with one call that stops the refresh
 * indicator. Both constructors just pass through to the base class.
 */
package com.melvenix.android.pulltorefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 下拉刷新布局
 */
public class PullToRefreshLayout extends SwipeRefreshLayout {

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 刷新结束，收起转圈
	public void setRefreshComplete() {
		setRefreshing(false);
	}
}
