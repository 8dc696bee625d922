/*
 * Request context carrying an app id; the constructor leaves org, project and environment fields
 * null.
 */
package com.sunmi.analytics.sdk.network.model.base;

/**
 * 基础Context
 */
public class ContextReq {
    String appId;
    String orgId;
    String projectCode;
    String modelDataEnv;

    public ContextReq(String appId) {
        this.appId = appId;
    }
}
