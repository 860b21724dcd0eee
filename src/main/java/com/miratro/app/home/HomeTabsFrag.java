/*
 * Builds the home screen as tabbed pages under a TabPageIndicator. Page 0 is HomeNavigationFrag
 * with the DataObj, and every later page is a HomeOtherGoodListFrag for its DataNav entry. The tab
 * list comes from JSON cached in MyApp.sHomeKinds when that parses, and otherwise from
 * newInstance. Shortcut buttons open filtered goods lists, switch the side menu to the user entry,
 * or open login or sign-in. The static sPager lets setPagerCurrentItem change tabs from outside
 * while the view exists.
 */
package com.miratro.app.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.miratro.app.LoginAct;
import com.miratro.app.MainActivity;
import com.miratro.app.MyApp;
import com.miratro.app.R;
import com.miratro.app.SignAct;
import com.miratro.app.SlidingMenuFrag;
import com.miratro.app.base.BaseFrag;
import com.miratro.app.base.Mydata;
import com.miratro.app.universal.UniversalGoodsAct;
import com.jalmebex.utils.Mylog;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class HomeTabsFrag extends BaseFrag{

	/**
	 * One page and one tab title per entry, including entry 0, which titles the navigation page.
	 */
	private ArrayList<DataNav> nav;
	private DataObj d;
	/**
	 * Static so setPagerCurrentItem needs no instance; it is null before init sets it, after
	 * onDestroyView, or when init returns early.
	 */
	private static ViewPager sPager;
	private static final String KEY_NAV = "HomeTabsFrag:Nav";
	private static final String KEY_DATA = "HomeTabsFrag:Data";

	public static HomeTabsFrag newInstance(ArrayList<DataNav> nav, DataObj d) {
		final HomeTabsFrag f = new HomeTabsFrag();
		f.nav = nav;
		f.d = d;
		return f;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fields set by newInstance are lost when the system recreates the fragment.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_NAV)) {
			nav = (ArrayList<DataNav>) savedInstanceState.getSerializable(KEY_NAV);
			d = (DataObj) savedInstanceState.getSerializable(KEY_DATA);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(KEY_NAV, nav);
		outState.putSerializable(KEY_DATA, d);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.home_tabs, null);
		init(root);
		return root;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Every button except the title-bar one is passed to MainActivity first, including btn1,
		// which has no case below.
		if (v.getId() != R.id.ibTitleBarRight) MainActivity.instance.click_btn(v);
		switch (v.getId()) {
		// btn2 to btn4 each open UniversalGoodsAct with a DataHdp that differs only in url and
		// title.
		case R.id.btn2:			
			final Intent t = new Intent(getActivity(), UniversalGoodsAct.class);
			final DataHdp data = new DataHdp();
			data.url = "https://shop-api.example/fetch/app2.php?a=get_goods&price=10";
			data.tilte = "9.9包邮";
			t.putExtra("data", data);
			startActivity(t);
			break;
		case R.id.btn3:
			final Intent t2 = new Intent(getActivity(), UniversalGoodsAct.class);
			final DataHdp data2 = new DataHdp();
			data2.url = "https://shop-api.example/fetch/app2.php?a=get_goods&price=10_20";
			data2.tilte = "19.9封顶";
			t2.putExtra("data", data2);
			startActivity(t2);
			break;
		case R.id.btn4:
			final Intent t3 = new Intent(getActivity(), UniversalGoodsAct.class);
			final DataHdp data3 = new DataHdp();
			data3.url = "https://shop-api.example/fetch/app2.php?a=tomorrow";
			data3.tilte = "明日预告";
			t3.putExtra("data", data3);
			startActivity(t3);
			break;
		case R.id.btn5:
			// The menu position is set before the tabs fragment is replaced.
			SlidingMenuFrag.setCurrentPosition(SlidingMenuFrag.INDEX_USER);
			MainActivity.replaceTabsFrag();
			break;
		case R.id.ibTitleBarRight:
			// Users who are not logged in go to login; logged-in users go to sign-in.
			if (Mydata.isNotLogin()) {
				startActivity(new Intent(getActivity(), LoginAct.class));
			}else {
				startActivity(new Intent(getActivity(), SignAct.class));
			}
			break;
		}
	}
	
	private void showShare() {
		 // ShareSDK is initialised before the OnekeyShare panel is built and shown with fixed text
		 // and image.
		 ShareSDK.initSDK(getActivity());
		 OnekeyShare oks = new OnekeyShare();
		 oks.setSilent(false);
		 
		// 分享时Notification的图标和文字
		 oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		 // text是分享文本
		 oks.setText("我是分享文本");
		 oks.setImageUrl("http://f1.sharesdk.cn/imgs/2014/05/21/oESpJ78_533x800.jpg");
		 // 启动分享GUI
		 oks.show(getActivity());
	}
	
	public static void setPagerCurrentItem(int index){
		// Does nothing when no pager is set.
		if (sPager != null) {
			sPager.setCurrentItem(index);
		}
	}
	
	@Override
	public void onDestroyView() {
		// Clears the static pager so it does not outlive this view.
		sPager = null;
		super.onDestroyView();
	}
	
	private void init(View root) {
		root.findViewById(R.id.btn_parent).setVisibility(View.VISIBLE);
		
		root.findViewById(R.id.btn1).setOnClickListener(this);
		root.findViewById(R.id.btn2).setOnClickListener(this);
		root.findViewById(R.id.btn3).setOnClickListener(this);
		root.findViewById(R.id.btn4).setOnClickListener(this);
		root.findViewById(R.id.btn5).setOnClickListener(this);
		
		// An empty default means nothing is cached, and the nav from newInstance is used.
		final String json = MyApp.sHomeKinds.getString("data", "");
		if (!"".equals(json)) {
			// This local d hides the field: only nav is taken from the parsed JSON, and page 0
			// still gets the DataObj given to newInstance.
			DataObj d = null;
			try {
				final Gson gson = new Gson();				
				d = gson.fromJson(json, DataObj.class);
				// Replaces nav with the parsed list, which may be null.
				nav = d.nav;
				if (d == null) {
					return;
				}
			}catch (Exception e){				
			}finally{
				// If parsing fails, the nav given to newInstance is kept; only with no nav at all
				// does this return before the pager, indicator and title button are set up.
				if (nav == null) {
					return;
				}
			}			
		}
		
		root.findViewById(R.id.ibTitleBarRight).setOnClickListener(this);
		
		// The child manager is used because the pages are fragments nested in this one.
		final HomePagerAdapter pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
		
		sPager = (ViewPager) root.findViewById(R.id.pager);
		sPager.setAdapter(pagerAdapter);
		final TabPageIndicator indicator = (TabPageIndicator) root
				.findViewById(R.id.indicator);
		
		// Bound after the adapter is set, so the indicator can read the page titles.
		indicator.setViewPager(sPager);
		
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				Mylog.show(position);
				// For example, page 0 passes true and page 2 passes false.
				if (position == 0) {
					MainActivity.setMenuTouchModeAbove(true);
				}else {
					MainActivity.setMenuTouchModeAbove(false);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});	
	}
	
	class HomePagerAdapter extends FragmentPagerAdapter {
		public HomePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 is always the navigation page, so nav.get(0) supplies only its title.
			if (position == 0) {
				return HomeNavigationFrag.newInstance(d);
			}else {
				return HomeOtherGoodListFrag.newInstance(nav.get(position));
			}			
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return nav.get(position).name;
		}

		@Override
		public int getCount() {
			// With an empty nav the pager shows no pages.
			return nav.size();
		}
		
	}
}
