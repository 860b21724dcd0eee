/*
 * Banner or grid tile entry: a title in tilte, an image url and a link url.
 */
package com.miratro.app.home;

import com.jalmebex.base.BaseData;

public class DataHdp extends BaseData {
	private static final long serialVersionUID = 8151921741661755328L;

	public String tilte;
	public String picurl;
	public String url;

}
