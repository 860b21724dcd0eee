/*
 * Base response that adds a status string and an integer uid to BaseResponse.
 */
package com.miratro.app.entity;

import com.jalmebex.base.BaseResponse;

/**
 * 
 * 服务器返回的成功或错误信息
 * 
 * 
 */

public class SimpleResponse extends BaseResponse {

    private static final long serialVersionUID = -83452340574910221L;
    public String status;//服务器成功还是失败
    public int uid;

}
