package com.miratro.app.entity;

/**
 * Package-private, so visible only inside com.miratro.app.entity. Interface fields are implicitly
 * public, static and final.
 */
interface MyCons {
	// 获取数据成功(未提交数据)
	final String STATU_SUCCESS = "success";
	// 获取数据失败(未提交数据)
	final String STATU_ERROR = "error";
}
