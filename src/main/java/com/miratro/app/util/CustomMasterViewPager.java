/*
 * A ViewPager that, whenever it consumes a touch event, tells the parent of the static
 * itemViewPager not to intercept touches, so the nested pager keeps the gesture.
 */
package com.miratro.app.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 触摸事件被处理后，禁止itemViewPager的父控件拦截触摸事件
 */
public class CustomMasterViewPager extends ViewPager {

	private Context context;
	/**
	 * Shared by all instances; while null, touches dispatch as in a plain ViewPager. When set, its
	 * parent must be a ViewGroup.
	 */
	public static View itemViewPager = null;

	public CustomMasterViewPager(Context context) {
		super(context);
		this.context = context;
	}

	public CustomMasterViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = super.dispatchTouchEvent(ev);
		if (ret && (itemViewPager != null)) {
			((ViewGroup) itemViewPager.getParent())
					.requestDisallowInterceptTouchEvent(true);
		}
		return ret;
	}
}
