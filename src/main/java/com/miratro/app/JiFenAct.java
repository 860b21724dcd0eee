/*
 * Shows the user's points: one jf_list request made on creation fills the balance, the monthly in
 * and out totals, the history list and a row of type buttons. After that, LvAdapter drives the
 * list through MyPullToRefreshAdapter. It asks this activity for page parameters and a request,
 * and hands parsed pages to refreshData. Tapping a type button stores its key in mType and starts
 * a list refresh, so every later page request carries that type until another button is tapped.
 */
package com.miratro.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.miratro.app.base.BaseAct;
import com.miratro.app.entity.SimpleResponse;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalmebex.activity.adapter.MyPullToRefreshAdapter;
import com.jalmebex.base.BaseData;
import com.jalmebex.base.BaseRequest;
import com.jalmebex.base.BaseResponse;
import com.jalmebex.base.IRequestAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 积分activity
 * 
 */
public class JiFenAct extends BaseAct {
	/**
	 * Assigned only in initListView. The type buttons that use it in onClick are created after it
	 * in the same response handler, so it is set whenever a button exists.
	 */
	private PullToRefreshListView mPListView;
	private LvAdapter mAdapter;
	/**
	 * Null until a type button is tapped; while it is null, page requests carry no type parameter.
	 */
	private String mType; // 查询积分类型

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
		this.setContentView(R.layout.jifen_act);
		init();
	}

	private void init() {
		TextView tvTitleBarTitle = (TextView) findViewById(R.id.tvTitleBarTitle);
		final TextView tvCount = (TextView) findViewById(R.id.tvCount);
		final TextView tvMonthIn = (TextView) findViewById(R.id.tvMonthIn);
		final TextView tvMonthOut = (TextView) findViewById(R.id.tvMonthOut);
		tvTitleBarTitle.setText("我的积分");
		// The first load sends an empty parameter map, so it has neither page nor type. The list
		// is built before the type buttons because those buttons refresh mPListView.
		BaseRequest request = new BaseRequest() {

			@Override
			public void onDispatchMessage(Object response) {
				if (DataJiFen.class.isInstance(response)) {
					DataJiFen r = (DataJiFen) response;
					if ("success".equals(r.status)) {
						DataObj d = r.data;
						if (d != null) {
							tvCount.setText(d.jf);
							tvMonthIn.setText(d.month_in);
							tvMonthOut.setText(d.month_out);
							initListView(d.list);
							initType(d.type);
						}
					}
				}
			}

			@Override
			public String getUrl() {
				return "https://shop-api.example/fetch/app2.php?a=jf_list";
			}

			@Override
			public Class<? extends BaseResponse> getResponseClass() {
				return DataJiFen.class;
			}
		};
		request.execute(new HashMap<String, String>(), this);
	}

	// 动态添加积分类型按钮
	protected void initType(ArrayList<DataType> type) {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layCenter);
		// Every inflated button shares the id btnType, so the key stored as its tag is what tells
		// them apart in onClick.
		for (DataType t : type) {
			View layout = getLayoutInflater()
					.inflate(R.layout.jifen_type_item, null);
			Button btn = (Button) layout.findViewById(R.id.btnType);
			btn.setText(t.value);
			btn.setOnClickListener(this);
			String key = t.key;
			btn.setTag(key);
			myLog("tag=" + key);

			linearLayout.addView(layout);
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// All type buttons arrive here through the same id; a null tag clears mType and starts no
		// refresh.
		if (v.getId() == R.id.btnType) {
			mType = (String) v.getTag();
			myLog("mType=" + mType);
			if (mType != null) {
				mPListView.setRefreshing(); // 以下拉刷新方法来刷新数据， 达到带参数刷新的目的
			}
		}
	}

	protected void initListView(ArrayList<DataList> list) {
		mPListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView1);
		// 生成lv数据
		mAdapter = new LvAdapter(list);
		mAdapter.initListView(mPListView);
	}

	/**
	 * 积分数据
	 * 
	 */
	class DataJiFen extends SimpleResponse {
		private static final long serialVersionUID = 7631529159393164518L;
		/**
		 * Parsed jf_list response; both handlers compare its status, inherited from
		 * SimpleResponse, against "success".
		 */
		public DataObj data;
	}

	class DataObj extends BaseData {
		private static final long serialVersionUID = 7736968315673408946L;
		public String jf;
		public String month_in;
		public String month_out;
		public ArrayList<DataList> list;
		public ArrayList<DataType> type;
	}

	class DataList extends BaseData {
		private static final long serialVersionUID = 5160122331745701692L;
		public String dateline;
		public String desc;
		public String jf;
		public String org_jf;

	}

	/**
	 * key is sent as the type parameter when its button is tapped; value is the button label.
	 */
	class DataType extends BaseData {
		private static final long serialVersionUID = -8904749349815788159L;
		public String key;
		public String value;
	}

	private class LvAdapter extends MyPullToRefreshAdapter {

		public LvAdapter(ArrayList<DataList> list) {
			initData(list);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call and puts desc, jf, dateline and org_jf into
			// textView1 to textView4 in that order.
			View layout = getLayoutInflater().inflate(R.layout.sign_lv_item,
					null);
			TextView tv1 = (TextView) layout.findViewById(R.id.textView1);
			TextView tv2 = (TextView) layout.findViewById(R.id.textView2);
			TextView tv3 = (TextView) layout.findViewById(R.id.textView3);
			TextView tv4 = (TextView) layout.findViewById(R.id.textView4);
			DataList d = (DataList) getItem(position);
			tv1.setText(d.desc);
			tv2.setText(d.jf);
			tv3.setText(d.dateline);
			tv4.setText(d.org_jf);
			return layout;
		}

		@Override
		public IRequestAgent onGetRequestManager() {
			return JiFenAct.this;
		}

		@Override
		public void onSetRequestParams(HashMap<String, String> paramsMap,
				int page) {
			// Page is always sent and type only once a button was tapped, e.g. page 2 with mType
			// "k" gives page=2 and type=k.
			paramsMap.put("page", String.valueOf(page));
			if (mType != null) {
				paramsMap.put("type", mType);
			}
		}

		@Override
		public BaseRequest onGetRequest() {
			BaseRequest request = new BaseRequest() {

				@Override
				public void onDispatchMessage(Object response) {
					if (DataJiFen.class.isInstance(response)) {
						DataJiFen r = (DataJiFen) response;
						if ("success".equals(r.status)) {
							DataObj d = r.data;
							if (d != null) {
								// The page is read back from the parameters this response's
								// request was sent with, as set by onSetRequestParams. A missing
								// or non-numeric value such as "" or "x" leaves page at -1, which
								// is still passed to refreshData.
								String strPage = r.getRequestParams().get(
										"page");
								int page = -1;
								if (!TextUtils.isEmpty(strPage)) {
									try {
										page = Integer.valueOf(strPage);
									} catch (Exception e) {
									}
								}
								refreshData(d.list, page);
							}
						}
					}
				}

				@Override
				public String getUrl() {
					return "https://shop-api.example/fetch/app2.php?a=jf_list";
				}

				@Override
				public Class<? extends BaseResponse> getResponseClass() {
					return DataJiFen.class;
				}
			};
			return request;
		}
	}
}
