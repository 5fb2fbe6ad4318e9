package com.talrator.gege.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

/**
 * 封装 {@link SpannableString}, 用于设置文字高亮显示和变化
 * 
 * 
 */
public class MyTextUtils {

	/**
	 * 
	 * @param source
	 * 源文字
	 * @param color
	 * 颜色
	 * @param start
	 * 起始点
	 * @param end
	 * 截止点
	 * @return 返回可以用来设置 {@link TextView}的 {@link SpannableString}
	 */
	public static SpannableString createColorSpan(CharSequence source,
			int color, int start, int end) {

		// Each call wraps a new SpannableString, so spans from earlier calls are not carried over.
		// setSpan throws unless 0 <= start <= end <= source length.
		SpannableString result = new SpannableString(source);
		// EXCLUSIVE_EXCLUSIVE: text later inserted at either edge of the range is not coloured.
		result.setSpan(new ForegroundColorSpan(color), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return result;
	}
	/**
	 * 字号变化
	 * @param source 源文字
	 * @param size  大小
	 * @param start 起始点
	 * @param end  截止点
	 * @return 返回可以用来设置 {@link TextView}的 {@link SpannableString}
	 */
	public static SpannableString createSizeSpan(CharSequence source, int size,
			int start, int end) {

		SpannableString result = new SpannableString(source);
		// AbsoluteSizeSpan(int) takes the size in pixels, not sp or dp.
		result.setSpan(new AbsoluteSizeSpan(size), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return result;
	}
	/**
	 * 设置下画线
	 * @param source
	 * 源文字
	 * @param start
	 * 起始点
	 * @param end
	 * 截止点
	 * @return 返回可以用来设置 {@link TextView}的 {@link SpannableString}
	 */

	public static SpannableString createUnderlineSpan(CharSequence source,
			int start, int end) {

		SpannableString result = new SpannableString(source);
		result.setSpan(new UnderlineSpan(), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return result;
	}

}
