/*
 * Shows the user's collected goods in a paged pull-to-refresh grid. GvAdapter builds each page's
 * request (fid "2" plus page number), parses DataTabContentGv replies and renders the cells. The
 * title-bar button toggles an edit mode; in edit mode a tap removes the item from the list and
 * posts its num_iid, and otherwise a tap opens the good in a web view or a TaeSDK detail page. The
 * opened item is kept in the static sData so setItemCollect, called from elsewhere, can update its
 * collected flag; onDestroy clears it.
 */
package com.miratro.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.miratro.app.baichuan.BaiChuanUtil;
import com.miratro.app.base.BaseAct;
import com.miratro.app.base.CollectUtil;
import com.miratro.app.entity.DataTabContentGv;
import com.miratro.app.entity.DataUniversalGood;
import com.miratro.app.entity.SimpleResponse;
import com.miratro.app.entity.ViewHolder;
import com.handmark.pulltorefresh.library.mycustomer.MyPullToRefreshHeaderGridView;
import com.jalmebex.activity.adapter.DanPullToRefreshHeadGridViewAdapter;
import com.jalmebex.base.BaseRequest;
import com.jalmebex.base.BaseResponse;
import com.jalmebex.base.IRequestAgent;
import com.jalmebex.utils.Mylog;
import com.jalmebex.utils.PriceUtil;

import java.util.HashMap;

/**
 * 我的收藏
 */
public class MyCollectAct extends BaseAct {

