/*
 * Parses "yyyy-MM-dd HH:mm:ss" message times strictly and turns them into day labels or
 * hour-minute text, comparing days in the device's default calendar. Every public method goes
 * through parse, so blank or unparsable input gives "" or false instead of an exception.
 */
package com.melvenix.android.util;

import com.dornemex.eas.eclite.ui.EContactApplication;
import com.melvenix.client.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 消息时间的显示，输入格式 "yyyy-MM-dd HH:mm:ss"
 */
public class DateUtils {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	// 解析失败返回 null
	private static Calendar parse(String time) {
		// Blank input is refused before any parsing is done; other input has its surrounding
		// spaces trimmed.
		if (time == null || time.trim().length() == 0) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.CHINA);
		// Strict mode rejects out-of-range fields such as month 13 instead of rolling them over.
		format.setLenient(false);
		try {
			Date date = format.parse(time.trim());
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			return c;
		} catch (ParseException e) {
			return null;
		}
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		// Year plus day-of-year identifies one calendar day; day-of-year alone would match the
		// same day in different years.
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * 今天 / 昨天 / M月d日（今年）/ yyyy年M月d日；无法解析时返回 ""
	 */
	public static String getFormatMyChDayStr(String time) {
		Calendar c = parse(time);
		if (c == null) {
			return "";
		}
		Calendar now = Calendar.getInstance();
		if (sameDay(c, now)) {
			return EContactApplication.getAppContext().getString(R.string.today);
		}
		Calendar yesterday = Calendar.getInstance();
		// add adjusts the year too, so on the first day of a year yesterday falls in the previous
		// year and still matches.
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (sameDay(c, yesterday)) {
			return "昨天";
		}
		// Days in the current year leave out the year, and M and d print without leading zeros.
		String pattern = c.get(Calendar.YEAR) == now.get(Calendar.YEAR) ? "M月d日" : "yyyy年M月d日";
		return new SimpleDateFormat(pattern, Locale.CHINA).format(c.getTime());
	}

	// 两个时间是否同一天，任一个无法解析时为 false
	public static boolean isSameDay(String time1, String time2) {
		Calendar a = parse(time1);
		Calendar b = parse(time2);
		return a != null && b != null && sameDay(a, b);
	}

	// "HH:mm"，无法解析时返回 ""
	public static String getFormatHmStr(String time) {
		Calendar c = parse(time);
		if (c == null) {
			return "";
		}
		return new SimpleDateFormat("HH:mm", Locale.CHINA).format(c.getTime());
	}
}
