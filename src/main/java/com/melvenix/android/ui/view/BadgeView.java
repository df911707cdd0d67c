/*
 * A small white-text label that stays hidden until shown. When the target sits in a RelativeLayout
 * or FrameLayout, the label is added to that parent with a copy of the target's layout params, so
 * it covers the target. With any other parent it is never attached, so showing it changes only its
 * own visibility flag.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 盖在目标控件（如头像）上的小提示，例如“未激活”。
 * 目标的父布局是 FrameLayout 或 RelativeLayout 时加到父布局里、和目标同一位置；否则只记住状态。
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setTextSize(10);
		setBackgroundColor(Color.parseColor("#99000000"));
		setVisibility(View.GONE);

		// A null target, or a target without a parent, skips attaching.
		ViewParent parent = target == null ? null : target.getParent();
		ViewGroup.LayoutParams tp = target == null ? null : target.getLayoutParams();
		if (parent instanceof RelativeLayout && tp instanceof RelativeLayout.LayoutParams) {
			// 复制目标的布局规则，放在同一位置
			((RelativeLayout) parent).addView(this, new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) tp));
		} else if (parent instanceof FrameLayout && tp instanceof FrameLayout.LayoutParams) {
			((FrameLayout) parent).addView(this, new FrameLayout.LayoutParams((FrameLayout.LayoutParams) tp));
		}
	}

	/**
	 * 按给定大小盖在目标上显示
	 */
	public void showAvatarTips1(int width, int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		// The size is applied only once the label is attached, because an unattached label has no
		// layout params here.
		if (lp != null) {
			lp.width = width;
			lp.height = height;
			setLayoutParams(lp);
		}
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
