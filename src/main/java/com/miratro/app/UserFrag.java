/*
 * Builds the user centre. init wires every row, the avatar, the login button and the settings icon
 * to onClick, and onResume runs checkLogin each time the fragment comes back, so returning from
 * LoginAct or SettingAct shows the current state. checkLogin swaps the greeting and login button
 * for the avatar and user id once Mydata holds user info with an auth value. Collection and points
 * need a login and otherwise open LoginAct; the cart, logistics and order rows open fixed pages in
 * UniversalCustomWebViewAct through its "url" and "title" extras.
 */
package com.miratro.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.miratro.app.base.BaseFrag;
import com.miratro.app.base.Mydata;
import com.miratro.app.entity.DataUserInfor;

/**
 * 个人中心 用户登陆后显示用户的相关信息，用户登陆前显示登陆引导界面。
 */
public class UserFrag extends BaseFrag{
	/**
	 * Held from onCreateView until onDestroyView; checkLogin finds its views through it.
	 */
	private View mLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.user_frag, null);
		init(mLayout);
		return mLayout;
	}

	private void init(View layout) {
		layout.findViewById(R.id.layGouWuChe).setOnClickListener(this);
		layout.findViewById(R.id.layWuLiu).setOnClickListener(this);
		layout.findViewById(R.id.layDingDan).setOnClickListener(this);
		layout.findViewById(R.id.ivUser).setOnClickListener(this);
		layout.findViewById(R.id.layJifen).setOnClickListener(this);
		ImageButton ibTitleBarRight = (ImageButton) layout.findViewById(R.id.ibTitleBarRight);
		ibTitleBarRight.setImageResource(R.drawable.top_set_icon);
		ibTitleBarRight.setOnClickListener(this);
		TextView tvTitleBarTitle = (TextView)layout.findViewById(R.id.tvTitleBarTitle);
		tvTitleBarTitle.setText("个人中心");

		layout.findViewById(R.id.btnLogin).setOnClickListener(this);
		layout.findViewById(R.id.layCollect).setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		checkLogin();
	}
	@Override
	public void onDestroyView() {
		mLayout = null;
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ibTitleBarRight:
			// Settings and login share request code 11. This fragment's onActivityResult only
			// calls super, so the screen is updated by onResume instead.
			startActivityForResult(new Intent(getActivity(), SettingAct.class), 11);
			break;

		case R.id.btnLogin:
			if (Mydata.isNotLogin()) {
				startActivityForResult(new Intent(getActivity(), LoginAct.class), 11);
			}
			break;
		case R.id.ivUser:
			// The avatar only acts when logged in, and checkLogin hides it otherwise.
			if (!Mydata.isNotLogin()) {
				upLoadHead();
			}
			break;
		case R.id.layCollect:
			// 我的收藏
			if(Mydata.isNotLogin()){
				startActivityForResult(new Intent(getActivity(), LoginAct.class), 11);
			}else{
			startActivity(new Intent(getActivity(), MyCollectAct.class));
			}
			break;
		case R.id.layJifen:
			// 查看积分
			if(Mydata.isNotLogin()){
				startActivityForResult(new Intent(getActivity(), LoginAct.class), 11);
			}else{
			startActivity(new Intent(getActivity(), JiFenAct.class));
			}
			break;
		case R.id.layGouWuChe:

			// The intent and url variables are declared in this case and reused by the next two,
			// because all cases of a switch share one scope.
			Intent intent = new Intent(getActivity(), UniversalCustomWebViewAct.class);
			String url = "http://h5.m.taobao.com/awp/base/cart.htm?pds=cart%23h%23taojia#!/awp/base/cart.htm";
			intent.putExtra("url", url);
			intent.putExtra("title", "淘宝购物车");

			startActivity(intent);
			break;
		case R.id.layWuLiu:

			intent = new Intent(getActivity(), UniversalCustomWebViewAct.class);
			url = "http://h5.m.taobao.com/awp/mtb/olist.htm?#!/awp/mtb/olist.htm";
			intent.putExtra("url", url);
			intent.putExtra("title", "淘宝物流信息");
			startActivity(intent);
			break;
		case R.id.layDingDan:

			intent = new Intent(getActivity(), UniversalCustomWebViewAct.class);
			url = "http://h5.m.taobao.com/awp/mtb/mtb.htm?spm=0.0.0.0#!/awp/mtb/olist.htm";
			intent.putExtra("url", url);
			intent.putExtra("title", "淘宝订单");
			startActivity(intent);
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Counts as logged in when Mydata has user info with a non-null auth, and returns that result
	 * after updating which views are shown.
	 */
	private boolean checkLogin() {
		boolean isLogin;
		DataUserInfor du = Mydata.getUserInfor();
		if (du == null || du.auth == null || mLayout == null) {
			mLayout.findViewById(R.id.ivUser).setVisibility(View.GONE);
			mLayout.findViewById(R.id.tvUserId).setVisibility(View.GONE);
			mLayout.findViewById(R.id.tvHi).setVisibility(View.VISIBLE);
			mLayout.findViewById(R.id.btnLogin).setVisibility(View.VISIBLE);
			isLogin = false;
		} else {
			mLayout.findViewById(R.id.tvHi).setVisibility(View.GONE);
			mLayout.findViewById(R.id.btnLogin).setVisibility(View.GONE);
			ImageView user = (ImageView) mLayout.findViewById(R.id.ivUser);
			user.setVisibility(View.VISIBLE);
			TextView ids = (TextView) mLayout.findViewById(R.id.tvUserId);
			ids.setVisibility(View.VISIBLE);
			// Shows the user id and loads the avatar from picurl into ivUser; the url is also
			// logged.
			ids.setText(du.id);
			loadImage(du.picurl, user);
			isLogin = true;
			myLog("user.picurl="+du.picurl);
		}
		return isLogin;
	}

	/**
	 * Opens the image upload screen with the current user's id as "username", using request code
	 * 0x14 (20).
	 */
	private void upLoadHead() {
		Intent intent = new Intent(getActivity(), UpImageActivity.class);
		intent.putExtra("username", Mydata.getUserInfor().id);

		startActivityForResult(intent, 0x14);

	}
}
