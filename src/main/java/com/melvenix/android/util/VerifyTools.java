package com.melvenix.android.util;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字校验和高亮
 */
public class VerifyTools {

	/**
	 * 把 text 里每一段匹配 regex 的文字染成 color。
	 * keepBrackets 为 true 时原文不变；为 false 时去掉匹配段里的 '[' 和 ']'（如 "[会议]" 显示成 "会议"）。
	 * text 为 null 时返回空串。
	 */
	public static SpannableString getHighLightText(String text, String regex, int color, boolean keepBrackets) {
		if (text == null) {
			return new SpannableString("");
		}
		SpannableStringBuilder sb = new SpannableStringBuilder();
		Matcher m = Pattern.compile(regex).matcher(text);
		int last = 0;
		while (m.find()) {
			sb.append(text, last, m.start());
			String part = m.group();
			if (!keepBrackets) {
				part = part.replace("[", "").replace("]", "");
			}
			int start = sb.length();
			sb.append(part);
			sb.setSpan(new ForegroundColorSpan(color), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			last = m.end();
		}
		sb.append(text, last, text.length());
		return new SpannableString(sb);
	}
}
