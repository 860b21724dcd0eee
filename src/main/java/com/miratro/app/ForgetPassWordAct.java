/*
 * Screen that sends a phone number to a password-recovery endpoint. A text watcher leaves the send
 * button clickable only while the field holds exactly 11 characters. A click disables the button
 * and posts the number as the username parameter through a BaseRequest. The response handler then
 * either closes the screen on success or enables the button again. JPush is notified on every
 * pause and resume.
 */
package com.miratro.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.miratro.app.base.BaseAct;
import com.miratro.app.entity.SimpleResponse;
import com.jalmebex.base.BaseRequest;
import com.jalmebex.base.BaseResponse;
import com.jalmebex.custom.MyToast;

import java.util.HashMap;

public class ForgetPassWordAct extends BaseAct {
    /**
     * The button's clickable state and its background are always changed together, so the look
     * matches whether it responds.
     */
    private Button mBtnSend;
    private EditText mEtPhone;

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
        setContentView(R.layout.forget_password_act);

        init();
    }

    private void init() {
        findViewById(R.id.tvTitleBarRight).setVisibility(View.GONE);

        mBtnSend = (Button) findViewById(R.id.btnSend);

        ((TextView) findViewById(R.id.tvTitleBarTitle)).setText("找回密码");

        mEtPhone = (EditText) findViewById(R.id.editText1);

        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strUsername = mEtPhone.getText().toString();
                // Counts characters, not digits: any 11 characters, such as abcdefghijk, enable
                // the button, while 10 or 12 disable it.
                if (TextUtils.isEmpty(strUsername) || strUsername.length() != 11) {
                    mBtnSend.setClickable(false);
                    mBtnSend.setBackgroundResource(R.drawable.juxing_pressed);
                } else {
                    mBtnSend.setClickable(true);
                    mBtnSend.setBackgroundResource(R.drawable.sel_com_white_juxing);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; only btnSend is acted on here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnSend:
                // Disabled before sending, so another tap can't start a second request. It is
                // turned back on by a failed response or by a later text change.
                mBtnSend.setClickable(false);
                mBtnSend.setBackgroundResource(R.drawable.juxing_pressed);
                sendPhone(v);
                break;
        }
    }

    private void sendPhone(View v) {
        // Read again at send time rather than taken from the watcher.
        String phone = mEtPhone.getText().toString();

        BaseRequest request = new BaseRequest() {

            @Override
            public void onDispatchMessage(Object response) {
                // The cast relies on the response arriving as the class given by getResponseClass.
                SimpleResponse d = (SimpleResponse) response;

                // The server message is shown whatever the outcome; a null msg appears as the text
                // null.
                MyToast.show("" + d.msg);
                // Success needs this exact status text. Any other status, including null, makes
                // the button clickable again.
                if ("success".equals(d.status)) {

                    finish();
                } else {
                    mBtnSend.setClickable(true);
                    mBtnSend.setBackgroundResource(R.drawable.sel_com_white_juxing);

                }
            }

            @Override
            public String getUrl() {
                return "https://shop.example/fetch/app2.php?a=get_password";
            }

            @Override
            public Class<? extends BaseResponse> getResponseClass() {
                return SimpleResponse.class;
            }
        };


        HashMap<String, String> params = new HashMap<String, String>();

        // The phone number is sent as typed, checked only by the watcher's length rule.
        params.put("username", phone);
        request.execute(params, this);
    }
}
