/*
 * Generic holder that pairs a request payload R with a context C; both are given to the
 * constructor and can be replaced by setters.
 */
package com.sunmi.analytics.sdk.network.model.base;

/**
 * 基础请求Bean(有Context)
 */
public class BaseReq<R,C> {
    R request;
    C context;

    public BaseReq(R request, C context) {
        this.request = request;
        this.context = context;
    }

    public void setRequest(R request) {
        this.request = request;
    }

    public void setContext(C context) {
        this.context = context;
    }
}
