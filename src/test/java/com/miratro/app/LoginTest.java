/*
 * Tests of LoginAct: password login and its error toasts, QQ and Weibo login through ShareSDK test
 * accounts, and Taobao login and logout through a TaeSDK test session. The @Before method resets
 * the logged-in user and every third-party account, so each test starts logged out with no
 * external account. The login helper fills in both fields and taps the button; success shows up as
 * the activity finishing and Mydata holding the user.
 */
package com.miratro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.jalmebex.base.BaseRequest;
import com.miratro.app.base.Mydata;
import com.miratro.app.entity.DataUserInfor;
import com.taobao.tae.sdk.TaeSDK;
import com.taobao.tae.sdk.model.Session;
import com.taobao.tae.sdk.model.User;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTest {
	private LoginAct act;

	@Before
	public void open() {
		// A null account makes the matching third-party button fail with a cancel toast unless a
		// test sets an account.
		Mydata.setUser(null);
		ShareSDK.setTestAccount(QQ.NAME, null, null, null, null);
		ShareSDK.setTestAccount(SinaWeibo.NAME, null, null, null, null);
		TaeSDK.setTestSession(null);
		act = Robolectric.buildActivity(LoginAct.class).setup().get();
	}

	private void login(String id, String psw) {
		((EditText) act.findViewById(R.id.etId)).setText(id);
		((EditText) act.findViewById(R.id.etPassword)).setText(psw);
		act.findViewById(R.id.btnLogin).performClick();
	}

	@Test
	public void passwordLoginSavesUserAcrossRestartAndCloses() throws Exception {
		String phone = newPhone();
		login(phone, "123456");
		waitFor(act::isFinishing);
		assertEquals("登录成功", toastText());
		// 11 is the result code LoginAct returns to its caller on success.
		assertEquals(11, shadowOf(act).getResultCode());
		DataUserInfor user = Mydata.getUserInfor();
		assertEquals(phone, user.id);
		assertNotNull(user.auth);
		// Re-running init reloads the user from storage, which shows the login was persisted. The
		// request layer's auth must match it as well.
		Mydata.init(RuntimeEnvironment.getApplication());
		assertEquals(user.auth, Mydata.getUserInfor().auth);
		assertEquals(phone, Mydata.getUserInfor().id);
		assertEquals(user.auth, BaseRequest.mAuth);
	}

	@Test
	public void emptyOrWrongPasswordStaysAndLinksOpenTheirScreens() throws Exception {
		// Empty id or empty password is rejected with the same toast before any request.
		login("", "123456");
		assertEquals("账号密码不能为空！", toastText());
		login("13800000000", "");
		assertEquals("账号密码不能为空！", toastText());
		login(newPhone(), "bad");
		waitFor(() -> "密码错误".equals(toastText()));
		String phone = newPhone();
		// With the server unreachable, the exception's simple name is shown as the toast and the
		// user stays logged out.
		withServerUnreachable(() -> {
			login(phone, "123456");
			waitFor(() -> "IOException".equals(toastText()));
		});
		assertFalse(act.isFinishing());
		assertTrue(Mydata.isNotLogin());
		act.findViewById(R.id.tvTitleBarRight).performClick();
		assertEquals(RegistAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		act.findViewById(R.id.tvForgetPassword).performClick();
		assertEquals(ForgetPassWordAct.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void qqAndWeiboLogInThroughShareSdkAndOpenLogin() {
		// nanoTime keeps names unique, so the server always sees a new account.
		String name = "qq" + System.nanoTime();
		ShareSDK.setTestAccount(QQ.NAME, "1", name, "http://x/icon.png", "t");
		act.findViewById(R.id.btnQQ).performClick();
		waitFor(act::isFinishing);
		assertEquals(name, Mydata.getUserInfor().id);
		assertEquals("http://x/icon.png", Mydata.getUserInfor().picurl);
		assertNotNull(Mydata.getUserInfor().auth);

		Mydata.setUser(null);
		// The first activity has finished, so a fresh one is built for the Weibo case.
		act = Robolectric.buildActivity(LoginAct.class).setup().get();
		ShareSDK.setTestAccount(SinaWeibo.NAME, "2", name, null, "t");
		act.findViewById(R.id.btnWeiBo).performClick();
		waitFor(act::isFinishing);
		assertEquals(name, Mydata.getUserInfor().id);
	}

	@Test
	public void taobaoLoginAndLogout() {
		String nick = "tb" + System.nanoTime();
		TaeSDK.setTestSession(new Session("9", new User(nick, "http://x/a.png")));
		// btnWeiXin starts the Taobao session login here.
		act.findViewById(R.id.btnWeiXin).performClick();
		waitFor(act::isFinishing);
		assertEquals(nick, Mydata.getUserInfor().id);
		assertEquals("http://x/a.png", Mydata.getUserInfor().picurl);
		// The logout button is taken as the last child of the login button's grandparent layout.
		ViewGroup form = (ViewGroup) act.findViewById(R.id.btnWeiXin).getParent().getParent();
		Button logout = (Button) form.getChildAt(form.getChildCount() - 1);
		assertEquals("淘宝登出", logout.getText());
		logout.performClick();
		// The logout result is posted to the main looper, so it must run before the toast and the
		// session can be checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("登出成功", toastText());
		assertNull(TaeSDK.getSession());
	}

	@Test
	public void thirdPartyWithoutAccountLogsNobodyIn() {
		// With no accounts set, all three logins are cancelled; the activity stays open and nobody
		// is logged in.
		act.findViewById(R.id.btnQQ).performClick();
		act.findViewById(R.id.btnWeiBo).performClick();
		act.findViewById(R.id.btnWeiXin).performClick();
		waitFor(() -> toastText() != null && toastText().startsWith("授权取消"));
		assertFalse(act.isFinishing());
		assertTrue(Mydata.isNotLogin());
	}
}
