/*
 * Holds the response to the goods list request: the list of DataUniversalGood records that the
 * grid shows, plus whatever SimpleResponse adds.
 */
package com.miratro.app.universal;

import com.miratro.app.entity.DataUniversalGood;
import com.miratro.app.entity.SimpleResponse;
import com.jalmebex.base.BaseData;

import java.util.ArrayList;

public class GoodsResponse extends SimpleResponse {

	private static final long serialVersionUID = -9053144548494381693L;
	
	/**
	 * A per-good record with prices and flags kept as strings; the data list below holds
	 * DataUniversalGood, not this type.
	 */
	public static class Item extends BaseData{

		private static final long serialVersionUID = -4378295715281385187L;
		
		public String url;
		public String image;
		public String newprice;
		public String oldprice;
		public int over;
		public String num_iid;
		public String desc;
		public int addfavorite;
		public String open_iid;
		public String shop_type;
		public String discount;
		public String isnew;
		public String isexpress;
		public String type;
	}
	
	public ArrayList<DataUniversalGood> data;
	
}
