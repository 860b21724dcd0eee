/*
 * Shows one home tab's goods as a pull-to-refresh grid, loading pages from the URL of the tab's
 * DataNav and drawing each good with its price, tags and collect button. GvAdapter ties the parts
 * together. It builds each request with a page parameter, reads that page back from the response
 * and passes the goods to refreshData. Tapping a good stores it in the static sData and opens its
 * detail page. setItemCollect can later change that stored good's favorite state until the view is
 * destroyed. mContent is kept across recreation through the saved-instance bundle.
 */
package com.miratro.app.home;

import android.app.Activity;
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
import android.widget.Toast;

import com.miratro.app.R;
import com.miratro.app.UniversalGoodDetailWebViewAct;
import com.miratro.app.baichuan.BaiChuanUtil;
import com.miratro.app.base.BaseFrag;
import com.miratro.app.base.CollectUtil;
import com.miratro.app.entity.DataTabContentGv;
import com.miratro.app.entity.DataUniversalGood;
import com.miratro.app.entity.ViewHolder;
import com.handmark.pulltorefresh.library.mycustomer.MyPullToRefreshHeaderGridView;
import com.jalmebex.activity.adapter.DanPullToRefreshHeadGridViewAdapter;
import com.jalmebex.base.BaseRequest;
import com.jalmebex.base.BaseResponse;
import com.jalmebex.base.IRequestAgent;
import com.jalmebex.utils.PriceUtil;
import com.taobao.tae.sdk.TaeSDK;
import com.taobao.tae.sdk.callback.TradeProcessCallback;
import com.taobao.tae.sdk.constant.ResultCode;
import com.taobao.tae.sdk.model.TradeResult;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;

import java.util.HashMap;

public class HomeOtherGoodListFrag extends BaseFrag{
	
	/**
	 * Passed as the "from" extra when a good with no open_iid is opened in
	 * UniversalGoodDetailWebViewAct.
	 */
	public static final int FROM_HOMECONTENTFRAG = 2222;
	
	/**
	 * Bundle key under which mContent is saved in onSaveInstanceState and read back in onCreate.
	 */
	private static final String KEY_CONTENT = "TabContenFrag:Content";
	
	private GvAdapter mAdapter;
	private ProgressBar mProgress;
	
	/**
	 * This tab's entry: its url is the request address and its name appears in the response log.
	 */
	private DataNav mContent;

	/**
	 * 最近打开的商品，用于更新其收藏状态；视图销毁时清空
	 */
	private static DataUniversalGood sData;
	
