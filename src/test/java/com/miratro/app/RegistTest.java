/*
 * Walks phone registration through its three screens, RegistAct, RegistCheckCodeAct and
 * RegistComplyAct, and also covers the forgotten-password screen. freshPhone makes a time-based
 * number, smsCode reads the verification code from the newest SMSSDK log line, and next opens the
 * following screen from the exact Intent the previous screen started, so extras such as the phone
 * carry over. The @Before clears SMSSDK event handlers so handlers registered by one test's
 * screens cannot react to events in the next.
 */
package com.miratro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class RegistTest extends AppTest {

	@Before
	public void clearSmsHandlers() {
		SMSSDK.unregisterAllEventHandler();
	}

	private static String freshPhone() {
		// Microseconds modulo 10^8 keep eight digits, and %08d zero-pads them; for example 12345
		// gives "13700012345". The result is always 11 digits starting with 137.
		return "137" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
	}

	private static String smsCode(String phone) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
		// Only the newest SMSSDK entry is read, so call this right after the send that logged the
		// code. The code is the text after the last space.
		String msg = logs.get(logs.size() - 1).msg;
		assertTrue(msg, msg.startsWith("code for " + phone + ": "));
		return msg.substring(msg.lastIndexOf(' ') + 1);
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	@Test
	public void registerByPhoneSmsCodeAndPasswordThenLogIn() throws Exception {
		String phone = freshPhone();
		RegistAct regist = Robolectric.buildActivity(RegistAct.class).setup().get();
		// The send button becomes clickable only at full length: 10 digits leave it off and 11
		// turn it on.
		assertFalse(regist.findViewById(R.id.btnSend).isClickable());
		type(regist, R.id.editText1, phone.substring(0, 10));
		assertFalse(regist.findViewById(R.id.btnSend).isClickable());
		type(regist, R.id.editText1, phone);
		assertTrue(regist.findViewById(R.id.btnSend).isClickable());
		regist.findViewById(R.id.btnSend).performClick();
		// Sending finishes RegistAct and starts the code-check screen.
		assertTrue(regist.isFinishing());

		RegistCheckCodeAct check = next(regist, RegistCheckCodeAct.class);
		// Idling delivers the send result so tvMessage names the phone.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("验证短信已发送往" + phone, ((TextView) check.findViewById(R.id.tvMessage)).getText().toString());
		type(check, R.id.etCode, smsCode(phone));
		check.findViewById(R.id.btnNext).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(check.isFinishing());

		RegistComplyAct comply = next(check, RegistComplyAct.class);
		type(comply, R.id.etPassword, "pw1234");
		comply.findViewById(R.id.btnNext).performClick();
		// Registration is answered asynchronously, so wait for the screen to finish.
		waitFor(comply::isFinishing);
		assertEquals("注册成功", toastText());
		// A login with the new password proves the account now exists on the server.
		assertEquals("success", post("login", "username", phone, "password", "pw1234").getString("status"));
	}

	@Test
	public void checkCodeCountdownResendAndWrongCodes() throws Exception {
		String phone = freshPhone();
		RegistCheckCodeAct check = Robolectric
				.buildActivity(RegistCheckCodeAct.class, new Intent().putExtra("phone", phone)).setup().get();
		Button repeat = (Button) check.findViewById(R.id.btnRepeat);
		// The countdown starts at 60 s with the button off. After 55 s it shows a single digit 1
		// to 9, and after 62 s in total it reads "重新获取" and is clickable again.
		assertEquals("60s后重新获取", repeat.getText().toString());
		assertFalse(repeat.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
		assertTrue(repeat.getText().toString(), repeat.getText().toString().matches("[1-9]s后重新获取"));
		assertFalse(repeat.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals("重新获取", repeat.getText().toString());
		assertTrue(repeat.isClickable());
		repeat.performClick();
		// A resend turns the button off and restarts the countdown at 60, and it logs a new
		// four-character code.
		assertFalse(repeat.isClickable());
		assertEquals("60s后重新获取", repeat.getText().toString());
		assertTrue(smsCode(phone).length() == 4);

		// An empty code is refused locally with a toast; "0000" reaches the check and is rejected,
		// and the screen stays open.
		check.findViewById(R.id.btnNext).performClick();
		assertEquals("验证码不能为空", toastText());
		type(check, R.id.etCode, "0000");
		check.findViewById(R.id.btnNext).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("验证码错误", toastText());
		assertFalse(check.isFinishing());

		// A phone starting with 2 is refused when the screen sends the code on launch.
		check = Robolectric.buildActivity(RegistCheckCodeAct.class, new Intent().putExtra("phone", "2" + phone.substring(1)))
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("手机号格式不正确", toastText());
	}

	@Test
	public void registRefusesEmptyPasswordAndTakenPhone() throws Exception {
		RegistComplyAct comply = Robolectric
				.buildActivity(RegistComplyAct.class, new Intent().putExtra("phone", "13800000000")).setup().get();
		comply.findViewById(R.id.btnNext).performClick();
		assertEquals("密码不能为空", toastText());
		// 13800000000 is already registered, so the server refuses it and the screen stays open.
		type(comply, R.id.etPassword, "x");
		comply.findViewById(R.id.btnNext).performClick();
		waitFor(() -> "该用户已存在".equals(toastText()));
		assertFalse(comply.isFinishing());
	}

	@Test
	public void forgetPasswordSendsForKnownPhoneOnly() throws Exception {
		ForgetPassWordAct act = Robolectric.buildActivity(ForgetPassWordAct.class).setup().get();
		Button send = (Button) act.findViewById(R.id.btnSend);
		assertFalse(send.isClickable());
		type(act, R.id.editText1, "13800000000");
		assertTrue(send.isClickable());
		// Ten digits turn the send button off again.
		type(act, R.id.editText1, "1380000000");
		assertFalse(send.isClickable());
		type(act, R.id.editText1, freshPhone());
		send.performClick();
		// The button stays off while the request is out and is enabled again after the
		// unknown-user reply.
		assertFalse(send.isClickable());
		waitFor(() -> "用户不存在".equals(toastText()));
		assertTrue(send.isClickable());
		assertFalse(act.isFinishing());

		// With newPhone's number the reset is accepted, and the screen finishes with a
		// confirmation toast.
		type(act, R.id.editText1, newPhone());
		send.performClick();
		waitFor(act::isFinishing);
		assertEquals("新密码已发送到您的手机", toastText());
	}
}
