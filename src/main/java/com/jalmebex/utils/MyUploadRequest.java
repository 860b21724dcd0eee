/*
 * Base for upload requests: the constructor tags each request as REQUEST_TYPE_UPLOAD, and
 * subclasses supply the URL, the response class and the upload parameters.
 */
package com.jalmebex.utils;

import com.jalmebex.base.BaseRequest;
import com.jalmebex.manager.RequestManager;
import com.loopj.android.http.RequestParams;

/**
 * 上传请求：参数（含文件）由getUpdateParams给出
 */
public abstract class MyUploadRequest extends BaseRequest {

	public MyUploadRequest() {
		setRequestType(RequestManager.REQUEST_TYPE_UPLOAD);
	}

	/** @return 上传的参数，null时不上传 */
	public abstract RequestParams getUpdateParams();
}
