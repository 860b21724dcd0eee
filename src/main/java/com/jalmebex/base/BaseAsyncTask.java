package com.jalmebex.base;

import android.os.AsyncTask;

/**
 * 网络请求的异步任务：后台得到BaseResponse，主线程处理结果
 */
public abstract class BaseAsyncTask extends AsyncTask<Void, Void, BaseResponse> {
}
