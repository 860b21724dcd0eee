/*
 * Shows one channel's goods in a pull-to-refresh header grid, fetching pages from the URL held by
 * the channel's sub-menu entry. mContent comes from newInstance and is saved with the instance
 * state, so a recreated fragment keeps its URL. Tapping a good opens a web detail screen or, when
 * it has an open_iid, the BaiChuan item page, and keeps the good in a static field so
 * setItemCollect can change its favorite flag. Tapping the collect button hands the good to
 * CollectUtil. instance and sData are cleared in onDestroyView.
 */
package com.miratro.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miratro.app.baichuan.BaiChuanUtil;
import com.miratro.app.base.BaseFrag;
import com.miratro.app.base.CollectUtil;
import com.miratro.app.entity.DataAllMenu;
import com.miratro.app.entity.DataTabContentGv;
import com.miratro.app.entity.DataUniversalGood;
import com.miratro.app.entity.ViewHolder;
import com.handmark.pulltorefresh.library.mycustomer.MyPullToRefreshHeaderGridView;
import com.jalmebex.activity.adapter.DanPullToRefreshHeadGridViewAdapter;
import com.jalmebex.base.BaseRequest;
import com.jalmebex.base.BaseResponse;
import com.jalmebex.base.IRequestAgent;
import com.jalmebex.utils.PriceUtil;

import java.util.HashMap;

public class TabContenFrag extends BaseFrag {

	private static final String KEY_CONTENT = "TabContenFrag:Content";

	/**
	 * Passed as the "from" extra to the detail screen.
	 */
	public static final int FROM_TABCONTENT_FRAG = 111;

	/**
	 * Replaced by newInstance or by restored state.
	 */
	private DataAllMenu.DataSubMenu mContent = new DataAllMenu.DataSubMenu();

	/**
	 * The last tapped good; static so setItemCollect can reach it without a fragment reference.
	 */
	private static DataUniversalGood sData;

	private ProgressBar mProgress;

	private static TabContenFrag instance;

	/**
	 * mContent is set on the object, not in arguments, so it survives recreation only through
	 * onSaveInstanceState.
	 */
	public static TabContenFrag newInstance(DataAllMenu.DataSubMenu dataSubMenu) {
		TabContenFrag fragment = new TabContenFrag();
		fragment.mContent = dataSubMenu;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored copy replaces whatever newInstance set.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = (DataAllMenu.DataSubMenu) savedInstanceState.getSerializable(KEY_CONTENT);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(KEY_CONTENT, mContent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.tab_content_frag, null);
		init(layout);
		instance = this;
		return layout;
	}

	@Override
	public void onDestroyView() {
		MyPullToRefreshHeaderGridView gv = (MyPullToRefreshHeaderGridView) getView()
				.findViewById(R.id.myPullToRefreshHeaderGridView1);
		// Ends any refresh in progress on the grid before the view goes away.
		gv.onRefreshComplete();
		instance = null;
		// After this, setItemCollect does nothing until another good is tapped.
		sData = null;
		super.onDestroyView();
	}

	private void init(View layout) {
		mProgress = (ProgressBar) layout.findViewById(R.id.progressBar1);
		MyPullToRefreshHeaderGridView gv = (MyPullToRefreshHeaderGridView) layout
				.findViewById(R.id.myPullToRefreshHeaderGridView1);
		// Reused across view recreation, so loaded pages survive.
		if (mAdapter == null)
			mAdapter = new GvAdapter();
		mAdapter.initListView(gv);
	}

	private GvAdapter mAdapter;

	/**
	 * No-op when no good has been tapped; getView treats 1 as collected, so the icon follows on
	 * the next redraw.
	 */
	public static void setItemCollect(int state) {
		if (null != sData) {
			sData.addfavorite = state;
		}
	}

	private class GvAdapter extends DanPullToRefreshHeadGridViewAdapter implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag is set in getView to that row's good.
			final DataUniversalGood d = (DataUniversalGood) v.getTag();
			CollectUtil.postCollect(d, (ImageButton) v, TabContenFrag.this);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			sData = (DataUniversalGood) getItem(position);
			// An empty or null open_iid opens the web detail screen with the good and origin code;
			// any other value opens the BaiChuan item page.
			if (TextUtils.isEmpty(sData.open_iid)) {
				Intent intent = new Intent(getActivity(), UniversalGoodDetailWebViewAct.class);
				intent.putExtra("data", sData);
				intent.putExtra("from", FROM_TABCONTENT_FRAG);
				startActivity(intent);
			} else {
				BaiChuanUtil.showTaokeItemDetail(getActivity(), sData.open_iid);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater(null).inflate(R.layout.tab_content_gv_item, null);
				holder = new ViewHolder();
				holder.iv1 = (ImageView) convertView.findViewById(R.id.ivContent);
				holder.iv2 = (ImageView) convertView.findViewById(R.id.ivNew);
				holder.tv1 = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.tv2 = (TextView) convertView.findViewById(R.id.tvPriceNow);
				holder.tv3 = (TextView) convertView.findViewById(R.id.tvPriceBefore);
				PriceUtil.setUnderLine(holder.tv3);
				holder.tv4 = (TextView) convertView.findViewById(R.id.tvFrom);
				holder.ib = (ImageButton) convertView.findViewById(R.id.ibCollect);
				// The listener is set once per new view; the good in its tag is updated on every
				// bind.
				holder.ib.setOnClickListener(this);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			DataUniversalGood d = (DataUniversalGood) getItem(position);

			holder.ib.setTag(d);
			// Only 1 shows the collected icon; any other value shows the collect icon.
			if (1 == d.addfavorite)
				holder.ib.setImageResource(R.drawable.goods_collected);
			else
				holder.ib.setImageResource(R.drawable.goods_collect);

			loadImage(d.picurl, holder.iv1);
			if (1 == d.is_new)
				holder.iv2.setVisibility(View.VISIBLE);
			else
				holder.iv2.setVisibility(View.GONE);

			holder.tv1.setText(d.title);
			holder.tv2.setText("￥" + d.yh_price);
			holder.tv3.setText("￥" + d.price);
			// Only "C" gets the second label; any other value, null included, gets the first.
			if (!"C".equals(d.shop_type))
				holder.tv4.setText("去天猫抢购");
			else
				holder.tv4.setText("去淘宝抢购");

			return convertView;
		}

		@Override
		public IRequestAgent onGetRequestManager() {
			return TabContenFrag.this;
		}

		@Override
		public void onSetRequestParams(HashMap<String, String> map, int page) {
			map.put("page", String.valueOf(page));
		}

		@Override
		public BaseRequest onGetRequest() {
			BaseRequest request = new BaseRequest() {
				@Override
				public void onDispatchMessage(Object response) {
					// Hidden on every reply, whatever its page.
					mProgress.setVisibility(View.GONE);
					DataTabContentGv d = (DataTabContentGv) response;
					String strPage = d.getRequestParams().get("page");
					// A missing or unparsable page stays -1: for example "abc" makes valueOf throw
					// and refreshData receives -1.
					int page = -1;
					if (!TextUtils.isEmpty(strPage))
						try {
							page = Integer.valueOf(strPage);
						} catch (Exception e) {

						}

					GvAdapter.this.refreshData(d.data, page);
				}

				@Override
				public String getUrl() {
					// Each channel fetches from its own URL.
					return mContent.url;
				}

				@Override
				public Class<? extends BaseResponse> getResponseClass() {
					return DataTabContentGv.class;
				}
			};
			// Shown each time a request is built and hidden in onDispatchMessage.
			mProgress.setVisibility(View.VISIBLE);
			return request;
		}

	}

}
