/*
 * Uploads RequestParams with AsyncHttpClient and returns the outcome through an IRequestManager as
 * a Message. A successful reply is decoded into mResponseClass with Gson and marked state 1. A
 * decoding error or an HTTP failure becomes an error response with state -1 and a message. send
 * stamps the request code on the response and delivers it by mHashCode.
 */
package com.jalmebex.utils;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.jalmebex.base.BaseResponse;
import com.jalmebex.base.IRequestManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 上传图片的异步操作，结果像MyNetTask一样经管理者送回调用方
 */
public class UploadImageTask {

	private static final String TAG = "UploadImageTask";

	private IRequestManager mDataManager;
	private int mHashCode;
	private int mRequestCode;
	private String mUrl;
	private RequestParams mParams;
	private Class<? extends BaseResponse> mResponseClass;

	public UploadImageTask(int hashCode, IRequestManager dataManager,
			int requestCode, String url, RequestParams params,
			Class<? extends BaseResponse> responseClass) {
		mHashCode = hashCode;
		mDataManager = dataManager;
		mRequestCode = requestCode;
		mUrl = url;
		mParams = params;
		mResponseClass = responseClass;
	}

	public void post(Context context) {
		new AsyncHttpClient().post(context, mUrl, mParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				BaseResponse response;
				try {
					String json = new String(body, "UTF-8");
					Log.e(TAG, "返回:" + json);
					// An empty body makes Gson return null, so setState throws, and the catch
					// turns this into the parse-error response.
					response = new Gson().fromJson(json, mResponseClass);
					response.setState(1);
				} catch (Exception e) {
					e.printStackTrace();
					response = getErrorResponse("UploadImageTask:JSON解析异常");
				}
				send(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				send(getErrorResponse("上传失败:" + statusCode));
			}
		});
	}

	private BaseResponse getErrorResponse(String msg) {
		BaseResponse response;
		try {
			// Needs a usable no-argument constructor; if there is none, a plain BaseResponse
			// carries the error instead.
			response = mResponseClass.newInstance();
		} catch (Exception e) {
			response = new BaseResponse();
		}
		response.msg = msg;
		response.setState(-1);
		return response;
	}

	private void send(BaseResponse result) {
		Message msg = Message.obtain();
		msg.what = 1;
		result.setRequestCode(mRequestCode);
		msg.obj = result;
		if (mDataManager != null) {
			mDataManager.sendMessage(mHashCode, msg);
		}
		// Clearing the manager means at most the first send reaches it; any later call delivers
		// nothing.
		mDataManager = null;
	}
}
