/*
 * Holds a user's login credential, avatar url and id, all set together by the single constructor.
 */
package com.miratro.app.entity;

import com.jalmebex.base.BaseData;

public class DataUserInfor extends BaseData {

	private static final long serialVersionUID = 8949110246823847L;
	
	public String auth;//登录凭证
	public String picurl;//头像
	public String id;//真实id
	
	
	public DataUserInfor(String auth, String picurl, String id) {
		super();
		this.auth = auth;
		this.picurl = picurl;
		this.id = id;
	}
	
	

}
