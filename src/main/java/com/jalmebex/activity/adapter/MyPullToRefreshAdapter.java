/*
 * List version of the paged adapter: it loads BaseData items into a pull-to-refresh ListView and
 * adds a footer that shows whether more pages may follow. Subclasses supply the request, its
 * parameters and its agent. Any pull reloads page 1, reaching the last item asks for the next
 * page, and results return through refreshData. A reply with fewer than LIMIT items is taken as
 * the last page, and the footer switches to a no-more state. initData can preload a first page so
 * that initListView skips the automatic refresh.
 */
package com.jalmebex.activity.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalmebex.R;
import com.jalmebex.base.BaseData;
import com.jalmebex.base.BaseRequest;
import com.jalmebex.base.IRequestAgent;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class MyPullToRefreshAdapter extends BaseAdapter
		implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>,PullToRefreshBase.OnLastItemVisibleListener {
	/**
	 * Expected page size; a reply shorter than this marks the end of the data in the footer.
	 */
	public static final int LIMIT = 10;//每页数据的大小

	private PullToRefreshListView mPullToRefreshListView;//刷新列表控件本身
	/**
	 * Last accepted page; it stays 0 until initData or refreshData stores one.
	 */
	private int mPage = 0;//记录请求对应的页码
	private ArrayList<BaseData> mDataList = new ArrayList<BaseData>();//数据
	private View mPgFooter;
	private TextView mTvFooter;

	public void initListView(PullToRefreshListView pListView) {
		mPullToRefreshListView = pListView;
		if (null != mPullToRefreshListView) {
			//footer要在setAdapter()之前添加
			ListView lv = mPullToRefreshListView.getRefreshableView();
			
			View footer = LayoutInflater
					.from(mPullToRefreshListView.getContext()).inflate(
							R.layout.pull_to_refresh_footer, null);
			mTvFooter = (TextView) footer.findViewById(R.id.tvFooter);
			mPgFooter = footer.findViewById(R.id.progressBar1);
			// footer不可选中
			lv.addFooterView(footer, null, false);

			//初始化列表控件
			mPullToRefreshListView.setAdapter(this);
			mPullToRefreshListView.setOnRefreshListener(this);
			mPullToRefreshListView.setOnItemClickListener(this);
			mPullToRefreshListView.setOnLastItemVisibleListener(this);
			
			//emptyview
			TextView emptyView = new TextView(
					mPullToRefreshListView.getContext());
			emptyView.setText("没有数据");
			mPullToRefreshListView.setEmptyView(emptyView);
			
			// With no data, the view is put into its refreshing state after 200 ms. With preloaded
			// data, the footer is set from its size instead: for example, 7 items show the no-more
			// state and 10 show the loading state.
			if (mDataList.size() == 0) {
				mPullToRefreshListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullToRefreshListView.setRefreshing();
					}
				}, 200);

			} else if (mDataList.size() < LIMIT) {
				setMyFooter(false);
			}else {
				setMyFooter(true);
			}

		}
	}

	/**
	 * 初始化数据用（与相关操作类混合使用）
	 * 
	 * @param dataList
	 */
	public void initData(ArrayList<? extends BaseData> dataList) {
		// Null or empty input leaves both the list and the page untouched. Otherwise the items are
		// appended and counted as page 1; calling this before initListView is what lets it skip
		// the automatic refresh.
		if (dataList == null || dataList.size() == 0) {
			return;
		} else {
			mDataList.addAll(dataList);
			mPage = 1;
		}
	}

	/**
	 * 更新完数据的调用方法
	 * 
	 * @param dataList
	 * @param page
	 * @return 添加数据是否成功
	 */
	public boolean refreshData(ArrayList<? extends BaseData> dataList, int page) {
		if (null!=mPullToRefreshListView) {
			mPullToRefreshListView.onRefreshComplete();
		}
		if (null!=dataList) {
			int size = dataList.size();
			// The footer is set from the reply size before the repeat check, so even a rejected
			// repeat updates it: 10 items keep the loading footer, 4 show no more.
			if (size < LIMIT) {
				setMyFooter(false);
			} else {
				setMyFooter(true);
			}

			// Same repeat rule as the grid adapter: a page other than 1 that equals the stored
			// page returns false without changing the list.
			if (1 != page&&mPage == page) { // 重复添加
				Log.e("MyPullToRefreshAdapter", "重复添加！");
				return false;
			}

			//数据处理
			if (1 == page) {
				mDataList.clear();
			}
			mDataList.addAll(dataList);
			
			notifyDataSetChanged();
			mPage = page;
			return true;
		}
		// A null list returns false without touching the data or the footer, although the refresh
		// indicator has already been stopped.
		return false;
	}

	/**
	 * 下载数据
	 * 
	 * @param page
	 */
	private void onDownloadData(int page) {
		BaseRequest baseRequest = onGetRequest();
		if (null != baseRequest) {
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			onSetRequestParams(paramsMap, page);
			IRequestAgent requestManager = onGetRequestManager();
			baseRequest.execute(paramsMap, requestManager);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			//下拉刷新
			mPage = 1;
			onDownloadData(mPage);
	}
	
	@Override
	public void onLastItemVisible() {
			onDownloadData(mPage + 1);
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * 自定义“还有更多”的提示
	 * @param haveMore
	 */
	public void setMyFooter(boolean haveMore){
		if (haveMore) {
			// The loading text includes LIMIT, giving "10条加载中...", and shows the progress bar. The
			// no-more state uses INVISIBLE, which hides the bar but keeps its space in the layout.
			mTvFooter.setText(LIMIT + "条加载中...");
			mPgFooter.setVisibility(View.VISIBLE);
		} else {
			mTvFooter.setText("没有更多");
			mPgFooter.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 获取request进行数据请求
	 * 在方法中实例并返回request即可，返回请求（无请求返回null）
	 * 
	 * @return request
	 */
	public abstract BaseRequest onGetRequest();

	/**
	 * 设置request请求的参数
	 * 
	 * @param paramsMap
	 * @param page
	 *            页码，从1开始：1、2、3、4...
	 */
	public abstract void onSetRequestParams(HashMap<String, String> paramsMap,
			int page);

	/**
	 * 返回请求数据的管理者
	 * 
	 * @return 请求数据的管理者
	 */
	public abstract IRequestAgent onGetRequestManager();

}
