/*
 * Home payload parsed from JSON: tab entries, banner entries, grid tile entries and goods; both
 * home fragments cache it whole as JSON in preferences.
 */
package com.miratro.app.home;

import com.miratro.app.entity.DataUniversalGood;
import com.jalmebex.base.BaseData;

import java.util.ArrayList;

public class DataObj extends BaseData {
	private static final long serialVersionUID = -2492303193914241418L;
	public ArrayList<DataNav> nav;
	public ArrayList<DataHdp> hdp;
	public ArrayList<DataHdp> gezi;
	public ArrayList<DataUniversalGood> goods;
}
