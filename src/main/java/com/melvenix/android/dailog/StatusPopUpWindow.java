/*
 * Builds a vertical popup menu of text-and-icon rows from an ordered map and shows it below an
 * anchor view. The constructor sets up the dark container, wrap-content sizing, focus and
 * dismissal on outside touch. setItem rebuilds the rows, replacing any earlier ones, and each row
 * hands its map key to the listener. showwindow opens the menu only if it is not already open.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 标题栏“+”按钮的弹出菜单，每行一个图标和文字
 */
public class StatusPopUpWindow extends PopupWindow {

	/**
	 * The one container reused by every setItem call; its children are the menu rows.
	 */
	private LinearLayout mContainer;

	public StatusPopUpWindow(Context context) {
		super(context);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		mContainer.setBackgroundColor(Color.parseColor("#EE333333"));
		setContentView(mContainer);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// 有背景才能点外面关闭
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 按 map 的顺序生成菜单行：key 是文字的字符串资源 id，value 是图标资源；
	 * 点一行把它的 key 交给 listener
	 */
	public void setItem(Context context, LinkedHashMap<Integer, Integer> items,
			final StatusPopUpWindowItemClickListener<Integer> listener) {
		// Clearing first lets setItem run again without stacking duplicate rows.
		mContainer.removeAllViews();
		float density = context.getResources().getDisplayMetrics().density;
		// Converts dp to px with rounding. Example at density 1.5: 16dp gives (int) 24.5 = 24 and
		// 12dp gives (int) 18.5 = 18.
		int padH = (int) (16 * density + 0.5f);
		int padV = (int) (12 * density + 0.5f);
		for (Map.Entry<Integer, Integer> entry : items.entrySet()) {
			// The key is unboxed here, so a null key throws. setText(int) treats it as a string
			// resource id.
			final int key = entry.getKey();
			TextView row = new TextView(context);
			row.setText(key);
			// The value is a drawable resource id placed left of the text; 0 means no drawable on
			// the other three sides.
			row.setCompoundDrawablesWithIntrinsicBounds(entry.getValue(), 0, 0, 0);
			row.setCompoundDrawablePadding((int) (10 * density + 0.5f));
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(padH, padV, padH, padV);
			row.setTextColor(Color.WHITE);
			row.setTextSize(15);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is only used at click time, and the captured key is what
					// identifies the row.
					listener.onitemclick(key);
				}
			});
			mContainer.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	// 显示在 anchor 下方
	public void showwindow(View anchor) {
		// A call while the menu is already open does nothing.
		if (!isShowing()) {
			showAsDropDown(anchor);
		}
	}

	public interface StatusPopUpWindowItemClickListener<T> {
		void onitemclick(T t);
	}
}
