// Stand-in for the SlidingMenu library: a menu layer behind the activity content that toggle() shows and hides.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadow;
	private float mFadeDegree;
	private boolean mShowing;
	private boolean mStolen;
	private float mDownX, mDownY;
	private final int mTouchSlop;

	public SlidingMenu(Activity activity) {
		super(activity);
		mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		mBehind = new FrameLayout(activity);
		mBehind.setVisibility(GONE);
		mAbove = new FrameLayout(activity);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public int getTouchModeAbove() {
		return mTouchMode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		mShadow = getContext().getDrawable(resId);
	}

	/** The part of the content (in pixels) that stays visible while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		// The menu itself is laid out in the part the content leaves free.
		mBehind.setPadding(0, 0, mBehindOffset, 0);
		update();
	}

	public void setFadeDegree(float degree) {
		// Only stored: nothing fades here, while the library darkens the menu by this degree.
		mFadeDegree = degree;
	}

	/** SLIDING_CONTENT: the children of android.R.id.content become the content layer of this view. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored; for SLIDING_WINDOW the library wraps the decor view's child
		// instead.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View v = content.getChildAt(0);
			content.removeViewAt(0);
			mAbove.addView(v);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		mBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, mBehind, true);
	}

	public void toggle() {
		// Jumps at once; the library animates the slide.
		mShowing = !mShowing;
		update();
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	private void update() {
		mBehind.setVisibility(mShowing ? VISIBLE : GONE);
		int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		mAbove.setTranslationX(mShowing ? Math.max(0, w - mBehindOffset) : 0);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		update();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShowing && mShadow != null && mShadowWidth > 0) {
			int left = (int) mAbove.getTranslationX();
			mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadow.draw(canvas);
		}
	}

	// A tap on the visible content closes the open menu; in TOUCHMODE_FULLSCREEN a horizontal drag
	// on the content opens (right) or closes (left) it.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		boolean stolen = track(ev);
		if (stolen && action == MotionEvent.ACTION_UP) {
			// Toggles only on release, with no finger-following drag; TOUCHMODE_MARGIN never opens
			// by dragging here, though the library opens from an edge drag.
			toggle();
		}
		// Follows a drag that starts on a part of the content that takes no touches.
		return stolen || (action == MotionEvent.ACTION_DOWN && mTouchMode == TOUCHMODE_FULLSCREEN);
	}

	private boolean track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mStolen = mShowing && ev.getX() >= mAbove.getTranslationX();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mStolen && mTouchMode == TOUCHMODE_FULLSCREEN && Math.abs(dx) > mTouchSlop
					&& Math.abs(dx) > 2 * Math.abs(ev.getY() - mDownY) && (dx > 0) != mShowing) {
				mStolen = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean stolen = mStolen;
			mStolen = false;
			return stolen;
		}
		return mStolen;
	}
}
