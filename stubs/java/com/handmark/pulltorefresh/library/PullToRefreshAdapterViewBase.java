// Stand-in for the PullToRefresh library: the list/grid part (adapter, item clicks, empty view, last-item event).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T>
		implements AbsListView.OnScrollListener {

	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private View mEmptyView;
	private boolean mAtEnd;
	private int mLastTotal;
	private final Runnable mNotifyLastItem = new Runnable() {
		@Override
		public void run() {
			if (mOnLastItemVisibleListener != null) {
				mOnLastItemVisibleListener.onLastItemVisible();
			}
		}
	};

	public PullToRefreshAdapterViewBase(Context context) {
		this(context, null);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshableView.setOnScrollListener(this);
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	/** Shown centred in place of the list while its adapter is empty. */
	public void setEmptyView(View emptyView) {
		if (mEmptyView != null) {
			mContainer.removeView(mEmptyView);
		}
		mEmptyView = emptyView;
		if (emptyView != null) {
			if (emptyView.getParent() instanceof ViewGroup) {
				((ViewGroup) emptyView.getParent()).removeView(emptyView);
			}
			mContainer.addView(emptyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		mRefreshableView.setEmptyView(emptyView);
	}

	@Override
	protected boolean isReadyForPull() {
		View first = mRefreshableView.getChildAt(0);
		return mRefreshableView.getCount() == 0 || first == null
				|| (mRefreshableView.getFirstVisiblePosition() == 0 && first.getTop() >= mRefreshableView.getPaddingTop());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	// The last item counts as visible once the end of the list (headers and footers included) is on
	// screen while the adapter holds data. The listener hears of it when that becomes true and again
	// each time the list grows while still at its end; it is posted, so it never runs inside a layout pass.
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		ListAdapter adapter = view.getAdapter();
		if (adapter instanceof WrapperListAdapter) {
			adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		}
		boolean atEnd = totalItemCount > 0 && adapter != null && !adapter.isEmpty()
				&& firstVisibleItem + visibleItemCount >= totalItemCount;
		boolean notify = atEnd && (!mAtEnd || totalItemCount > mLastTotal);
		mAtEnd = atEnd;
		mLastTotal = totalItemCount;
		if (notify && mOnLastItemVisibleListener != null) {
			removeCallbacks(mNotifyLastItem);
			post(mNotifyLastItem);
		}
	}
}
