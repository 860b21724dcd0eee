/*
 * Logs a user in, either with account and password or through a third-party login: Taobao via
 * TaeSDK, QQ or Sina Weibo. Password login posts to the login endpoint through BaseRequest.
 * Third-party logins first get a nickname and avatar from their SDK, then post them to open_login
 * through netDiSanFangLogin. Both paths store a DataUserInfor in Mydata and close the screen on a
 * success status. The result code tells the caller which path closed it: 11 after password login,
 * and 22 whenever the overridden finish() runs.
 */
package com.miratro.app;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.miratro.app.base.BaseAct;
import com.miratro.app.base.Mydata;
import com.miratro.app.entity.DataUserInfor;
import com.miratro.app.entity.SimpleResponse;
import com.meltanor.sharesdk.login.LoginData;
import com.meltanor.sharesdk.login.LoginUtils;
import com.jalmebex.base.BaseData;
import com.jalmebex.base.BaseRequest;
import com.jalmebex.base.BaseResponse;
import com.jalmebex.custom.MyToast;
import com.jalmebex.utils.NetUtil;
import com.taobao.tae.sdk.TaeSDK;
import com.taobao.tae.sdk.callback.CallbackContext;
import com.taobao.tae.sdk.callback.LoginCallback;
import com.taobao.tae.sdk.callback.LogoutCallback;
import com.taobao.tae.sdk.model.Session;
import com.taobao.tae.sdk.model.User;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 登陆页面
 * 
 */
