/*
 * Abstract request that fills in its URL and response class on first use, then wraps itself in a
 * Message and hands that message to an agent. When the reply arrives, handleMessage passes the
 * message payload to the subclass's onDispatchMessage.
 */
package com.jalmebex.base;

import android.os.Message;

import com.jalmebex.manager.RequestManager;

import java.util.HashMap;

public abstract class BaseRequest implements IClient
{
    public String mUrl;
    public Class<? extends BaseResponse> mResponseClass;
    /**
     * Null until execute succeeds. It is stored only once the URL and response class are both
     * known.
     */
    private HashMap<String, String> mParams;
    /** 请求的方式 */
    private int mRequestType = RequestManager.REQUEST_TYPE_NETWORK_POST;
    /** 请求头 */
    public static String mAuth;


    /** 处理请求返回的结果 */
    public abstract void onDispatchMessage(Object result);


    /** @return 该Request的URL */
    public abstract String getUrl();


    /** @return 该Request的响应类 */
    public abstract Class<? extends BaseResponse> getResponseClass();


    public HashMap<String, String> getParams()
    {
        return mParams;
    }


    /** 指定RequestType，默认为1 */
    public void setRequestType(int mRequestType)
    {
        this.mRequestType = mRequestType;
    }


    public int getRequestType()
    {
        return mRequestType;
    }


    /**
     * @return 是否开始执行该请求
     */
    public boolean execute(HashMap<String, String> params, IRequestAgent manager)
    {
        boolean result = false;
        if (null != manager)
        {
            // init only fills fields that are still null. Values that were set earlier are kept,
            // and the abstract getters are called once at most.
            init();

            // If getUrl or getResponseClass returns null, execute returns false without contacting
            // the agent, and the params are not stored.
            if (mUrl != null && mResponseClass != null)
            {
                mParams = params;
                Message msg = Message.obtain();
                // msg.obj carries the request itself.
                msg.obj = this;
                result = manager.receiveMessage(this, msg);
            }
        }
        return result;
    }


    /** 延迟获取url与response */
    protected void init()
    {
        if (null == mUrl)
            mUrl = getUrl();
        if (null == mResponseClass)
            mResponseClass = getResponseClass();
    }


    @Override
    public boolean handleMessage(Message msg)
    {
        if (msg != null)
        {
            // A null message is skipped, but it is still reported as handled.
            onDispatchMessage(msg.obj);
        }
        return true;
    }
}
