package com.jalmebex.base;

/**
 * 代理请求的界面（Activity、Fragment）：BaseRequest.execute把请求交给它
 */
public interface IRequestAgent extends IRequestManager {
}
