/*
 * Runs one GET request off the main thread and maps the reply with Gson into the requested
 * BaseResponse subclass. doInBackground turns the params into name-value pairs, calls
 * NetUtil.getResponseForGet and marks a parsed result with state 1. An empty reply or a caught
 * exception instead yields an empty response with state -1 and a message. onPostExecute sets the
 * request code, wraps the result in a Message with what 1, and passes it to sendMessage with the
 * client's hash code.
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
 * Get方式请求网络数据的异步操作
 * 
 */
public class MyGetTask  extends BaseAsyncTask {

	private static final String TAG = "MyGetTask";

	private IRequestManager mDataManager;
	private String mUrl;
	private int mHashCode;
	private HashMap<String, String> mParams;
	private Class<? extends BaseResponse> mResponseClass;
	private int mRequestCode;
	private StringBuilder mMessage;

	/**
	 * Created lazily, so a non-null mMessage means a catch block ran in doInBackground.
	 */
	public StringBuilder getMessage() {
		if (mMessage == null) {
			mMessage = new StringBuilder();
		}
		return mMessage;
	}

	public MyGetTask(int hashCode, IRequestManager dataManager,
			int requestCode, String url, HashMap<String, String> params,
			Class<? extends BaseResponse> responseClass) {
		this.mHashCode = hashCode;
		this.mDataManager = dataManager;
		this.mRequestCode = requestCode;
		this.mUrl = url;
		this.mParams = params;
		this.mResponseClass = responseClass;
	}

	/**
	 * A fresh instance of the requested class, so callers can cast it.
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
			// Null or empty params send the request with no pairs, and the log then shows null.
			if (mParams != null && mParams.size() != 0) {
				nvpsLog = mParams.toString();
				nvps = new ArrayList<BasicNameValuePair>();
				Set<String> keys = mParams.keySet();
				for (String key : keys) {
					nvps.add(new BasicNameValuePair(key, mParams.get(key)));
				}
			}
			String json = NetUtil.getResponseForGet(mUrl, nvps);

			Log.e(TAG, "参数：" + nvpsLog + "||返回:" + json);

			// An empty or null reply returns here with state -1 and a fixed message. The finally
			// block leaves it as it is, because response is already set.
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
			getMessage().append("MyGetTask:JSON解析异常");
		} finally {
			// An exception from the network call or from parsing leaves response null. For
			// example, an IOException yields an error response with msg "IOException" and state
			// -1.
			if (response == null) {
				response = getErrorResponse();
				if (mMessage != null) {
					response.msg = mMessage.toString();
					response.setState(errCode);
				}
			}
		}
		return response;
	}

	@Override
	protected void onPostExecute(BaseResponse result) {

		super.onPostExecute(result);
		Message msg = Message.obtain();
		msg.what = 1;
		result.setRequestCode(mRequestCode);
		msg.obj = result;
		if (mDataManager != null) {
			mDataManager.sendMessage(mHashCode, msg);
		}
		// Together with the null check above, this limits delivery to the manager to at most once
		// per task.
		mDataManager = null;
	}

}
