/*
 * Base adapter that fills a pull-to-refresh header grid with a paged list of BaseData items.
 * Subclasses supply the request, its parameters and the request agent, and this class decides
 * which page to ask for. initListView registers the adapter as the grid's adapter and listener,
 * and loads page 1 if the list is empty. A pull that shows the head view resets to page 1, and
 * reaching the last item asks for mPage + 1. Results come back through refreshData, which replaces
 * the list on page 1, appends on other pages, and then records the page.
 */
package com.jalmebex.activity.adapter;

import android.util.Log;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.mycustomer.MyHeaderGridView;
import com.handmark.pulltorefresh.library.mycustomer.MyPullToRefreshHeaderGridView;
import com.jalmebex.base.BaseData;
import com.jalmebex.base.BaseRequest;
import com.jalmebex.base.IRequestAgent;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class DanPullToRefreshHeadGridViewAdapter extends BaseAdapter
		implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<MyHeaderGridView>,PullToRefreshBase.OnLastItemVisibleListener {
	public static final int LIMIT = 10;//每页数据的大小

	private MyPullToRefreshHeaderGridView mPHGrideView;//刷新列表控件本身
	/**
	 * Page last accepted by refreshData, or set to 1 just before a first-page request; 0 means
	 * nothing has been loaded yet.
	 */
	private int mPage = 0;//记录请求对应的页码
	private ArrayList<BaseData> mDataList = new ArrayList<BaseData>();//数据

	public ArrayList<BaseData> getData() {
		return mDataList;
	}


	public void initListView(MyPullToRefreshHeaderGridView pListView) {
		mPHGrideView = pListView;
		if (null != mPHGrideView) {
			//初始化列表控件
			mPHGrideView.setAdapter(this);
			mPHGrideView.setOnRefreshListener(this);
			mPHGrideView.setOnItemClickListener(this);
			mPHGrideView.setOnLastItemVisibleListener(this);
			// Only an empty list triggers the initial load, so attaching a new view to an adapter
			// that already holds data shows that data without fetching it again.
			if (mDataList.size() == 0) {
				mPage = 1;
				onDownloadData(mPage);
			}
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
		// Stops the refresh indicator before any check, so a rejected repeat still ends the
		// spinner.
		mPHGrideView.onRefreshComplete();
		// A page other than 1 that equals the last accepted page is rejected as a repeat: once
		// page 3 is stored, a second reply for page 3 returns false and leaves the list unchanged.
		// Page 1 always passes because it replaces the list.
		if (1 != page&&mPage == page) { // 重复添加
			Log.e("MyPullToRefreshAdapter", "重复添加！");
			return false;
		}
		//数据处理
		if (1 == page) {
			mDataList.clear();
		}
		if (null != dataList) {
			mDataList.addAll(dataList);
		}
		notifyDataSetChanged();
		mPage = page;
		return true;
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
	public void onRefresh(PullToRefreshBase<MyHeaderGridView> refreshView) {
		boolean headViewShowing = refreshView.isHeadViewShowing();
		// Only a pull that shows the head view reloads from page 1; other refresh events do
		// nothing here.
		if (headViewShowing) {
			//下拉刷新
			mPage = 1;
			onDownloadData(mPage);
		} 
	}
	
	@Override
	public void onLastItemVisible() {
		// Asks for the page after the last accepted one. mPage only advances in refreshData, so
		// triggers that fire before a reply arrives request the same page again, and refreshData
		// filters out the duplicate.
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