public class LoginAct extends BaseAct {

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
		this.setContentView(R.layout.login_act);
		init();
	}

	private void init() {
		TextView tvTitleBarRight = (TextView) findViewById(R.id.tvTitleBarRight);
		tvTitleBarRight.setText("注册");
		TextView tvTitleBarTitle = (TextView) findViewById(R.id.tvTitleBarTitle);
		tvTitleBarTitle.setText("账户登陆");
	}

	/**
	 * Routes taps from the title bar, the login button, the forgot-password link and the three
	 * third-party buttons; btnWeiXin starts the TaeSDK login.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.tvTitleBarRight:
			Intent intent = new Intent(this, RegistAct.class);
			this.startActivity(intent);
			break;

		case R.id.btnLogin:
			post();
			break;

		case R.id.tvForgetPassword:
			// 进入找回密码
			Intent intent2 = new Intent(this, ForgetPassWordAct.class);
			startActivity(intent2);
			break;

		case R.id.btnQQ:
			btnLoginQQ();
			break;

		case R.id.btnWeiXin:
			showBaiChuanLogin(v);
			break;

		case R.id.btnWeiBo:
			btnLoginWeiBo();
			break;

		default:
			break;
		}
	}

	/**
	 * Every close through this method reports 22, including after a successful third-party login;
	 * post() calls super.finish() directly so that 11 survives.
	 */
	@Override
	public void finish() {
		setResult(22);
		super.finish();
	}

	// 百川登录
	@SuppressWarnings("deprecation")
	public void showBaiChuanLogin(View view) {
		// TaeSDK.showLogin is called from a newly started thread. On success the nick and avatar
		// go to the server with login type "taobao"; on failure the code and message are only
		// shown.
		new Thread(new Runnable() {
			@Override
			public void run() {
				TaeSDK.showLogin(LoginAct.this, new LoginCallback() {
					@Override
					public void onSuccess(Session session) {
						Toast.makeText(LoginAct.this,
								"欢迎" + session.getUser().nick, Toast.LENGTH_SHORT)
								.show();
						User user = session.getUser();
						String avatarUrl = user.avatarUrl; // 头像链接
						String nick = user.nick; // 昵称
						myLog("百川登陆信息：" + avatarUrl + "!" + nick);
						// 百川端登陆成功，向自己的服务端获取sessionId和相关信息，
						netDiSanFangLogin(LoginAct.this.getApplication(),
								"taobao", nick, avatarUrl);
					}

					@Override
					public void onFailure(final int code, final String errorMessage) {
						Toast.makeText(
								LoginAct.this,
								"授权取消" + code + "提示:" + errorMessage,
								Toast.LENGTH_SHORT).show();

					}
				});
			}
		}).start();

	}

	// 把登录结果交给百川SDK处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded before super so TaeSDK sees every activity result, whatever the request code.
		CallbackContext.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void baiChuanlogout(View view) {
		// Only reports the outcome in a toast; the user stored in Mydata is left as it is.
		TaeSDK.logout(this, new LogoutCallback() {
			@Override
			public void onSuccess() {
				Toast.makeText(LoginAct.this, "登出成功", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFailure(final int code, final String errorMessage) {
				Toast.makeText(LoginAct.this, "登出失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * QQ登陆
	 */
	public void btnLoginQQ() {

		new LoginUtils(getApplicationContext(),
				QQ.NAME) {

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				// Of the values read from the platform store, only the user name and icon reach
				// the server; login type "qq" names the provider.
				PlatformDb db = platform.getDb();
				LoginData loginData = new LoginData();
				loginData.id = db.getUserId();
				String icon = db.getUserIcon();
				loginData.name = db.getUserName();
				loginData.token = db.getToken();
				loginData.tokenSecret = db.getTokenSecret();
				netDiSanFangLogin(LoginAct.this.getApplication(), "qq",
						loginData.name, icon);
			}

			@Override
			public void onCancel(Platform platform, int action) {
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
			}
		};
	}

	/**
	 * 新浪微博登陆
	 */
	public void btnLoginWeiBo() {
		new LoginUtils(getApplicationContext(),
				SinaWeibo.NAME) {

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				// Same flow as QQ, sent with login type "weibo".
				PlatformDb db = platform.getDb();
				LoginData loginData = new LoginData();
				loginData.id = db.getUserId();
				String icon = db.getUserIcon();
				loginData.name = db.getUserName();
				loginData.token = db.getToken();
				loginData.tokenSecret = db.getTokenSecret();
				netDiSanFangLogin(LoginAct.this.getApplication(), "weibo",
						loginData.name, icon);
			}

			@Override
			public void onCancel(Platform platform, int action) {
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
			}
		};
	}

	/**
	 * 向服务器提交第三方登陆信息
	 * 
	 * @param appCtx
	 * @param strLoginType
	 * @param nickName
	 * @param userIcon
	 */
	private void netDiSanFangLogin(final Context appCtx,
			final String strLoginType, final String nickName,
			final String userIcon) {
		// Only login_type and the nickname, sent as username, go to the server. The avatar stays
		// local and is stored with the returned auth.
		final ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("login_type", strLoginType));
		params.add(new BasicNameValuePair("username", nickName));
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			private String	strJson;

			@Override
			protected Void doInBackground(final Void... voids) {
				try {
					// If the POST throws, strJson stays null, so building the JSONObject in
					// onPostExecute throws and the catch shows the failure toast.
					strJson = NetUtil.getResponseForPost(
							"https://shop-api.example/fetch/app2.php?a=open_login", params);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(final Void result) {
				super.onPostExecute(result);
				try {
					// On success, data is the auth string. msg is shown for success and failure
					// alike, and a reply lacking status, msg or, on success, data ends in the
					// catch. Toasts use the application context passed in, so they do not depend
					// on this activity, which may already be finishing.
					JSONObject jo = new JSONObject(strJson);
					String status = jo.getString("status");
					String msg = jo.getString("msg");
					if ("success".equals(status)) {
						String auth = jo.getString("data");
						DataUserInfor userInfor = new DataUserInfor(auth,
								userIcon, nickName);
						Mydata.setUser(userInfor);
						finish();
					}
					Toast.makeText(appCtx, "" + msg, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(appCtx, "登录失败", Toast.LENGTH_SHORT).show();
				}

			}
		};
		task.execute();

	}

	private void post() {
		final EditText etId = (EditText) findViewById(R.id.etId);
		final EditText etPassword = (EditText) findViewById(R.id.etPassword);
		final String id = etId.getText().toString();
		final String psw = etPassword.getText().toString();
		// An empty account or password stops here, before any request is built.
		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(psw)) {
			MyToast.show("账号密码不能为空！");
			return;
		}
		BaseRequest request = new BaseRequest() {

			@Override
			public void onDispatchMessage(Object response) {
				// On success the typed account doubles as the stored nickname, alongside the auth
				// and picurl from the reply; msg is shown for any status.
				DataLogin d = (DataLogin) response;
				if ("success".equals(d.status)) {
					DataUserInfor userInfor = new DataUserInfor(d.data.auth,
							d.data.picurl, id);
					Mydata.setUser(userInfor);
					setResult(11);
					// the overridden finish() would replace 11 with 22
					LoginAct.super.finish();
				}
				MyToast.show(d.msg);
			}

			@Override
			public String getUrl() {
				return "https://shop-api.example/fetch/app2.php?a=login";
			}

			@Override
			public Class<? extends BaseResponse> getResponseClass() {
				return DataLogin.class;
			}
		};
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", id);
		map.put("password", psw);
		request.execute(map, this);

	}

	/**
	 * Shape of the data object in the password login reply: auth becomes the stored auth value and
	 * picurl the avatar.
	 */
	public static class UserData extends BaseData {
		private static final long serialVersionUID = 7486138813213474207L;

		public String auth;
		public String picurl; // 头像链接
	}

	/**
	 * Parsed password login reply; status and msg come from SimpleResponse.
	 */
	private class DataLogin extends SimpleResponse {
		private static final long serialVersionUID = -7600097266462933481L;
		public UserData data;
	}

}
