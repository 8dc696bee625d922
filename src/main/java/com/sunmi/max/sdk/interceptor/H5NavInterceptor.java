/*
 * Sends http and https routers to MaxUIWebViewActivity. match claims them, and nav starts the
 * activity with the router as its data URI and the bundle params as extras.
 */
package com.sunmi.max.sdk.interceptor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.milelio.core.MaxUIInstance;
import com.milelio.core.page.MaxPageBundle;
import com.milelio.core.page.NavigationInterceptor;
import com.sunmi.max.sdk.web.MaxUIWebViewActivity;

public class H5NavInterceptor implements NavigationInterceptor<Object> {

    @Override
    public boolean nav(Context context, MaxUIInstance instance, MaxPageBundle bundle, Object extra) {
        Uri router = bundle.getRouter();
        Intent intent = new Intent(context, MaxUIWebViewActivity.class);
        intent.setData(router);
        // Needed to start an activity from a Context that may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle.getParams());
        context.startActivity(intent);
        return true;
    }

    @Override
    public Object match(MaxPageBundle bundle) {
        Uri router = bundle.getRouter();
        // Null for any other scheme, so the next interceptor gets it.
        return TextUtils.equals(router.getScheme(), "http") || TextUtils.equals(router.getScheme(), "https") ? Boolean.TRUE : null;
    }


}
