/*
 * Shows short messages through one shared Toast, whose custom layout initSingleton inflates once
 * and keeps in static fields. Both show overloads put the text into that layout's text view and
 * call show again, so each message reuses the same toast and text view rather than building new
 * ones.
 */
package com.jalmebex.custom;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmebex.R;

public class MyToast {
	private static Toast sToast;
	private static TextView sTvTitle;
	private static Context sContext;
	private MyToast(Context context){
		
	}
	/**主线程初始化方法*/
	public static void initSingleton(Context context) {
		// Later calls change nothing, so the context and view from the first call are kept while
		// the process lives.
		if (sToast == null) {
			sContext = context;
			sToast = new Toast(context);
			LayoutInflater inflate = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflate.inflate(R.layout.toast, null);
			sTvTitle = (TextView) v.findViewById(R.id.textView1);
			sToast.setView(v);
			sToast.setDuration(Toast.LENGTH_SHORT);
			// The y offset of 200 pixels lifts the toast above the bottom edge.
			sToast.setGravity(Gravity.BOTTOM, 0, 200);
		}
	}
	/**显示方法,参数ｃｈａｒ类型*/
	public static void show(CharSequence msg) {
		showMyCustomToast(msg);
	}
	/**显示方法,参数字符串id*/
	public static void show(int resId) {
		// Needs initSingleton to have run first, since sContext is set only there.
		CharSequence msg = sContext.getResources().getText(resId);
		showMyCustomToast(msg);
	}
	private static  void showMyCustomToast(CharSequence msg) {
		sTvTitle.setText(msg);
		sToast.show();
	}
}
