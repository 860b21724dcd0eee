/*
 * Shows a paged, pull-to-refresh grid of goods for one entry, a DataHdp passed in the launching
 * intent; its tilte fills the title bar and its url is the request address. The inner GvAdapter
 * builds each page request with a "page" parameter and sends it through the activity as request
 * agent. On response it hides the progress bar and hands the list and the parsed page to
 * refreshData. Tapping a cell opens either a web detail screen or BaiChuanUtil's detail, depending
 * on open_iid, and the collect button posts through CollectUtil. The tapped good stays in static
 * sData so setItemCollect can later change its favorite flag.
 */
package com.miratro.app.universal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.miratro.app.R;
import com.miratro.app.UniversalGoodDetailWebViewAct;
import com.miratro.app.baichuan.BaiChuanUtil;
import com.miratro.app.base.BaseAct;
import com.miratro.app.base.CollectUtil;
import com.miratro.app.entity.DataUniversalGood;
import com.miratro.app.entity.ViewHolder;
import com.miratro.app.home.DataHdp;
import com.handmark.pulltorefresh.library.mycustomer.MyPullToRefreshHeaderGridView;
import com.jalmebex.activity.adapter.DanPullToRefreshHeadGridViewAdapter;
import com.jalmebex.base.BaseRequest;
import com.jalmebex.base.BaseResponse;
import com.jalmebex.base.IRequestAgent;
import com.jalmebex.utils.PriceUtil;

import java.util.HashMap;

public class UniversalGoodsAct extends BaseAct {

	/**
	 * Sent as the "from" extra so the detail screen can tell it was opened from this grid.
	 */
	public static final int FROM_UNIVERSALGOODSACT = 1213;
	
	/**
	 * Static so setItemCollect can reach it without an instance; it is the same object the adapter
	 * returned from getItem, so changing addfavorite changes what that cell shows the next time it
	 * is bound.
	 */
	private static DataUniversalGood sData;
	
