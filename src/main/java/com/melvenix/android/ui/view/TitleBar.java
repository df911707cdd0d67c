/*
 * Wraps the controls of a title bar layout: the left and right buttons, the title and a popup
 * button, all found once in onFinishInflate. Setters change the text, icons, visibility and click
 * listeners of those controls. None of them works before inflation finishes, because the fields
 * are still null until then. The popup menu is created on first request and reused after that, so
 * a dismiss listener set earlier stays on it.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.dailog.StatusPopUpWindow;
import com.melvenix.client.R;

/**
 * 页面标题栏：左边返回按钮、中间标题、右边文字或图标按钮，以及默认隐藏的“+”弹出菜单按钮。
 * 布局见 res/layout/titlebar.xml。
 */
public class TitleBar extends RelativeLayout {

	private TextView mLeftBtn;
	private TextView mTitle;
	private TextView mRightBtn;
	private ImageView mPopUpBtn;
	private StatusPopUpWindow mPopUpWindow;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children exist only after inflation, which is why the lookups happen here and not in the
		// constructor.
		mLeftBtn = (TextView) findViewById(R.id.titlebar_btn_left);
		mTitle = (TextView) findViewById(R.id.titlebar_tv_title);
		mRightBtn = (TextView) findViewById(R.id.titlebar_btn_right);
		mPopUpBtn = (ImageView) findViewById(R.id.titlebar_btn_popup);
	}

	public void setTopTitle(String title) {
		mTitle.setText(title);
	}

	public void setTopTitle(int resId) {
		mTitle.setText(resId);
	}

	public void setLeftBtnText(String text) {
		mLeftBtn.setText(text);
	}

	// 只改文字，不改显示状态
	public void setRightBtnText(String text) {
		mRightBtn.setText(text);
	}

	public void setRightBtnText(int resId) {
		mRightBtn.setText(resId);
	}

	public void setRightBtnStatus(int visibility) {
		mRightBtn.setVisibility(visibility);
	}

	public void setRightBtnEnable(boolean enable) {
		mRightBtn.setEnabled(enable);
		// Half alpha marks the disabled state visibly; enabling restores full opacity.
		mRightBtn.setAlpha(enable ? 1f : 0.5f);
	}

	// 右边按钮显示为图标
	public void setRightBtnIcon(int drawableRes) {
		// Clears the text so only the left drawable shows; the drawable stays until replaced, even
		// after a later setRightBtnText.
		mRightBtn.setText("");
		mRightBtn.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
	}

	public void setTopLeftClickListener(View.OnClickListener listener) {
		mLeftBtn.setOnClickListener(listener);
	}

	public void setTopRightClickListener(View.OnClickListener listener) {
		mRightBtn.setOnClickListener(listener);
	}

	public void setPopUpBtnStatus(int visibility) {
		mPopUpBtn.setVisibility(visibility);
	}

	public void setPopUpBtnIcon(int drawableRes) {
		mPopUpBtn.setImageResource(drawableRes);
	}

	public void setTopPopClickListener(View.OnClickListener listener) {
		mPopUpBtn.setOnClickListener(listener);
	}

	public View getPopUpBtn() {
		return mPopUpBtn;
	}

	// 每次返回同一个弹出菜单
	public StatusPopUpWindow getPopUpWindow() {
		if (mPopUpWindow == null) {
			mPopUpWindow = new StatusPopUpWindow(getContext());
		}
		return mPopUpWindow;
	}

	public void setPopUpDismissListener(PopupWindow.OnDismissListener listener) {
		getPopUpWindow().setOnDismissListener(listener);
	}

	// 菜单打开时“+”转45度成“×”，关闭时转回
	public void showRotateView(View view, boolean open) {
		if (view != null) {
			// Sets an absolute angle, so repeated calls with the same flag keep the same angle
			// instead of turning further.
			view.setRotation(open ? 45f : 0f);
		}
	}
}
