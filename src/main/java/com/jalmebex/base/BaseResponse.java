/*
 * Serializable base for server replies. It holds message text, a state where only 1 means success,
 * the request code that routes the reply to its client, and the request parameters.
 */
package com.jalmebex.base;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 
 * @description: 服务器接口返回的数据都有state和msg两个属性
 */
public class BaseResponse implements Serializable, Cloneable
{
    private static final long serialVersionUID = -4800965058751014723L;
    /**
     * 错误描述信息
     */
    public String msg;
    /** 1：正常 */
    private int state;
    /** 标记请求码 */
    private int requestCode;
    private HashMap<String, String> requestParams;


    public int getRequestCode()
    {
        return requestCode;
    }


    public void setRequestCode(int requestCode)
    {
        this.requestCode = requestCode;
    }


    public BaseResponse()
    {
        // A new response counts as successful until setState changes it.
        state = 1;
    }


    public int getState()
    {
        return state;
    }


    public boolean isSuccess()
    {
        return state == 1;
    }


    public void setState(int state)
    {
        this.state = state;
    }


    public void setRequestParams(HashMap<String, String> params)
    {
        this.requestParams = params;
    }


    public HashMap<String, String> getRequestParams()
    {
        return requestParams;
    }
}