	private DataHdp mData;
	private GvAdapter mAdapter;
	private ProgressBar mProgress;
	
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.universal_goods_act);
		init();
	}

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
	
	
	private void init() {
		Intent intent = getIntent();
		if (intent!=null) {
			// If the extra is missing, mData stays null: the title is left unchanged and getUrl
			// returns an empty string.
			mData = (DataHdp)intent.getSerializableExtra("data");
		}else{
			myLog("null == intent");
		}
		TextView tvTitleBarTitle = (TextView)findViewById(R.id.tvTitleBarTitle);
		if (mData!=null) {
			tvTitleBarTitle.setText(mData.tilte);
		}
		mProgress = (ProgressBar)findViewById(R.id.progressBar1);
		MyPullToRefreshHeaderGridView gv = (MyPullToRefreshHeaderGridView)findViewById(R.id.myPullToRefreshHeaderGridView1);
		// The adapter is created once and reused if init runs again.
		if (null==mAdapter) {
			mAdapter = new GvAdapter();
		}
		// mProgress is assigned before this call because onGetRequest and the response callback
		// both use it.
		mAdapter.initListView(gv);
	}
	
	/**
	 * Takes the new favorite flag (1 means collected, as getView reads it); does nothing if no
	 * good has been tapped yet.
	 */
	public static void setItemCollect(int opt){
		if (sData!=null) {
			sData.addfavorite = opt;
		}
	}
	
	
	/////////////////////////////////////////////////////////////内部类/////////////////////////////////////////////////////////////////////////////////////////
	private class GvAdapter extends DanPullToRefreshHeadGridViewAdapter implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The tag is the good bound to this button in getView, so a recycled cell always posts
			// the item it currently shows.
			DataUniversalGood d = (DataUniversalGood)v.getTag();
			CollectUtil.postCollect(d, (ImageButton)v, UniversalGoodsAct.this);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Stored before branching so a later setItemCollect updates this item whichever screen
			// opens.
			sData = (DataUniversalGood)getItem(position);
			// Without an open_iid the good opens in the web detail screen; only url, addfavorite
			// and num_iid are copied into a fresh object, so the extra carries just those three
			// fields.
			if (TextUtils.isEmpty(sData.open_iid)) {
				DataUniversalGood d = new DataUniversalGood();
				d.url = sData.url;
				d.addfavorite = sData.addfavorite;
				d.num_iid = sData.num_iid;
				Intent intent = new Intent(UniversalGoodsAct.this,UniversalGoodDetailWebViewAct.class);
				intent.putExtra("data", d);
				intent.putExtra("from",FROM_UNIVERSALGOODSACT);
				startActivity(intent);
			}else{
				BaiChuanUtil.showTaokeItemDetail(UniversalGoodsAct.this, sData.open_iid);
			}
		}

		@Override
		public IRequestAgent onGetRequestManager() {
			// The activity itself serves as the request agent.
			return UniversalGoodsAct.this;
		}

		@Override
		public void onSetRequestParams(HashMap<String, String> map, int page) {
			// Only the page number is added here; the endpoint comes from getUrl.
			map.put("page", String.valueOf(page));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Views are inflated, the holder is built and the collect listener is attached only
			// for new cells; recycled cells reuse the holder stored in their tag.
			if (convertView==null) {
				convertView = getLayoutInflater().inflate(R.layout.tab_content_gv_item, null);
				holder = new ViewHolder();
				holder.iv1 = (ImageView)convertView.findViewById(R.id.ivContent);
				holder.iv2 = (ImageView)convertView.findViewById(R.id.ivNew);
				holder.tv1 = (TextView)convertView.findViewById(R.id.tvTitle);
				holder.tv2 = (TextView)convertView.findViewById(R.id.tvPriceNow);
				holder.tv3 = (TextView)convertView.findViewById(R.id.tvPriceBefore);
				PriceUtil.setUnderLine(holder.tv3);
				holder.tv4 = (TextView) convertView.findViewById(R.id.tvFrom);
				holder.ib = (ImageButton)convertView.findViewById(R.id.ibCollect);
				holder.ib.setOnClickListener(this);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			DataUniversalGood d = (DataUniversalGood)getItem(position);
			// Every field is rebound on each call because a recycled cell still shows its previous
			// item.
			holder.ib.setTag(d);
			// An addfavorite of 1 shows the collected icon; any other value shows the uncollected
			// one.
			if (1==d.addfavorite) {
				holder.ib.setImageResource(R.drawable.goods_collected);
			}else{
				holder.ib.setImageResource(R.drawable.goods_collect);
			}
			loadImage(d.picurl,holder.iv1);
			if (1==d.is_new) {
				holder.iv2.setVisibility(View.VISIBLE);
			}else{
				holder.iv2.setVisibility(View.GONE);
			}
			holder.tv1.setText(d.title);
			holder.tv2.setText("￥"+d.yh_price);
			holder.tv3.setText("￥"+d.price);
			// Only shop_type "C" gets the second label; any other value, null included, gets the
			// first.
			if (!"C".equals(d.shop_type)) {
				holder.tv4.setText("去天猫抢购");
			}else{
				holder.tv4.setText("去淘宝抢购");
			}
			return convertView;
		}

		@Override
		public BaseRequest onGetRequest() {
			BaseRequest request = new BaseRequest() {

				@Override
				public void onDispatchMessage(Object response) {
					mProgress.setVisibility(View.GONE);
					GoodsResponse d = (GoodsResponse)response;
					// The page is read back from the parameters the request was sent with. "3"
					// gives 3, while a missing, empty or non-numeric value leaves -1 for
					// refreshData.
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
					// With no DataHdp an empty URL is returned.
					return null==mData?"":mData.url;
				}

				@Override
				public Class<? extends BaseResponse> getResponseClass() {
					return GoodsResponse.class;
				}
			};
			// Shown for every request built, whether first load, refresh or next page.
			mProgress.setVisibility(View.VISIBLE);
			return request;
		}
		
	}
}
