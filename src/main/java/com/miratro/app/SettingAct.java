/*
 * Settings screen. Two switches store their state in MyApp's preference stores and stop or resume
 * JPush on every toggle. Tapping the rows clears the image disk cache, opens the help or
 * recommendation page in UniversalCustomWebViewAct, checks for an app update or logs out. The
 * version check posts the installed versionName; when the response's data.code is "1" it shows a
 * full-screen PopupWindow whose update button hands data.androidurl to MyUpgradUtil. Logout calls
 * the logout endpoint, and on success clears the stored user and closes the screen; its button is
 * hidden when no one is logged in.
 */
package com.miratro.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.miratro.app.base.BaseAct;
import com.miratro.app.base.Mydata;
import com.miratro.app.entity.SimpleResponse;
import com.miratro.app.util.MyUpgradUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalmebex.base.BaseRequest;
import com.jalmebex.base.BaseResponse;
import com.jalmebex.custom.MyToast;
import com.jalmebex.manager.UilManager;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 设置Activity
 */
public class SettingAct extends BaseAct {
    /**
     * Reminder switch, persisted under "tixing" in MyApp.sSpTiXing.
     */
    private Switch swQianDao;
    /**
     * Push switch, persisted under "tuisong" in MyApp.sSpTuiSong.
     */
    private Switch swTuiSong;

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
        setContentView(R.layout.setting_act);
        init();
    }

    private void init() {
        ((TextView) findViewById(R.id.tvTitleBarTitle)).setText("设置");
        // 提醒开关
        swQianDao = ((Switch) findViewById(R.id.swQianDao));
        // Defaults to false when nothing is stored, and the switch is only ever checked here, so
        // the unchecked state comes from the layout. Restoring it before the listener is attached
        // keeps the restore from writing back or calling JPush.
        boolean tixing = MyApp.sSpTiXing.getBoolean("tixing", false);
        if (tixing) {
            swQianDao.setChecked(true);
        }
        swQianDao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor edit = MyApp.sSpTiXing.edit();
                if (isChecked) {
                    edit.putBoolean("tixing", true);
                    // Both switches call the same JPush stop and resume, so whichever switch was
                    // toggled last decides whether push runs, while each keeps its own stored
                    // flag.
                    JPushInterface.resumePush(getApplicationContext());// 恢复极光推送
                } else {
                    edit.putBoolean("tixing", false);
                    JPushInterface.stopPush(getApplicationContext());// 停止极光推送
                }
                // commit writes synchronously on the UI thread and returns whether it succeeded;
                // that result is not checked here.
                edit.commit();
            }
        });
        // 推送开关
        swTuiSong = ((Switch) findViewById(R.id.swTuiSong));
        // Defaults to true, the opposite of the reminder flag; only a stored false changes the
        // switch from its layout state, again before the listener exists.
        boolean tuiSong = MyApp.sSpTuiSong.getBoolean("tuisong", true);
        if (!tuiSong) {
            swTuiSong.setChecked(false);
        }
        swTuiSong.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor edit = MyApp.sSpTuiSong.edit();
                if (isChecked) {
                    edit.putBoolean("tuisong", true);
                    JPushInterface.resumePush(getApplicationContext());// 恢复极光推送
                } else {
                    edit.putBoolean("tuisong", false);
                    JPushInterface.stopPush(getApplicationContext());// 停止极光推送
                }
                edit.commit();
            }
        });

        // Checked once at creation, so logging in elsewhere does not show the button until this
        // screen is created again.
        if (Mydata.isNotLogin()) {
            findViewById(R.id.btnOut).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layClearCache:
                // Clears only the image loader's disk cache; the toast appears right after the
                // call.
                UilManager.getLoader().clearDiskCache();
                MyToast.show("清理缓存完毕！");
                return;
            case R.id.layHelp:
                // 帮助中心
                Intent intent1 = new Intent(this, UniversalCustomWebViewAct.class);
                // The help and recommendation rows reuse the same web view screen, set up only
                // through the "url" and "title" extras.
                intent1.putExtra(
                        "url",
                        "http://app.example/index.php?m=apps&a=help");
                intent1.putExtra("title", "帮助中心");
                startActivity(intent1);
                break;
            case R.id.layTuiJian:
                // 应用推荐
                Intent intent2 = new Intent(this, UniversalCustomWebViewAct.class);
                intent2.putExtra("url", "http://app.example");
                intent2.putExtra("title", "应用推荐");
                startActivity(intent2);
                break;
            case R.id.layCheckVersion:
                checkVersion();
                return;
            case R.id.btnOut:
                logOut();
                return;
        }
    }

    /**
     * 退出
     */
    private void logOut() {
        BaseRequest request = new BaseRequest() {
            @Override
            public void onDispatchMessage(Object response) {
                // The server message is toasted whatever the status; only "success" clears the
                // stored user and closes settings.
                SimpleResponse d = (SimpleResponse) response;
                if ("success".equals(d.status)) {
                    Mydata.setUser(null);
                    finish();
                }
                MyToast.show(d.msg);
            }

            @Override
            public String getUrl() {
                return "https://app.example/fetch/app2.php?a=logout";
            }

            @Override
            public Class<? extends BaseResponse> getResponseClass() {
                return SimpleResponse.class;
            }
        };
        // No parameters are sent; execute receives null in place of a map.
        request.execute(null, this);
    }

    /**
     * 检查版本。版本更新
     */
    private void checkVersion() {
        // A new client is made for each check; the post runs asynchronously and its callbacks
        // arrive later.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        PackageInfo info = null;
        PackageManager manager = getPackageManager();
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The server receives the installed versionName as "v", and "type" is always "1".
        params.put("v", info.versionName + "");
        params.put("type", "1");
        Log.e("versionName", "versionName=" + params.toString());
        client.post("https://app.example/fetch/app2.php?a=version", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                JSONObject jo;
                try {
                    // The body is decoded as UTF-8 and its "data" object is read. Malformed JSON
                    // or a missing "data" throws and is caught, so neither dialog nor toast
                    // appears. For example {"data":{"code":"1"}} opens the dialog, while
                    // {"data":{"code":"0"}} or a missing code (optString gives "") shows the
                    // up-to-date toast.
                    jo = new JSONObject(new String(response, "utf-8")).getJSONObject("data");
                    if (jo != null) {
                        // 服务器返回code为1时提示更新
                        if (jo.optString("code").equals("1")) {
                            showMyDialog(jo);
                        } else {
                            MyToast.show("您使用的是最新版!");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                  Throwable error) {
            }
        });

    }

    /**
     * 自定义Dialog
     */
    private void showMyDialog(final JSONObject jo) {
        // Inflated without a parent; the PopupWindow gives it a MATCH_PARENT size, and the true
        // flag makes it focusable.
        View view = getLayoutInflater().inflate(R.layout.upgrade_newversion_dialog, null);
        TextView tvNavigation = (TextView) view.findViewById(R.id.textView1);
        TextView tvUpdate = (TextView) view.findViewById(R.id.textView2);
        TextView tvMessage = (TextView) view.findViewById(R.id.textView3);
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setTouchable(true);
        // 黑色背景透明
        Drawable dw = getResources().getDrawable(R.color.ban_tou_ming);
        // Fills the area behind the dialog content with the ban_tou_ming color.
        popup.setBackgroundDrawable(dw);
        // layAll only anchors showAtLocation; the popup is centered on it with no offset.
        View parent = findViewById(R.id.layAll);
        tvNavigation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        // Passes androidurl to MyUpgradUtil and then closes the popup; if startUpGrade throws, the
        // dismiss is skipped and the popup stays open.
        tvUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    String url = jo.optString("androidurl");

                    MyUpgradUtil.startUpGrade(SettingAct.this, url);
                    popup.dismiss();
                } catch (Exception e) {
                }
            }
        });
        // versiondesc is shown as it arrives; a missing key gives an empty message.
        tvMessage.setText(jo.optString("versiondesc"));
        popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
