/*
 * Toggles whether a product is in the user's favourites. It posts the product's num_iid to the
 * collect endpoint and, when the server reports success, flips both the item's addfavorite flag
 * and the button icon. Two overloads run the same flow, one for DataUniversalGood and one for
 * GoodsResponse.Item. With no user logged in, no request is sent and the login screen is started
 * from whichever BaseAct or BaseFrag made the call.
 */
package com.miratro.app.base;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageButton;

import com.miratro.app.LoginAct;
import com.miratro.app.R;
import com.miratro.app.entity.DataUniversalGood;
import com.miratro.app.entity.SimpleResponse;
import com.miratro.app.universal.GoodsResponse;
import com.jalmebex.base.BaseRequest;
import com.jalmebex.base.BaseResponse;
import com.jalmebex.base.IRequestAgent;

import java.util.HashMap;

public class CollectUtil {

	// ---------------------------服务器数据实体-----------------------------
	public static class DataCollect extends SimpleResponse {
		private static final long serialVersionUID = -8046349834176251398L;
		public int data;
	}

	// ---------------------------收藏操作-----------------------------
	// 收藏操作
	public static void postCollect(final DataUniversalGood data,
			final ImageButton ibCollect, final IRequestAgent client) {
		if (Mydata.isNotLogin()) {
			startLogin(client);
		} else {

			// An intermediate icon is chosen from the current flag before the request. The final
			// icon is set only on success, so a failed request leaves the intermediate one
			// showing.
			if (data.addfavorite == 1) {
				ibCollect.setImageResource(R.drawable.goods_collect_end);
			} else {
				ibCollect.setImageResource(R.drawable.goods_collect_star);
			}
			// 执行请求
			BaseRequest request = new BaseRequest() {

				@Override
				public
				void onDispatchMessage(Object msg0) {
					DataCollect msg = (DataCollect)msg0;
					// The flag flips only on success: addfavorite 1 becomes 0 with the plain
					// collect icon, and 0 becomes 1 with the collected icon. data and ibCollect
					// are captured, so the callback changes the caller's own item.
					if (DanCons.STATUS_SUCCESS.equals(msg.status)) {
						if (data.addfavorite == 1) {
							data.addfavorite = 0;
							ibCollect.setImageResource(R.drawable.goods_collect);
						} else {
							data.addfavorite = 1;
							ibCollect.setImageResource(R.drawable.goods_collected);
						}
					}
				}

				@Override
				public String getUrl() {
					return MyUrl.doCollect;
				}

				@Override
				public Class<? extends BaseResponse> getResponseClass() {
					return DataCollect.class;
				}
			};

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("num_iid", data.num_iid);
			request.execute(map, client);
		}
	}
	
	// 收藏操作
		public static void postCollect(final GoodsResponse.Item data,
				final ImageButton ibCollect, final IRequestAgent client) {
			if (Mydata.isNotLogin()) {
				startLogin(client);
			} else {

				if (data.addfavorite == 1) {
					ibCollect.setImageResource(R.drawable.goods_collect_end);
				} else {
					ibCollect.setImageResource(R.drawable.goods_collect_star);
				}
				// 执行请求
				BaseRequest request = new BaseRequest() {

					@Override
					public
					void onDispatchMessage(Object msg0) {
						DataCollect msg = (DataCollect)msg0;
						if (DanCons.STATUS_SUCCESS.equals(msg.status)) {
							if (data.addfavorite == 1) {
								data.addfavorite = 0;
								ibCollect.setImageResource(R.drawable.goods_collect);
							} else {
								data.addfavorite = 1;
								ibCollect.setImageResource(R.drawable.goods_collected);
							}
						}
					}

					@Override
					public String getUrl() {
						return MyUrl.doCollect;
					}

					@Override
					public Class<? extends BaseResponse> getResponseClass() {
						return DataCollect.class;
					}
				};

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("num_iid", data.num_iid);
				request.execute(map, client);
			}
		}
	

	/**
	 * 启动登录界面
	 */
	private static void startLogin(IRequestAgent client) {
		// Only BaseAct and BaseFrag agents can start login, and any other IRequestAgent is ignored
		// with no feedback. For a fragment the host activity is used, which needs the fragment to
		// be attached.
		if (BaseAct.class.isInstance(client)) {
			final BaseAct act = (BaseAct) client;
			act.startActivity(new Intent(act, LoginAct.class));
		} else if (BaseFrag.class.isInstance(client)) {
			final BaseFrag frag = (BaseFrag) client;
			FragmentActivity act = frag.getActivity();
			act.startActivity(new Intent(act, LoginAct.class));
		}
	}
}
