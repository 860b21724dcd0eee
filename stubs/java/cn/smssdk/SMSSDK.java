// Stand-in for the SMSSDK verification-code service: makes a 4-digit code per phone and "sends" it to the log.
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SMSSDK {
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;
	public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Random random = new Random();
	public static volatile String appKey;

	public static void initSDK(Context context, String key, String secret) {
		appKey = key;
	}

	public static synchronized void registerEventHandler(EventHandler h) {
		handlers.add(h);
	}

	public static synchronized void unregisterAllEventHandler() {
		handlers.clear();
	}

	public static void getVerificationCode(String country, String phone) {
		if (phone == null || !phone.matches("1\\d{10}")) {
			report(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new IllegalArgumentException("invalid phone: " + phone));
			return;
		}
		String code = String.valueOf(1000 + random.nextInt(9000));
		synchronized (codes) {
			codes.put(phone, code);
		}
		Log.i("SMSSDK", "code for " + phone + ": " + code);
		report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.TRUE);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		boolean ok;
		synchronized (codes) {
			ok = code != null && code.equals(codes.get(phone));
			if (ok) {
				codes.remove(phone);
			}
		}
		if (ok) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("country", country);
			data.put("phone", phone);
			report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
		} else {
			report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new IllegalArgumentException("wrong code for " + phone));
		}
	}

	private static void report(int event, int result, Object data) {
		List<EventHandler> copy;
		synchronized (SMSSDK.class) {
			copy = new ArrayList<EventHandler>(handlers);
		}
		for (EventHandler h : copy) {
			h.afterEvent(event, result, data);
		}
	}
}
