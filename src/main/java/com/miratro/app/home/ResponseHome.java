/*
 * Home response whose data field carries the parsed DataObj.
 */
package com.miratro.app.home;

import com.miratro.app.entity.SimpleResponse;

public class ResponseHome extends SimpleResponse{

	/**
	 * 回复首页的
	 */
	private static final long serialVersionUID = 6329311209599938937L;

	public DataObj data;
}
