/*
 * Collects a phone number for registration and hands it on to RegistCheckCodeAct as the "phone"
 * extra; that screen then requests and checks the SMS code. A text watcher on the number field
 * switches the send button's clickability and background, so the button accepts taps only once
 * exactly 11 characters are entered. The click handler reads the trimmed text, starts the next
 * screen and finishes this one. JPush is notified on pause and resume in step with the activity
 * lifecycle.
 */
package com.miratro.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.miratro.app.base.BaseAct;
import com.miratro.app.entity.SimpleResponse;
import com.jalmebex.base.BaseRequest;
import com.jalmebex.base.BaseResponse;
import com.jalmebex.custom.MyToast;

import java.util.HashMap;

public class RegistAct extends BaseAct {

    /**
     * Phone input field, read both by the watcher that gates the send button and by the click
     * handler that forwards its text.
     */
    private EditText mEtPhone;
    private String mPhone;
    /**
     * Send button whose clickable flag and background are switched by the watcher; before the
     * first edit its state comes only from the layout.
     */
    private Button mBtnSend;

    @Override
    protected void onPause() {
        // JPush is told about the pause before the base class runs; onResume makes the matching
        // call.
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
        setContentView(R.layout.regist_act);
        init();
    }

    private void init() {
        findViewById(R.id.tvTitleBarRight).setVisibility(View.GONE);// 隐藏右边的按钮
        mBtnSend = (Button) findViewById(R.id.btnSend);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitleBarTitle);
        tvTitle.setText("注册");

        // This field's length is the only input that enables or disables sending.
        mEtPhone = ((EditText) findViewById(R.id.editText1));

        // 输入11位手机号后才可点击发送
        mEtPhone.addTextChangedListener(new TextWatcher() {
            // Runs after every edit, including deletions and pastes, and checks only the length:
            // 13800138000 enables the button, while 1380013800 (10 characters) or 138001380001 (12
            // characters) disables it again.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field's whole current text rather than the changed span, so the
                // decision reflects the full number after this edit.
                String str = mEtPhone.getText().toString();
                if (!TextUtils.isEmpty(str) && str.length() == 11) {
                    // Clickability and background are always switched together, so the button
                    // looks disabled exactly when taps are ignored.
                    mBtnSend.setClickable(true);
                    mBtnSend.setBackgroundResource(R.drawable.sel_com_white_juxing);
                } else {
                    mBtnSend.setClickable(false);
                    mBtnSend.setBackgroundResource(R.drawable.juxing_pressed);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initSDK() {
        EventHandler eh = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        };
        SMSSDK.registerEventHandler(eh);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; this switch only adds the btnSend case.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnSend:
                // The trimmed copy is what the next screen receives and uses for its SMS request.
                String t = mEtPhone.getText().toString().trim();
                Intent intent = new Intent(this, RegistCheckCodeAct.class);
                intent.putExtra("phone", t);
                startActivity(intent);
                // Finishing removes number entry from the back stack, so leaving the code screen
                // does not return here.
                finish();
                return;
        }
    }

    private void sendPhone(View v) {
        final String phone = mEtPhone.getText().toString();
        BaseRequest request = new BaseRequest() {
            @Override
            public void onDispatchMessage(Object response) {
                DataResponse d = (DataResponse) response;
                MyToast.show(d.msg + "");
                if ("success".equals(d.status)) {
                    Intent intent = new Intent(RegistAct.this, RegistCheckCodeAct.class);
                    intent.putExtra("code", d.data);
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                    finish();
                } else {
                    mBtnSend.setClickable(true);
                    mBtnSend.setBackgroundResource(R.drawable.sel_com_white_juxing);
                }
            }

            @Override
            public String getUrl() {
                return "https://app.example/fetch/app2.php?a=get_code&tel=1";
            }

            @Override
            public Class<? extends BaseResponse> getResponseClass() {
                return DataResponse.class;
            }
        };
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tel", phone);
        request.execute(params, this);
    }

    /**
     * Response shape for the code request: the status and msg fields from SimpleResponse plus
     * data, which is forwarded as the "code" extra.
     */
    private class DataResponse extends SimpleResponse {

        private static final long serialVersionUID = 8661807886950048877L;
        public String data;

    }

    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            Log.e("event", "event=" + event);
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    Toast.makeText(getApplicationContext(), "提交验证码成功", Toast.LENGTH_SHORT)
                            .show();
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    Toast.makeText(getApplicationContext(), "验证码已经发送", Toast.LENGTH_SHORT)
                            .show();
                    Intent intent = new Intent(RegistAct.this, RegistCheckCodeAct.class);
                    intent.putExtra("phone", mPhone);
                    startActivity(intent);
                    finish();
                } else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
                    // 返回支持发送验证码的国家列表
                    Toast.makeText(getApplicationContext(), "获取国家列表成功", Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                ((Throwable) data).printStackTrace();
            }
        }
    };

}
