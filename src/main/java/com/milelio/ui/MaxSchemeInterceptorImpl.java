/*
 * Turns a "max" scheme URI whose host equals the app's package name into a page navigation: the
 * path names the page, and the query parameters become a JSON page-options string placed in a
 * Bundle. handleSchemeUrl checks the URI with isMaxScheme, then hands a MaxPageBundle to
 * Navigation and returns true. It returns false when the scheme or host does not match or the path
 * is empty.
 */
package com.milelio.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.StringUtils;
import com.milelio.core.dsl.util.JsonUtils;
import com.milelio.core.page.MaxPageBundle;
import com.milelio.core.page.Navigation;
import com.milelio.core.router.MaxSchemeInterceptor;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MaxSchemeInterceptorImpl implements MaxSchemeInterceptor {
    public static final String MAX_SCHEME = "max";

    @Override
    public boolean handleSchemeUrl(Context context, Uri uri, Intent intent) {
        // A null URI, another scheme, or a host other than this app's package name ends here with
        // false, before any Bundle is built.
        if(!isMaxScheme(context, uri)){
            return false;
        }

        String path = uri.getPath();
        if(path != null && path.startsWith("/")){
            path = path.substring(1);
        }
        if(StringUtils.isEmpty(path)){
            return false;
        }

        Bundle bundle = new Bundle();
        String params = null;
        String paramsMd5 = null;
        Set<String> queryParameterNames = uri.getQueryParameterNames();
        // With no query parameters, params and paramsMd5 stay null and the Bundle passed on stays
        // empty.
        if(queryParameterNames != null && !queryParameterNames.isEmpty()){
            Map<String,String> pageParams = new HashMap<>(0);
            Map<String,Object> pageOptions = new HashMap<>(0);
            for(String paramName : queryParameterNames){
                // getQueryParameter returns the first value, so for a name repeated in the query
                // only its first value is kept.
                pageParams.put(paramName, uri.getQueryParameter(paramName));
            }
            pageOptions.put("pageId", path);
            pageOptions.put("pageKey", path);
            pageOptions.put("__originId", path);
            pageOptions.put("params", pageParams);
            params = JsonUtils.toJson(pageOptions);
            // The MD5 hex of the JSON goes to MaxPageBundle with the Bundle, so equal paths and
            // parameters give equal hashes.
            paramsMd5 = EncryptUtils.encryptMD5ToString(params);
            // The page reads params as JSON from the bundle; both keys are set only when params is
            // non-null.
            bundle.putString("key_params_type", "json");
            bundle.putString("key_params", params);
        }
        Navigation.handlerNav(null, new MaxPageBundle(Uri.parse(path), null, paramsMd5, bundle));
        return true;
    }

    @Override
    public boolean isMaxScheme(Context context, Uri uri) {
        return uri != null && StringUtils.equalsIgnoreCase(MAX_SCHEME, uri.getScheme()) &&
                StringUtils.equalsIgnoreCase(context.getPackageName(), uri.getHost());
    }
}
