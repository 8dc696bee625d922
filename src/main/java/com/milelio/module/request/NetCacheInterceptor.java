/*
 * Contract for a cache hook: one call may answer a request before it is sent, the other may store
 * its response.
 */
package com.milelio.module.request;

import java.util.Map;

public interface NetCacheInterceptor {
    int requestIntercept(String url, String method, String projectId, String appId, Map<String, String> headers, String bodyJson, String mediaType, RequestModule.RequestImplResult callback);
    boolean responseIntercept(String url, String method, String projectId, String appId, String code, Map<String, Object> params);
}
