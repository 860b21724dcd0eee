// Stand-in for the Taobao (Baichuan) TAE SDK web view settings.
package com.taobao.tae.sdk.webview;

public class TaeWebViewUiSettings {
	public String title;
}
