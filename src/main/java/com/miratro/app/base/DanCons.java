package com.miratro.app.base;

/**
 * 常量类
 */
public interface DanCons {
	
	/** 指定页码的键值 */
	public String KEY_PAGE = "page";

	/** 登录 */
	public int LOGIN = 0;
	/** 退出登录 */
	public int EXITLOGIN = 1;

	/** 拍照失败 */
	public int PHOTOFAIL = 2;
	/** 拍照成功 */
	public int PHOTOOK = 3;
	/** 竞猜成功 */
	public int GUESSRIGHT = 4;

	/** 服务器请求成功 */
	public String STATUS_SUCCESS = "success";
	/** 服务器请求失败 */
	public String STATUS_ERROR = "error";
}
