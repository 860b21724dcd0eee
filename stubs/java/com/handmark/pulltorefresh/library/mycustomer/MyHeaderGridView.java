// Stand-in for the PullToRefresh library's custom grid: a GridView whose header views each take a full row.
package com.handmark.pulltorefresh.library.mycustomer;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * A header occupies numColumns adapter positions: the header itself, then invisible fillers of its
 * height. Data item k is therefore at position headers * numColumns + k. Header positions are not
 * enabled, so they are never clicked as items.
 */
public class MyHeaderGridView extends GridView {
	private final ArrayList<HeaderHolder> mHeaders = new ArrayList<HeaderHolder>();
	private int mColumns;
	private HeaderAdapter mHeaderAdapter;

	public MyHeaderGridView(Context context) {
		this(context, null);
	}

	public MyHeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(2);
	}

	@Override
	public void setNumColumns(int numColumns) {
		mColumns = Math.max(1, numColumns);
		super.setNumColumns(numColumns);
	}

	public void addHeaderView(View v) {
		HeaderHolder holder = new HeaderHolder(getContext());
		if (v.getParent() instanceof ViewGroup) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		holder.addView(v);
		mHeaders.add(holder);
		if (mHeaderAdapter != null) {
			setAdapter(mHeaderAdapter.mAdapter);
		}
	}

	public int getHeaderViewCount() {
		return mHeaders.size();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mHeaderAdapter = adapter == null ? null : new HeaderAdapter(adapter);
		super.setAdapter(mHeaderAdapter);
	}

	/** Measured across all the grid's columns, so it lines up with the items below it. */
	private class HeaderHolder extends FrameLayout {
		HeaderHolder(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = getColumnWidth() * mColumns + getHorizontalSpacing() * (mColumns - 1);
			if (getColumnWidth() <= 0) {
				width = MeasureSpec.getSize(widthMeasureSpec);
			}
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/** Fills the rest of a header row, as high as the header so the next row starts below it. */
	private static class Filler extends View {
		private final View mHeader;

		Filler(Context context, View header) {
			super(context);
			mHeader = header;
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeader.getMeasuredHeight());
		}
	}

	private class HeaderAdapter implements WrapperListAdapter {
		final ListAdapter mAdapter;

		HeaderAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		private int offset() {
			return mHeaders.size() * mColumns;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public int getCount() {
			return offset() + mAdapter.getCount();
		}

		@Override
		public boolean isEmpty() {
			return getCount() == 0;
		}

		@Override
		public Object getItem(int position) {
			int p = position - offset();
			return p < 0 ? null : mAdapter.getItem(p);
		}

		@Override
		public long getItemId(int position) {
			int p = position - offset();
			return p < 0 ? -1 : mAdapter.getItemId(p);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int p = position - offset();
			if (p >= 0) {
				return mAdapter.getView(p, convertView, parent);
			}
			HeaderHolder holder = mHeaders.get(position / mColumns);
			return position % mColumns == 0 ? holder : new Filler(getContext(), holder);
		}

		@Override
		public int getItemViewType(int position) {
			int p = position - offset();
			return p < 0 ? AdapterView.ITEM_VIEW_TYPE_IGNORE : mAdapter.getItemViewType(p);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mHeaders.isEmpty() && mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			int p = position - offset();
			return p >= 0 && mAdapter.isEnabled(p);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}
	}
}
