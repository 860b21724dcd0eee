/*
 * Error-level logging under the tag "Mylog"; the String overload prints null as "null".
 */
package com.jalmebex.utils;

import android.util.Log;

public class Mylog {
	private static final String TAG = "Mylog";

	public static void show(String msg) {
		Log.e(TAG, "" + msg);
	}

	public static void show(int msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
