// Stand-in for the PullToRefresh library's custom grid: pull-to-refresh around a MyHeaderGridView.
package com.handmark.pulltorefresh.library.mycustomer;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

public class MyPullToRefreshHeaderGridView extends PullToRefreshAdapterViewBase<MyHeaderGridView> {

	public MyPullToRefreshHeaderGridView(Context context) {
		super(context);
	}

	public MyPullToRefreshHeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected MyHeaderGridView createRefreshableView(Context context, AttributeSet attrs) {
		return new MyHeaderGridView(context);
	}
}