	public static HomeOtherGoodListFrag newInstance(DataNav content){
		final HomeOtherGoodListFrag fragment = new HomeOtherGoodListFrag();
		// Set as a plain field, not as arguments, so only the bundle round trip keeps it when the
		// system recreates the fragment.
		fragment.mContent = content;
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the key, the value set by newInstance stays in place.
		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = (DataNav) savedInstanceState.getSerializable(KEY_CONTENT);			
		}		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(KEY_CONTENT, mContent);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.tab_content_frag, null);
		init(root);
		return root;
	}
	
	
	@Override
	public void onDestroyView() {
		MyPullToRefreshHeaderGridView gv = (MyPullToRefreshHeaderGridView) getView().findViewById(R.id.myPullToRefreshHeaderGridView1);
		// Ends any refresh still running on the grid before the view goes away.
		gv.onRefreshComplete();
		// After this, setItemCollect does nothing until another good is tapped.
		sData = null;
		super.onDestroyView();
	}

	
	private void init(View root) {
		mProgress = (ProgressBar) root.findViewById(R.id.progressBar1);
		MyPullToRefreshHeaderGridView gv = (MyPullToRefreshHeaderGridView) root.findViewById(R.id.myPullToRefreshHeaderGridView1);
		// The adapter outlives view recreation and keeps its loaded goods; only the new grid is
		// bound to it.
		if (mAdapter == null) {
			mAdapter = new GvAdapter();
		}
		mAdapter.initListView(gv);
	}
	
	/**
	 * Touches only the good opened last; with state 1, getView shows the collected icon the next
	 * time that row is drawn.
	 */
	public static void setItemCollect(int state){
		if (sData != null) {
			sData.addfavorite = state;
		}
	}

	/**
	 * Acts as grid adapter, listener for every collect button, and source of the page requests.
	 */
	private class GvAdapter extends DanPullToRefreshHeadGridViewAdapter implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			// The tag is the good bound to this row in getView.
			DataUniversalGood d = (DataUniversalGood) v.getTag();
			CollectUtil.postCollect(d, (ImageButton) v, HomeOtherGoodListFrag.this);
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Kept in a static field so setItemCollect can update this same object after the
			// detail screen reports a collect change.
			sData = (DataUniversalGood) getItem(position);
			// A null or empty open_iid opens the in-app web detail with the whole good; any other
			// value goes to BaiChuanUtil with only the id.
			if (TextUtils.isEmpty(sData.open_iid)) {
				final Intent t = new Intent(getActivity(), UniversalGoodDetailWebViewAct.class);
				t.putExtra("data", sData);
				t.putExtra("from", FROM_HOMECONTENTFRAG);
				startActivity(t);
			}else {
				BaiChuanUtil.showTaokeItemDetail(getActivity(), sData.open_iid);
			}
			
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated and their views looked up once into a ViewHolder; recycled
			// rows reuse the holder stored in their tag.
			if (convertView == null) {
				convertView = getLayoutInflater(null).inflate(R.layout.tab_content_gv_item, null);
				holder = new ViewHolder();
				holder.iv1 = (ImageView) convertView.findViewById(R.id.ivContent);
				holder.iv2 = (ImageView) convertView.findViewById(R.id.ivNew);
				holder.tv1 = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.tv2 = (TextView) convertView.findViewById(R.id.tvPriceNow);
				holder.tv3 = (TextView) convertView.findViewById(R.id.tvPriceBefore);
				// Done only at creation, because a recycled row keeps the same TextView.
				PriceUtil.setUnderLine(holder.tv3);
				holder.tv4 = (TextView) convertView.findViewById(R.id.tvFrom);
				
				holder.ib = (ImageButton) convertView.findViewById(R.id.ibCollect);
				holder.ib.setOnClickListener(this);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			final DataUniversalGood d = (DataUniversalGood)getItem(position);
			
			// Re-tagged on every bind, since a recycled button may now belong to another good.
			holder.ib.setTag(d);
			// Only addfavorite 1 counts as collected; 0 or any other value shows the empty icon.
			if (1 == d.addfavorite) {
				holder.ib.setImageResource(R.drawable.goods_collected);
			}else {
				holder.ib.setImageResource(R.drawable.goods_collect);
			}
						
			loadImage(d.picurl, holder.iv1);
			if (1 == d.is_new) {
				holder.iv2.setVisibility(View.VISIBLE);
			}else {
				holder.iv2.setVisibility(View.GONE);
			}
			
			holder.tv1.setText(d.title);
			holder.tv2.setText("￥"+d.yh_price);
			holder.tv3.setText("￥"+d.price);
			// A null shop_type or any value other than "C" gets the first label.
			if (!"C".equals(d.shop_type)) {
				holder.tv4.setText("去天猫抢购");
			}else {
				holder.tv4.setText("去淘宝抢购");
			}
			
			return convertView;
		}

		@Override
		public IRequestAgent onGetRequestManager() {
			return HomeOtherGoodListFrag.this;
		}

		@Override
		public void onSetRequestParams(HashMap<String, String> inputMap, int page) {
			// For example, page 3 is sent as "3".
			inputMap.put("page", String.valueOf(page));
		}

		@Override
		public BaseRequest onGetRequest() {
			final BaseRequest requestGoodsList = new BaseRequest() {

				@Override
				public void onDispatchMessage(Object msg) {
					mProgress.setVisibility(View.GONE);
					final DataTabContentGv d = (DataTabContentGv) msg;
					// The page comes from the parameters sent with this request, so each response
					// is matched to the page it asked for.
					final String strPage = d.getRequestParams().get("page");
					// Stays -1 when the parameter is missing or not a number; for example, "abc"
					// makes the parse throw, and -1 reaches refreshData.
					int page = -1;
					if (!TextUtils.isEmpty(strPage)) {
						try {
							page = Integer.valueOf(strPage);
						} catch (Exception e) {
						}
					}
					refreshData(d.data, page);
					myLog("onrespond in " + mContent.name);
				}

				@Override
				public String getUrl() {
					// Read when the request runs, so it uses whatever mContent holds then.
					return mContent.url;
				}
				
				@Override
				public Class<? extends BaseResponse> getResponseClass() {
					return DataTabContentGv.class;
				}				
				
			};
			// Shown each time a request is built and hidden again when its response is dispatched.
			mProgress.setVisibility(View.VISIBLE);
			return requestGoodsList;
		}

	}
	/**
	 * 打开商品详情页，并提示交易结果
	 * 
	 * @param activity
	 *            上下文信息
	 */
	public void showItemDetail(final Activity activity) {
		TaeWebViewUiSettings taeWebViewUiSettings = new TaeWebViewUiSettings();
		taeWebViewUiSettings.title = "这是一个商品";

		// On failure, only the order-query exception code gets its own message; every other code
		// shows the cancelled message.
		TaeSDK.showItemDetail(activity, new TradeProcessCallback() {
			@Override
			public void onPaySuccess(TradeResult tradeResult) {
				Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int code, String msg) {
				if (code == ResultCode.QUERY_ORDER_RESULT_EXCEPTION.code) {
					Toast.makeText(activity, "确认交易订单失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, "交易取消", Toast.LENGTH_SHORT).show();
				}
			}
		}, taeWebViewUiSettings, "AAHd5d-HAAeGwJedwSnHktBI", 1, null);
		
	}
	
}
