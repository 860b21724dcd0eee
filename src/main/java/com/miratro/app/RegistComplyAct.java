/*
 * Registration screen: btnNext runs regist, which posts the "phone" extra as username, together
 * with the typed password, to MyUrl.regist. The reply is parsed as SimpleResponse and its message
 * is toasted either way. The screen finishes only when the status equals DanCons.STATUS_SUCCESS,
 * so a failed attempt leaves it open to try again.
 */
package com.miratro.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.miratro.app.base.BaseAct;
import com.miratro.app.base.DanCons;
import com.miratro.app.base.MyUrl;
import com.miratro.app.entity.SimpleResponse;
import com.jalmebex.base.BaseRequest;
import com.jalmebex.base.BaseResponse;
import com.jalmebex.custom.MyToast;

import java.util.HashMap;

/**
 * 注册最后一步：为验证过的手机号（extra "phone"）设置密码并注册
 */
public class RegistComplyAct extends BaseAct {
	private String mPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_comply_act);
		mPhone = getIntent().getStringExtra("phone");
		findViewById(R.id.tvTitleBarRight).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tvTitleBarTitle)).setText("设置密码");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btnNext) {
			regist();
		}
	}

	private void regist() {
		String password = ((EditText) findViewById(R.id.etPassword)).getText().toString();
		// TextUtils.isEmpty lets a password made only of spaces through, unlike
		// ExampleUtil.isEmpty.
		if (TextUtils.isEmpty(password)) {
			MyToast.show("密码不能为空");
			return;
		}
		BaseRequest request = new BaseRequest() {

			@Override
			public void onDispatchMessage(Object response) {
				SimpleResponse d = (SimpleResponse) response;
				// Concatenating with "" shows a null message as "null" instead of throwing.
				MyToast.show("" + d.msg);
				if (DanCons.STATUS_SUCCESS.equals(d.status)) {
					finish();
				}
			}

			@Override
			public String getUrl() {
				return MyUrl.regist;
			}

			@Override
			public Class<? extends BaseResponse> getResponseClass() {
				return SimpleResponse.class;
			}
		};
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", mPhone);
		params.put("password", password);
		request.execute(params, this);
	}
}
