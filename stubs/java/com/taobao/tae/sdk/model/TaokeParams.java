// Stand-in for the Taobao (Baichuan) TAE SDK affiliate parameters.
package com.taobao.tae.sdk.model;

public class TaokeParams {
	public String pid;
	public String unionId;
}
