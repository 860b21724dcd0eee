/*
 * Shows a daily sign-in screen: a pull-to-refresh list of point records under a header that holds
 * the sign button, a total-points label and a row of per-day entries. The adapter's request
 * fetches one page of records at a time and merges it at the page it asked for. Each successful
 * list reply also updates the total, the button's signed look and, only the first time, the day
 * row. The sign button posts a separate request whose success gives the button that same signed
 * look. The total-points label opens the points screen only after a list reply has wired its click
 * listener.
 */
package com.miratro.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miratro.app.base.BaseAct;
import com.miratro.app.entity.SimpleResponse;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalmebex.activity.adapter.MyPullToRefreshAdapter;
import com.jalmebex.base.BaseData;
import com.jalmebex.base.BaseRequest;
import com.jalmebex.base.BaseResponse;
import com.jalmebex.base.IRequestAgent;
import com.jalmebex.custom.MyToast;

import java.util.ArrayList;
import java.util.HashMap;

public class SignAct extends BaseAct {

	/**
	 * Set by the first successful list reply that carries data, so the day row is built once even
	 * though every page reply runs the same handler; without it each refresh would append the days
	 * again.
	 */
	private boolean mHaveInitDays = false;
	private Button mBtnSign;
	private HorizontalScrollView mHorizontalScrollView;
	/**
	 * Kept after init so the list reply can find the day row inside the header.
	 */
	private View mHeadView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_act);
		init();
	}

	private void init() {
		((TextView) findViewById(R.id.tvTitleBarTitle)).setText("签到");
		findViewById(R.id.tvTitleBarRight).setVisibility(View.INVISIBLE);

		PullToRefreshListView pListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView1);
		ListView lv = pListView.getRefreshableView();
		mHeadView = getLayoutInflater().inflate(R.layout.sign_lv_headview, null);
		mBtnSign = (Button) mHeadView.findViewById(R.id.btnSign);
		// The activity is the listener; onClick sends btnSign to postSign.
		mHeadView.findViewById(R.id.btnSign).setOnClickListener(this);
		mHorizontalScrollView = (HorizontalScrollView) mHeadView.findViewById(R.id.horizontalScrollView1);
		lv.addHeaderView(mHeadView);
		LvAdapter adapter = new LvAdapter();
		// From here the adapter supplies its request agent, request and page parameters through
		// the callbacks in LvAdapter.
		adapter.initListView(pListView);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// This id only arrives here after a successful list reply has made tvCount clickable and
		// set this activity as its listener.
		case R.id.tvCount:
			startActivity(new Intent(this, JiFenAct.class));
			break;
		case R.id.btnSign:
			postSign();
			break;
		}
	}

	/**
	 * Posts the sign request with this activity as the agent; the reply is handled in
	 * onDispatchMessage below.
	 */
	private void postSign() {
		BaseRequest request = new BaseRequest() {
			@Override
			public void onDispatchMessage(Object response) {
				SimpleResponse d = (SimpleResponse) response;
				// Only a "success" status restyles the button; the look matches the one the list
				// reply sets when today is "1".
				if ("success".equals(d.status)) {
					mBtnSign.setText("明天签到");
					mBtnSign.setTextColor(getResources().getColor(R.color.my_sign_text));
					mBtnSign.setBackgroundResource(R.drawable.juxing);
				}

				// Shown for every reply, so on failure the server's message is the only feedback.
				MyToast.show(d.msg);

			}

			@Override
			public String getUrl() {
				return "https://api.example/fetch/app2.php?a=sign";
			}

			@Override
			public Class<? extends BaseResponse> getResponseClass() {
				return SimpleResponse.class;
			}
		};
		request.execute(null, this);
	}

	/**
	 * Renders one record per row and builds the paged record request; each row is inflated anew,
	 * with convertView not reused.
	 */
	private class LvAdapter extends MyPullToRefreshAdapter {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The blank placeholder from an empty first page has all four fields null, so its row
			// shows four empty texts.
			View layout = getLayoutInflater().inflate(R.layout.sign_lv_item, null);
			DataSignList d = (DataSignList) getItem(position);
			TextView tv1 = (TextView) layout.findViewById(R.id.textView1);
			TextView tv2 = (TextView) layout.findViewById(R.id.textView2);
			TextView tv3 = (TextView) layout.findViewById(R.id.textView3);
			TextView tv4 = (TextView) layout.findViewById(R.id.textView4);
			tv1.setText(d.desc);
			tv2.setText(d.jf);
			tv3.setText(d.dateline);
			tv4.setText(d.org_jf);

			return layout;
		}

		@Override
		public IRequestAgent onGetRequestManager() {
			return SignAct.this;
		}

		@Override
		public void onSetRequestParams(HashMap<String, String> paramsMap, int page) {
			// The reply handler reads this value back from the request parameters to know which
			// page to merge into.
			paramsMap.put("page", String.valueOf(page));
		}

		@Override
		public BaseRequest onGetRequest() {
			BaseRequest request = new BaseRequest() {

				@Override
				public void onDispatchMessage(Object response) {
					SignRecordResponse r = (SignRecordResponse) response;
					if ("success".equals(r.status)) {
						DataSignRecordObj data = r.data;
						if (data != null) {

							// A missing list becomes an empty one stored back on data, so the
							// merge below never receives null.
							ArrayList<DataSignList> list = data.sign_list;
							if (list == null) {
								list = data.sign_list = new ArrayList<DataSignList>();
							}
							// The response is merged at the page it asked for. An empty first page
							// becomes one blank record, so the list (and its header) stays shown.
							int page = Integer.parseInt(r.getRequestParams().get("page"));
							if (list.size() == 0 && page == 1) {
								list.add(new DataSignList());
							}
							// For example, page 1 with no records merges the single blank record,
							// while page 2 with no records merges an empty list at page 2.
							refreshData(list, page);

							myLog(list.size() + "\\\\");
						}
						// A success reply without data changes neither the list nor the header.
						if (data == null)
							return;

						// Looked up and wired again on every successful reply; the total shows
						// data.jf after the prefix.
						TextView tvJf = (TextView) findViewById(R.id.tvCount);
						tvJf.setText("总积分:" + data.jf);
						tvJf.setClickable(true);
						tvJf.setOnClickListener(SignAct.this);
						// Only switches the button to its signed look; a later reply with another
						// value does not switch it back.
						if ("1".equals(data.today)) {
							mBtnSign.setText("明天签到");
							mBtnSign.setTextColor(getResources().getColor(R.color.my_sign_text));
							mBtnSign.setBackgroundResource(R.drawable.juxing);
						}

						// Each day adds one inflated cell to layBottom, labelled with key and with
						// value as its button text, in list order.
						if (!mHaveInitDays) {
							mHaveInitDays = true;
							LinearLayout layout = (LinearLayout) mHeadView.findViewById(R.id.layBottom);
							ArrayList<DataDays> days = data.days;
							int size = days.size();
							for (int i = 0; i < size; i++) {
								DataDays d = days.get(i);
								View jifenLayout = getLayoutInflater().inflate(R.layout.sign_headview_jifen, null);
								TextView tv = (TextView) jifenLayout.findViewById(R.id.textView1);
								tv.setText(d.key);
								Button btn = (Button) jifenLayout.findViewById(R.id.button1);
								btn.setText(d.value);
								layout.addView(jifenLayout);
							}
						}
					}

				}

				@Override
				public String getUrl() {
					return "https://api.example/fetch/app2.php?a=sign_list";
				}

				@Override
				public Class<? extends BaseResponse> getResponseClass() {
					return SignRecordResponse.class;
				}

			};
			return request;
		}

	}

	/**
	 * The list reply type: getResponseClass returns it and the handler casts to it.
	 */
	public static class SignRecordResponse extends SimpleResponse {

		private static final long serialVersionUID = -7667291887926134768L;

		public DataSignRecordObj data;
	}

	/**
	 * Payload of the list reply; this file reads today, jf, sign_list and days.
	 */
	public static class DataSignRecordObj extends BaseData {

		private static final long serialVersionUID = 5455061176764739741L;

		public String today; // 1 已经签到

		public String count;

		public String jf; // 总积分

		protected Object d;

		public ArrayList<DataSignList> sign_list;

		public ArrayList<DataDays> days;
	}

	/**
	 * One header cell: key becomes the label, value the button text.
	 */
	public static class DataDays extends BaseData {

		private static final long serialVersionUID = 7699610190919635737L;

		public String key;

		public String value;
	}

	/**
	 * One record row: desc, jf, dateline and org_jf fill textView1 to textView4 in that order.
	 */
	public static class DataSignList extends BaseData {

		private static final long serialVersionUID = 5000924061265492780L;

		public String jf;

		public String org_jf;

		public String desc;

		public String dateline;
	}
}
