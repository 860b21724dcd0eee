/*
 * Second registration step. It takes the phone number from the "phone" extra, initializes the SMS
 * SDK, requests a verification code for country code 86 and lets the user submit the received
 * code. SDK callbacks arrive through an EventHandler that packs each event into a Message and
 * posts it to the handler field. There, errors and completions become toasts and status text, and
 * a successful submission moves on to RegistComplyAct. A 60-second countdown on the repeat button,
 * driven by postDelayed, blocks new requests until it runs out, and every SDK handler is
 * unregistered in onDestroy.
 */
package com.miratro.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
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
import com.jalmebex.custom.MyToast;

public class RegistCheckCodeAct extends BaseAct {

    private Button mBtnRepeat;
    private EditText mEtCode;
    /**
     * Seconds left in the resend countdown; it counts down from 60 and is reset to 60 on reaching
     * 0, so the next request starts a full minute.
     */
    private int mSecond = 60;
    /**
     * Number received from the previous screen, used to request and submit the code and passed on
     * to RegistComplyAct.
     */
    private String mPhone;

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
        setContentView(R.layout.regist_check_code_act);
        init();
    }

    /**
     * Must run after the views are found, because it ends with sendSms, which touches mBtnRepeat.
     * The SDK is initialized and the callback registered before the first request, so that
     * request's result is delivered.
     */
    private void initSDK() {
        // 初始化短信SDK
        SMSSDK.initSDK(this, getString(R.string.sms_key), getString(R.string.sms_secret));
        EventHandler eh = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // The three callback arguments go into arg1, arg2 and obj and are sent through
                // handler, so all UI work happens on the thread that owns handler.
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        };
        SMSSDK.registerEventHandler(eh); //注册短信回调

        sendSms();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every registered SMS handler, so SDK events no longer reach this activity after it
        // is destroyed.
        SMSSDK.unregisterAllEventHandler();
    }

    private void init() {
        Intent intent = getIntent();
        // With no intent, all setup is skipped, including finding the views and sending the first
        // SMS request.
        if (intent != null) {
            mPhone = intent.getStringExtra("phone");
            mBtnRepeat = (Button) findViewById(R.id.btnRepeat);
            mEtCode = (EditText) findViewById(R.id.etCode);
            initSDK();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnRepeat:
                // The tapped button is made unclickable at once; sendSms repeats this and only the
                // end of the countdown restores it.
                v.setClickable(false);
                sendSms();
                return;
            case R.id.btnNext:
                Editable editable = mEtCode.getText();
                if (editable != null) {
                    String str = editable.toString();
                    if (TextUtils.isEmpty(str)) {
                        MyToast.show("验证码不能为空");
                    } else {
                        SMSSDK.submitVerificationCode("86", mPhone, str); //提交验证，但是这个事件是异步的
                        mEtCode.setText("");//清空验证码
                        // The result arrives later through handler: success opens RegistComplyAct,
                        // and an error shows the wrong-code toast.
                        myLog("p=" + mPhone);
                    }
                }


                return;
        }

    }

    /**
     * Each call issues a new code request and starts its own one-second chain of countdown
     * callbacks, keeping the button disabled for the whole chain.
     */
    private void sendSms() {
        SMSSDK.getVerificationCode("86", mPhone);
        mBtnRepeat.setClickable(false);
        mBtnRepeat.setBackgroundResource(R.drawable.juxing_pressed);
        mBtnRepeat.setText(mSecond + "s后重新获取");
        // 每秒倒计时一次，到0后恢复按钮
        mBtnRepeat.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Pre-decrement means the first tick shows 59 after the initial 60, and the 60th
                // tick reaches 0.
                mBtnRepeat.setText((--mSecond) + "s后重新获取");
                if (mSecond == 0) {
                    mBtnRepeat.setClickable(true);
                    mBtnRepeat.setBackgroundResource(R.drawable.sel_com_white_juxing);
                    mBtnRepeat.setText("重新获取");
                    // Reset so the next sendSms shows 60 again; the chain ends because no further
                    // post is made.
                    mSecond = 60;
                } else {
                    mBtnRepeat.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    private void checkCode() {
        String code = mEtCode.getText().toString();
        if (TextUtils.isEmpty(code)) {
            MyToast.show("验证码不能为空");
            return;
        }
        Intent intent = new Intent(RegistCheckCodeAct.this, RegistComplyAct.class);
        startActivity(intent);
        finish();
    }

    /**
     * Built during activity construction, so it is bound to that thread's looper and runs
     * handleMessage there.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            Log.e("event", "event=" + event + "&result=" + result);
            // The error checks run before the completion branch; for an error result the else
            // branch below also runs and prints the Throwable carried in data.
            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE && result == SMSSDK.RESULT_ERROR) {
                MyToast.show("验证码错误");
            }
            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE && result == SMSSDK.RESULT_ERROR) {
                MyToast.show("手机号格式不正确");
                TextView tvMessage = (TextView) findViewById(R.id.tvMessage);
                tvMessage.setText("手机号(" + mPhone + ")格式不正确");
            }
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    Toast.makeText(getApplicationContext(), "提交验证码成功", Toast.LENGTH_SHORT)
                            .show();
                    // Only a completed submission moves on, carrying the phone number; finishing
                    // keeps the code screen off the back stack.
                    Intent intent = new Intent(RegistCheckCodeAct.this, RegistComplyAct.class);
                    intent.putExtra("phone", mPhone);
                    startActivity(intent);
                    finish();
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    Toast.makeText(getApplicationContext(), "验证码已经发送", Toast.LENGTH_SHORT)
                            .show();
                    // A completed code request shows the target number in the on-screen status
                    // line.
                    TextView tvMessage = (TextView) findViewById(R.id.tvMessage);
                    tvMessage.setText("验证短信已发送往" + mPhone);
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
