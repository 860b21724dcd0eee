/*
 * Base for the Robolectric tests. It waits for the test server, pumps the main looper until
 * conditions hold, and reads shown texts and toasts. It also talks to the server directly through
 * NetUtil to register and log in fresh users.
 */
package com.miratro.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmebex.utils.NetUtil;
import com.miratro.app.base.Mydata;
import com.miratro.app.entity.DataUserInfor;

import java.net.Socket;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Shared helpers: the app runs against the stand-in server (stubs/server) that the build starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String API = "https://shop-server.example/fetch/app2.php?a=";
	/**
	 * Seeded from the clock so that phone numbers registered by separate runs are unlikely to
	 * collide on the server.
	 */
	private static int sPhone = (int) (System.currentTimeMillis() % 1000000);

	@BeforeClass
	public static void waitForServer() throws Exception {
		// Tries a TCP connect to port 80 every 100 ms for up to 30 seconds; past the deadline, the
		// last connect error is rethrown and the class fails.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			try (Socket s = new Socket("shop-server.example", 80)) {
				return;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end) throw e;
				Thread.sleep(100);
			}
		}
	}

	/** Runs the main looper until cond holds: replies arrive from background threads. */
	static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			// Each pass runs everything queued on the main looper and then sleeps 20 ms; after 20
			// seconds the wait fails.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The texts of the shown TextViews under v, one a line. */
	static String visibleTexts(View v) {
		StringBuilder out = new StringBuilder();
		// isShown requires the view and all its ancestors to be visible and attached, and empty
		// texts are skipped. Children are visited in order, so the output is depth-first.
		if (v.isShown() && v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.append(visibleTexts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out.toString();
	}

	/** Runs r with the server unreachable: https goes to a proxy where nothing listens (plain http always does). */
	static void withServerUnreachable(Runnable r) {
		// The finally block clears both properties even if r throws, so later tests connect
		// directly again.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "1");
		try {
			r.run();
		} finally {
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}

	/** Text of the latest toast: the app's own MyToast view or a plain Toast. */
	static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		// Null when no toast has been shown yet.
		if (toast == null) return null;
		if (toast.getView() != null) {
			TextView tv = toast.getView().findViewById(R.id.textView1);
			if (tv != null) return tv.getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** Posts to the stand-in server as the app does (NetUtil) and returns the JSON reply. */
	static JSONObject post(String action, String... keyValues) throws Exception {
		ArrayList<BasicNameValuePair> params = new ArrayList<>();
		// keyValues alternates names and values; an odd count throws
		// ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < keyValues.length; i += 2) {
			params.add(new BasicNameValuePair(keyValues[i], keyValues[i + 1]));
		}
		// NetUtil throws on any status other than 200, so a failing call stops the test here
		// rather than at JSON parsing.
		return new JSONObject(NetUtil.getResponseForPost(API + action, params));
	}

	/** Registers a new phone on the server; returns the phone (password 123456). */
	static String newPhone() throws Exception {
		// Example: sPhone 123456 becomes 123457 and is padded to eight digits, giving
		// "13900123457"; the modulo keeps the suffix to eight digits.
		String phone = "139" + String.format("%08d", ++sPhone % 100000000);
		post("reg", "username", phone, "password", "123456");
		return phone;
	}

	/** Logs a new user in on the server and saves it as the app's user (Mydata). */
	static DataUserInfor loginNewUser() throws Exception {
		String phone = newPhone();
		// getJSONObject throws if the reply has no "data", while optString gives "" when picurl is
		// absent.
		JSONObject data = post("login", "username", phone, "password", "123456").getJSONObject("data");
		DataUserInfor user = new DataUserInfor(data.getString("auth"), data.optString("picurl"), phone);
		Mydata.setUser(user);
		return user;
	}
}
