/*
 * POST counterpart of MyGetTask. It sends the params as name-value pairs through
 * NetUtil.getResponseForPost, parses the reply with Gson into the requested BaseResponse subclass,
 * and returns it to the calling client through the manager's sendMessage. Failures become an empty
 * response of the same class with state -1 and a message naming the error. The delivered result
 * also carries the request code and the params that were sent.
 */
package com.jalmebex.utils;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jalmebex.base.BaseAsyncTask;
import com.jalmebex.base.BaseResponse;
import com.jalmebex.base.IRequestManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

/**
 * Post方式请求网络数据<p>
 * 网络请求的异步操作<br />
 * 继承了BaseAsyncTask，其内实现了类似AsyncTask的功能<p>
 * 
 */
public class MyNetTask extends BaseAsyncTask {

	private static final String TAG = "MyNetTask";

	/** 实际的数据管理者 */
	private IRequestManager mDataManager;
	/** 请求地址 */
	private String mUrl;
	/** 调用方{@link IClient}的hashCode */
	private int mHashCode;
	/** 请求的参数 */
	private HashMap<String, String> mParams;
	/** 处理返回JSON数据映射后的类class **/
	private Class<? extends BaseResponse> mResponseClass;
	/** 请求的requestCode */
	private int mRequestCode;
	/** 网络请求时的信息 */
	private StringBuilder mMessage;

	public StringBuilder getMessage() {
		if (mMessage == null) {
			mMessage = new StringBuilder();
		}
		return mMessage;
	}

	public MyNetTask(int hashCode, IRequestManager dataManager,
			int requestCode, String url, HashMap<String, String> params,
			Class<? extends BaseResponse> responseClass) {
		mHashCode = hashCode;
		mDataManager = dataManager;
		mRequestCode = requestCode;
		mUrl = url;
		mParams = params;
		mResponseClass = responseClass;
	}

	/**
	 * Used on each failure path, so a failed request still yields an object of the requested class
	 * rather than null.
	 */
	private BaseResponse getErrorResponse() {
		try {
			return mResponseClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Gson builds the private and inner response classes that newInstance cannot.
		return new Gson().fromJson("{}", mResponseClass);
	}

	@Override
	protected BaseResponse doInBackground(Void... param) {
		int errCode = -1;
		BaseResponse response = null;
		try {
			ArrayList<BasicNameValuePair> nvps = null;
			String nvpsLog = null;
			if (mParams != null && mParams.size() != 0) {
				// 日志中不输出auth
				HashMap<String, String> logParams = new HashMap<String, String>(mParams);
				logParams.remove("auth");
				nvpsLog = logParams.toString();
				// The pairs actually sent still include auth; only the logged copy drops it.
				nvps = new ArrayList<BasicNameValuePair>();
				Set<String> keys = mParams.keySet();
				for (String key : keys) {
					nvps.add(new BasicNameValuePair(key, mParams.get(key)));
				}
			}
			String json = NetUtil.getResponseForPost(mUrl, nvps);

			Log.e(TAG, "参数：" + nvpsLog + "||返回:" + json);

			// An empty reply returns an error response directly. mMessage stays null, so the
			// finally block keeps this response.
			if (TextUtils.isEmpty(json)) {
				response = getErrorResponse();
				response.msg = "请求返回字符串为null";
				response.setState(errCode);
				return response;
			}

			Gson gson = new Gson();
			response = gson.fromJson(json, mResponseClass);
			response.setState(1);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			getMessage().append("ClientProtocolException");
		} catch (IOException e) {
			e.printStackTrace();
			getMessage().append("IOException");
		} catch (Exception e) {
			e.printStackTrace();
			getMessage().append("MyNetTask:JSON解析异常");
		} finally {
			// Unlike the GET task, this replaces response whenever a catch block ran, because only
			// the catch blocks create mMessage.
			if (mMessage != null) {
				response = getErrorResponse();
				response.msg = mMessage.toString();
				response.setState(errCode);
			}
		}
		return response;
	}

	@Override
	protected void onPostExecute(BaseResponse result) {

		// 将请求结果发送给调用方
		super.onPostExecute(result);
		Message msg = Message.obtain();
		msg.what = 1;
		result.setRequestCode(mRequestCode);
		// Null params are replaced by an empty map, so the result is never given null params.
		HashMap<String, String> requestParams = mParams;
		if (requestParams == null){
			requestParams = new HashMap<String, String>();
		}
		result.setRequestParams(requestParams);
		msg.obj = result;
		if (mDataManager != null) {
			mDataManager.sendMessage(mHashCode, msg);
		}
		mDataManager = null;
	}

}
