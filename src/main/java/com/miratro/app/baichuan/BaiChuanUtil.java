/*
 * Opens item and page views through the TaeSDK web view and reports the trade outcome with short
 * toasts. Each static method builds its own settings and an anonymous TradeProcessCallback, whose
 * onPaySuccess or onFailure runs once the SDK finishes. No state is shared between calls. The
 * taoke variant also passes a TaokeParams carrying the pid from MyUrl.
 */
package com.miratro.app.baichuan;

import android.app.Activity;
import android.widget.Toast;

import com.miratro.app.base.MyUrl;
import com.jalmebex.custom.MyToast;
import com.jalmebex.utils.Mylog;
import com.taobao.tae.sdk.TaeSDK;
import com.taobao.tae.sdk.callback.TradeProcessCallback;
import com.taobao.tae.sdk.constant.ResultCode;
import com.taobao.tae.sdk.model.TaokeParams;
import com.taobao.tae.sdk.model.TradeResult;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;

public class BaiChuanUtil {

	/**
	 * Shows an item by its open_iid with taoke parameters attached. Failures show and log the
	 * SDK's own message instead of a fixed text.
	 */
	public static void showTaokeItemDetail(final Activity activity, String open_iid) {
		TaeWebViewUiSettings taeWebViewUiSettings = new TaeWebViewUiSettings();
		TaokeParams taokeParams = new TaokeParams();
		// The pid comes from MyUrl.tk_Pid, so every taoke view in the app carries the same pid.
		taokeParams.pid = MyUrl.tk_Pid;
		taokeParams.unionId ="test";
		
		TaeSDK.showTaokeItemDetail(activity, new TradeProcessCallback() {
			@Override
			public void onPaySuccess(TradeResult tradeResult) {
				Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onFailure(int code, String msg) {
				MyToast.show(msg);
				Mylog.show(msg);
				if (code == ResultCode.QUERY_ORDER_RESULT_EXCEPTION.code) {
				}
			}
		}, taeWebViewUiSettings, open_iid, 1, null, taokeParams);
	}
	
	/**
	 * 显示商品详情
	 */
	public static void showItemDetail(final Activity activity){
		// Opens one fixed item id under a custom title. On failure it shows one text when the
		// order query failed and another for any other code.
		TaeWebViewUiSettings taeWebViewUiSettings = new TaeWebViewUiSettings();
		taeWebViewUiSettings.title = "这是一个商品";
		TaeSDK.showItemDetail(activity, new TradeProcessCallback(){

			@Override
			public void onPaySuccess(TradeResult tradeResult) {
			 Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onFailure(int code, String msg) {
				if(code == ResultCode.QUERY_ORDER_RESULT_EXCEPTION.code){
					Toast.makeText(activity, "确认交易订单失败", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(activity, "交易取消", Toast.LENGTH_SHORT).show();
				}
			}
		},taeWebViewUiSettings, "AAHd5d-HAAeGwJedwSnHktBI", 1, null);
	}
	
	
	/**
	 * 显示淘宝页面
	 */
	public static void showPage(final Activity activity,String data){
		// uiSettings stays null, so no custom title or other settings are passed to showPage.
		TaeWebViewUiSettings uiSettings = null;//高级设置
		TaeSDK.showPage(activity, new TradeProcessCallback(){
			
			@Override
			public void onFailure(int code,String msg){
				if(code == ResultCode.QUERY_ORDER_RESULT_EXCEPTION.code){
					Toast.makeText(activity, "确认交易订单失败", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(activity, "交易异常", Toast.LENGTH_SHORT).show();
				}
				
			}
			@Override
			public void onPaySuccess(TradeResult tradeResult) {
				// The paid and failed order values from the result are joined into the toast text
				// by string concatenation.
				Toast.makeText(activity, "支付成功"+ tradeResult.paySuccessOrders + "   "+tradeResult.payFailedOrders, Toast.LENGTH_SHORT).show();
			}
		}, uiSettings, data);
	}

}
