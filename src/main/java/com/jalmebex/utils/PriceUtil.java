/*
 * setUnderLine draws a line through the text (strike-through) and replaces the paint's other flags
 * with anti-aliasing.
 */
package com.jalmebex.utils;

import android.graphics.Paint;
import android.widget.TextView;

public class PriceUtil {
	/**
	 * ============================================|
	 * 功能：划线
	 * ============================================|
	 **/
	public static void setUnderLine(TextView tv) {
		tv.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
	}
	
	
}
