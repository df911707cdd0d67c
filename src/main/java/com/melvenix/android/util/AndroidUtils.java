/*
 * Converts dp to pixels with the app's screen density, rounding half up: 3 dp at density 1.5 is
 * 4.5 + 0.5, which the cast turns into 5.
 */
package com.melvenix.android.util;

import com.dornemex.eas.eclite.ui.EContactApplication;

/**
 * 屏幕相关工具
 */
public class AndroidUtils {

	public static class Screen {

		// dp 转像素，按应用的屏幕密度
		public static int dp2pix(int dp) {
			float density = EContactApplication.getAppContext().getResources().getDisplayMetrics().density;
			return (int) (dp * density + 0.5f);
		}
	}
}
