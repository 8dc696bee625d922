/*
 * Holds one process-wide cache interceptor behind a global on/off switch. intercepts and
 * storeCache forward to it, and they return the neutral values 0 and false when caching is off or
 * no interceptor has been registered.
 */
package com.milelio.module.request;

import java.util.Map;

public class RequestController {
    private static boolean enableCache = true;
    private static NetCacheInterceptor netCacheInterceptor;

    public static void addInterceptor(NetCacheInterceptor interceptor) {

        // The first non-null interceptor wins and later ones are ignored; one offered while
        // caching is off is dropped rather than kept for later.
        if (interceptor != null && enableCache) {
            if (netCacheInterceptor == null) {
                netCacheInterceptor = interceptor;
            }
        }
    }

    /**
     * Only gates later calls; an interceptor already registered stays and is used again once
     * caching is re-enabled.
     */
    public static void init(boolean enable) {
        enableCache = enable;
    }

    public static int intercepts(String url, String method, String projectId, String appId, Map<String, String> headers, String bodyJson, String mediaType, RequestModule.RequestImplResult callback) {
        if (!enableCache || netCacheInterceptor == null) {
            return 0;
        }

        return netCacheInterceptor.requestIntercept(url, method, projectId, appId, headers, bodyJson, mediaType, callback);
    }

    public static boolean storeCache(String url, String method, String projectId, String appId, String code, Map<String, Object> params) {
        if (!enableCache || netCacheInterceptor == null) {
            return false;
        }
        return netCacheInterceptor.responseIntercept(url, method, projectId, appId, code, params);
    }
}
