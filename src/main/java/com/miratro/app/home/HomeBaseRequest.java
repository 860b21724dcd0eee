/*
 * Base for home-page requests: the URL and the ResponseHome class are fixed, and onDispatchMessage
 * casts the parsed reply and passes it to onRespond. onRespond is the only method a subclass must
 * write.
 */
package com.miratro.app.home;

import com.jalmebex.base.BaseRequest;
import com.jalmebex.base.BaseResponse;

/**
 * 
 * 这个类负责首页数据的网络请求
 * 
 * 
 */
public abstract class HomeBaseRequest extends BaseRequest {

	@Override
	public void onDispatchMessage(Object response) {
		// This cast relies on getResponseClass returning ResponseHome; change the two together.
		ResponseHome d = (ResponseHome) response;
		this.onRespond(d);
		
	}
	
	public abstract void onRespond(ResponseHome response);

	@Override
	public String getUrl() {
		return "https://shop-api.example/fetch/app2.php?a=index";
	}

	@Override
	public Class<? extends BaseResponse> getResponseClass() {
		return ResponseHome.class;
	}

}
