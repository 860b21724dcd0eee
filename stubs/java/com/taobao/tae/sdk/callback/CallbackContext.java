// Stand-in for the Taobao (Baichuan) TAE SDK activity-result hook: the stand-in opens no screens, so nothing to do.
package com.taobao.tae.sdk.callback;

import android.content.Intent;

public class CallbackContext {
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
