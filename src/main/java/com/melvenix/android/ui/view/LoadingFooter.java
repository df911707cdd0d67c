/*
 * Builds a list footer in code, a small spinner beside a text, whose look follows the state passed
 * to setState. The caller adds getView to a list and switches state as loading starts and ends.
 * The end text can change at any time, and setTheText repaints at once while TheEnd is showing.
 */
package com.melvenix.android.ui.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表底部的加载提示：加载中显示转圈和“加载中...”，到底显示 setTheText 设的文字，空闲什么也不显示
 */
public class LoadingFooter {

	public enum State {
		Idle, Loading, TheEnd
	}

	private LinearLayout mView;
	private ProgressBar mProgress;
	private TextView mText;
	private State mState = State.Idle;
	private String mTheText = "";

	public LoadingFooter(Activity activity) {
		float density = activity.getResources().getDisplayMetrics().density;
		// Converts 12dp to pixels, rounding to the nearest: at density 2.0 this gives 24px, at 1.5
		// it gives 18.5 truncated to 18px.
		int pad = (int) (12 * density + 0.5f);
		mView = new LinearLayout(activity);
		mView.setOrientation(LinearLayout.HORIZONTAL);
		mView.setGravity(Gravity.CENTER);
		mView.setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mProgress = new ProgressBar(activity, null, android.R.attr.progressBarStyleSmall);
		LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		plp.setMargins(0, pad, pad / 2, pad);
		mView.addView(mProgress, plp);

		mText = new TextView(activity);
		mText.setTextSize(14);
		LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tlp.setMargins(0, pad, 0, pad);
		mView.addView(mText, tlp);

		// The footer starts hidden, with spinner and text both GONE.
		setState(State.Idle);
	}

	public View getView() {
		return mView;
	}

	public State getState() {
		return mState;
	}

	public void setState(State state) {
		mState = state;
		switch (state) {
		case Loading:
			mProgress.setVisibility(View.VISIBLE);
			mText.setText("加载中...");
			mText.setVisibility(View.VISIBLE);
			break;
		case TheEnd:
			mProgress.setVisibility(View.GONE);
			mText.setText(mTheText);
			// An empty or null end text hides the text too, so TheEnd then looks the same as Idle.
			mText.setVisibility(mTheText == null || mTheText.length() == 0 ? View.GONE : View.VISIBLE);
			break;
		default:
			mProgress.setVisibility(View.GONE);
			mText.setVisibility(View.GONE);
			break;
		}
	}

	// 到底时显示的文字
	public void setTheText(String text) {
		mTheText = text;
		if (mState == State.TheEnd) {
			setState(State.TheEnd);
		}
	}

	public void setTheTextColor(int color) {
		mText.setTextColor(color);
	}
}
