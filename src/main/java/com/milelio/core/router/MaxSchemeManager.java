/*
 * Forwards scheme Uri checks and handling to one static interceptor registered through
 * addMaxSchemeInterceptor. Until one is registered, both queries return false, so every Uri is
 * treated as unhandled.
 */
package com.milelio.core.router;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MaxSchemeManager {

    private static MaxSchemeInterceptor schemeRouterInterceptor;

    /**
     * Replaces any earlier interceptor instead of adding to a list, so only the last one
     * registered is consulted.
     */
    public static void addMaxSchemeInterceptor(MaxSchemeInterceptor schemeInterceptor){
        schemeRouterInterceptor = schemeInterceptor;
    }

    public static boolean handleSchemeUrl(Context context, Uri uri, Intent intent) {
        if( schemeRouterInterceptor == null){
            return false;
        }
        return schemeRouterInterceptor.handleSchemeUrl(context, uri , intent);
    }

    public static boolean isMaxScheme(Context context , Uri uri) {
        if( schemeRouterInterceptor == null){
            return false;
        }
        return schemeRouterInterceptor.isMaxScheme(context, uri);
    }
}
