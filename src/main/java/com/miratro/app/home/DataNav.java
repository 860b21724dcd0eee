/*
 * Tab entry with a display name and a url.
 */
package com.miratro.app.home;

import com.jalmebex.base.BaseData;

public class DataNav extends BaseData {
	private static final long serialVersionUID = -2910013410831644959L;


	public String name;
	public String url;
}