	private GvAdapter mAdapter;
	/**
	 * Controls whether delete icons are shown and whether a tap removes or opens an item.
	 */
	private boolean mIsEdit = false;
	private TextView tvTitleBarRight;
	/**
	 * The item last opened from this list; static so the static setItemCollect can reach it.
	 */
	private static DataUniversalGood sData;
	public static int FROM_MYCOLLECT = 222;

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collect_act);
		init();

	}

	private void init() {
		((TextView) findViewById(R.id.tvTitleBarTitle)).setText("我的收藏");

		tvTitleBarRight = (TextView) findViewById(R.id.tvTitleBarRight);
		tvTitleBarRight.setText("编辑");

		MyPullToRefreshHeaderGridView gv = (MyPullToRefreshHeaderGridView) findViewById(R.id.myPullToRefreshHeaderGridView1);
		mAdapter = new GvAdapter();
		mAdapter.initListView(gv);

	}

	@Override
	public void onClick(View v) {
		// The label is swapped before the flag flips, so it always names the action the next tap
		// will take; notifyDataSetChanged redraws every cell so the delete icons follow the new
		// mode.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tvTitleBarRight:
				if (mIsEdit) {
					tvTitleBarRight.setText("编辑");
				} else {
					tvTitleBarRight.setText("完成");
				}
				mIsEdit = !mIsEdit;
				mAdapter.notifyDataSetChanged();
				break;

			default:
				break;
		}
	}

	/**
	 * Acts as the click listener for every cell's collect button, as well as the item-click
	 * handler and the request builder for paging.
	 */
	private class GvAdapter extends DanPullToRefreshHeadGridViewAdapter implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// getView stores the cell's good in the button tag, so the clicked button identifies
			// its item.
			DataUniversalGood d = (DataUniversalGood) v.getTag();
			CollectUtil.postCollect(d, (ImageButton) v, MyCollectAct.this);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mIsEdit) {
				// The item leaves the local list at once, before and regardless of the server's
				// reply.
				DataUniversalGood d = (DataUniversalGood) getData().remove(position);
				postCollect(d);
				notifyDataSetChanged();
			} else {
				sData = (DataUniversalGood) getItem(position);
				// Same rule as MainActivity.replaceTabsFrag: URLs containing "/index.php" open in
				// a web view; others, including null, open by open_iid.
				if (null != sData.url && sData.url.contains("/index.php")) {
					Intent in = new Intent(MyCollectAct.this, UniversalCustomWebViewAct.class);
					in.putExtra("url", sData.url);
					in.putExtra("title", sData.title);
					MyCollectAct.this.startActivity(in);
				} else {
					BaiChuanUtil.showTaokeItemDetail(MyCollectAct.this, sData.open_iid);
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new holder is made only for freshly inflated cells; recycled cells reuse theirs,
			// so the button listener is attached once per cell.
			if (null == convertView) {
				convertView = getLayoutInflater().inflate(R.layout.tab_content_gv_item, null);
				holder = new ViewHolder();
				holder.iv1 = (ImageView) convertView.findViewById(R.id.ivContent);
				holder.iv2 = (ImageView) convertView.findViewById(R.id.ivNew);
				holder.iv3 = (ImageView) convertView.findViewById(R.id.ivDelete);
				holder.tv1 = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.tv2 = (TextView) convertView.findViewById(R.id.tvPriceNow);
				holder.tv3 = (TextView) convertView.findViewById(R.id.tvPriceBefore);
				PriceUtil.setUnderLine(holder.tv3);
				holder.tv4 = (TextView) convertView.findViewById(R.id.tvFrom);
				holder.ib = (ImageButton) convertView.findViewById(R.id.ibCollect);
				holder.ib.setOnClickListener(this);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DataUniversalGood d = (DataUniversalGood) getItem(position);

			// 收藏按钮
			holder.ib.setTag(d);
			// Only addfavorite 1 shows the collected icon; any other value shows the uncollected
			// one.
			if (1 == d.addfavorite) {
				holder.ib.setImageResource(R.drawable.goods_collected);
			} else {
				holder.ib.setImageResource(R.drawable.goods_collect);
			}

			if (mIsEdit) {
				holder.iv3.setVisibility(View.VISIBLE);
			} else {
				holder.iv3.setVisibility(View.GONE);
			}

			loadImage(d.picurl, holder.iv1);
			if (1 == d.is_new) {
				holder.iv2.setVisibility(View.VISIBLE);
			} else {
				holder.iv2.setVisibility(View.GONE);
			}
			holder.tv1.setText(d.title);
			holder.tv2.setText("￥" + d.yh_price);
			holder.tv3.setText("￥" + d.price);
			// Only shop_type "C" gets the 去淘宝抢购 label; every other value, null included, gets
			// 去天猫抢购.
			if (!"C".equals(d.shop_type)) {
				holder.tv4.setText("去天猫抢购");
			} else {
				holder.tv4.setText("去淘宝抢购");
			}

			return convertView;
		}

		@Override
		public IRequestAgent onGetRequestManager() {
			return MyCollectAct.this;
		}

		@Override
		public void onSetRequestParams(HashMap<String, String> map, int page) {
			map.put("fid", "2");
			map.put("page", String.valueOf(page));
		}

		@Override
		public BaseRequest onGetRequest() {
			BaseRequest request = new BaseRequest() {

				@Override
				public void onDispatchMessage(Object response) {
					DataTabContentGv d = (DataTabContentGv) response;
					// The page number is read back from the params that built the request: "3"
					// gives 3, while a missing or unparsable value leaves -1 for refreshData.
					String strPage = d.getRequestParams().get("page");
					int page = -1;
					if (!TextUtils.isEmpty(strPage)) {
						try {
							page = Integer.valueOf(strPage);
						} catch (Exception e) {

						}
					}
					refreshData(d.data, page);
				}

				@Override
				public String getUrl() {
					return "https://api.shopserver.example/fetch/app2.php?a=favorite";
				}

				@Override
				public Class<? extends BaseResponse> getResponseClass() {
					return DataTabContentGv.class;
				}
			};
			return request;
		}
	}

	@Override
	protected void onDestroy() {
		sData = null;
		super.onDestroy();
	}

	/**
	 * 当修改收藏状态时,用静态方法接收变化,并且做出该变化所带来的改变
	 */
	public static void setItemCollect(int state) {

		Mylog.show(state);
		if (null != sData) {
			sData.addfavorite = state;
			Mylog.show("null != sData");
		}
	}

	/**
	 * A null item sends nothing; otherwise only its num_iid is posted, on this activity's request
	 * agent.
	 */
	private void postCollect(final DataUniversalGood data) {
		if (null != data) {
			BaseRequest request = new BaseRequest() {
				@Override
				public void onDispatchMessage(Object response) {
					DataCollect d = (DataCollect) response;
					if ("success".equals(d.status)) {

					}
				}
				@Override
				public String getUrl() {
					return "https://api.shopserver.example/fetch/app2.php?a=addfavorite";
				}

				@Override
				public Class<? extends BaseResponse> getResponseClass() {
					return DataCollect.class;
				}
			};
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("num_iid", data.num_iid);
			request.execute(map, MyCollectAct.this);
		}
	}

	/**
	 * Response type for the collect request: the shared SimpleResponse fields plus an int data
	 * field.
	 */
	private class DataCollect extends SimpleResponse {
		private static final long serialVersionUID = -8046349834176251398L;
		public int data;
	}
}
