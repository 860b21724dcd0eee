/*
 * Routes request objects from clients to background network tasks and returns each result to the
 * client that asked. receiveMessage registers the client in a SparseArray keyed by its hashCode
 * and reads the BaseRequest from msg.obj. By the request's type it starts a POST, upload or GET
 * task, handing over the client's hash code and this manager. When the task finishes it calls
 * sendMessage with that hash code, which looks the client up and passes it the Message.
 * getDataManager returns null until init has run.
 */
package com.jalmebex.manager;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.loopj.android.http.RequestParams;
import com.jalmebex.base.BaseRequest;
import com.jalmebex.base.BaseResponse;
import com.jalmebex.base.IClient;
import com.jalmebex.base.IRequestManager;
import com.jalmebex.utils.MyGetTask;
import com.jalmebex.utils.MyNetTask;
import com.jalmebex.utils.MyUploadRequest;
import com.jalmebex.utils.NetUtil;
import com.jalmebex.utils.UploadImageTask;

import java.util.HashMap;

/**
 * 数据管理类型，单利模式
 * 
 * 使用init(Context context)方法初始化函数
 * 
 */
public class RequestManager implements IRequestManager {

	public static final String TAG = "DataManager";

	/** Post 方式请求网络数据 */
	public static final int REQUEST_TYPE_NETWORK_POST = 1 << 0;
	/** 上传请求标记码 */
	public static final int REQUEST_TYPE_UPLOAD = 1 << 1;
	/** Get 方式请求网络数据 */
	public static final int REQUEST_TYPE_NETWORK_GET = 3;

	/**
	 * 单例对象
	 */
	private static RequestManager sDataManager;

	/**
	 * Two clients with equal hash codes overwrite each other here. Entries stay until detach is
	 * called with that code.
	 */
	private final SparseArray<IClient> mClients = new SparseArray<IClient>();

	private Context mContext;

	private RequestManager() {
	}

	/**
	 * Only the first call creates the instance. A null context is logged with a stack trace but is
	 * still stored.
	 */
	public static void init(Context context) {
		if (context == null) {
			try {
				throw new Exception();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "context为空");
			}
		}
		if (sDataManager == null) {
			sDataManager = new RequestManager();
			sDataManager.mContext = context;
		}
	}

	public static RequestManager getDataManager() {
		return sDataManager;
	}

	@Override
	public boolean attach(IClient client) {
		mClients.put(client.hashCode(), client);
		return true;
	}

	@Override
	public boolean detach(int clientCode) {
		mClients.delete(clientCode);
		return true;
	}

	@Override
	public boolean receiveMessage(IClient client, Message msg) {
		attach(client);
		Object obj = msg.obj;
		int hashCode;
		int requestCode;
		String url;
		HashMap<String, String> params;
		Class<? extends BaseResponse> responseClass;
		// When msg.obj is not a BaseRequest or NetUtil reports no connection, this returns false
		// without telling the client. The client has already been attached either way.
		if (obj != null && BaseRequest.class.isInstance(obj)
				&& NetUtil.isConnnected()) {
			BaseRequest baseRequest = (BaseRequest) obj;
			switch (baseRequest.getRequestType()) {
			case REQUEST_TYPE_NETWORK_POST:
				// 发起网络请求
				hashCode = client.hashCode();
				requestCode = baseRequest.hashCode();
				url = baseRequest.mUrl;
				params = baseRequest.getParams();
				// When the shared auth token is set, it is added as the "auth" parameter, and a
				// map is created if the request had none.
				if (BaseRequest.mAuth != null) {
					if (params == null) {
						params = new HashMap<String, String>();
					}
					params.put("auth", BaseRequest.mAuth);
				}
				responseClass = baseRequest.mResponseClass;

				// A missing URL or response class goes straight back to the request as
				// handleMessage(null), and no task is started.
				if (TextUtils.isEmpty(url) || responseClass == null) {
					baseRequest.handleMessage(null);
				} else {
					new MyNetTask(hashCode, sDataManager, requestCode, url,
							params, responseClass).execute();
				}
				break;
			case REQUEST_TYPE_UPLOAD:
				// An upload type on a plain BaseRequest is rejected, because only MyUploadRequest
				// supplies RequestParams.
				if (MyUploadRequest.class.isInstance(obj)) {
					MyUploadRequest uploadRequest = (MyUploadRequest) obj;
					hashCode = client.hashCode();
					requestCode = uploadRequest.hashCode();
					url = uploadRequest.mUrl;
					RequestParams requestParams = uploadRequest
							.getUpdateParams();
					responseClass = baseRequest.mResponseClass;

					if (TextUtils.isEmpty(url) || requestParams == null
							|| responseClass == null) {
						uploadRequest.handleMessage(null);
					} else {
						new UploadImageTask(hashCode, sDataManager,
								requestCode, url, requestParams, responseClass)
								.post(mContext);
					}
				} else {
					Log.e(TAG, "提交的请求类非MyUploadRequest");
					return false;
				}

				break;
			// Unlike the POST branch, this branch adds no auth parameter.
			case REQUEST_TYPE_NETWORK_GET:

				hashCode = client.hashCode();
				requestCode = baseRequest.hashCode();
				url = baseRequest.mUrl;
				params = baseRequest.getParams();
				responseClass = baseRequest.mResponseClass;

				if (TextUtils.isEmpty(url) || responseClass == null) {
					baseRequest.handleMessage(null);
				} else {
					new MyGetTask(hashCode, sDataManager, requestCode, url,
							params, responseClass).execute();
				}
				break;
			default:
				return false;
			}

			return true;
		}
		return false;

	}

	/**
	 * Returns false when no client with that hash code is attached, so the result is dropped.
	 */
	@Override
	public boolean sendMessage(int hashCode, Message msg) {
		IClient client = mClients.get(hashCode);
		if (client != null) {
			return client.handleMessage(msg);
		}
		return false;
	}

}
