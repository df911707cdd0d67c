/*
 * Base for all pages: setContentView(int) wraps the page layout in a vertical LinearLayout under a
 * shared title bar and binds mTitleBar through initTitleBar(). Subclasses can use mTitleBar only
 * after setContentView has run.
 */
package com.melvenix.android.base;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.client.R;

/**
 * 所有页面的基类：负责标题栏。
 * setContentView(int) 把页面布局放在标题栏下面，然后马上调用 initTitleBar()，
 * 子类覆盖 initTitleBar() 时先调 super，再设置自己的标题和按钮。
 */
public class BaseFragmentActivity extends FragmentActivity {

	protected TitleBar mTitleBar;

	@Override
	public void setContentView(int layoutResID) {
		// 竖直排列：上面标题栏，下面页面内容占满剩余空间
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = getLayoutInflater();
		// attachToRoot true adds the bar directly; the content is inflated unattached so it can be
		// added with weight params.
		inflater.inflate(R.layout.titlebar, root, true);
		View content = inflater.inflate(layoutResID, root, false);
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		super.setContentView(root);
		// Called after super.setContentView so findViewById can find the bar.
		initTitleBar();
	}

	public TitleBar getTitleBar() {
		return mTitleBar;
	}

	/**
	 * 绑定标题栏，默认左边按钮关闭页面
	 */
	protected void initTitleBar() {
		// mTitleBar stays null until setContentView(int) runs; the other setContentView overloads
		// are not overridden and do not bind it.
		mTitleBar = (TitleBar) findViewById(R.id.base_titlebar);
		mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
