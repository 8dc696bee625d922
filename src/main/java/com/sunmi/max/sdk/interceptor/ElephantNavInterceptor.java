/*
 * Handles navigation to any page the app manifest holds for a router, and provides the lookup that
 * SPANavInterceptor reuses. match turns the bundle's router into a page, and nav copies that
 * page's path and keep-alive flag into the bundle before loading it with MaxPageService at index
 * 0.
 */
package com.sunmi.max.sdk.interceptor;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.milelio.core.MaxUIInstance;
import com.milelio.core.page.MaxPageBundle;
import com.milelio.core.page.MaxPageService;
import com.milelio.core.page.NavigationInterceptor;
import com.milelio.manifest.AppManifest;
import com.milelio.manifest.AppManifestManager;

public class ElephantNavInterceptor implements NavigationInterceptor<AppManifest.Page> {


    public static AppManifest.Page getPage(Uri router) {
        StringBuilder routerSB = new StringBuilder();
        String hostStr = router.getHost();
        if (!TextUtils.isEmpty(hostStr)) {
            routerSB.append(hostStr);
        }

        String pathStr = router.getPath();
        if (!TextUtils.isEmpty(pathStr)) {
            routerSB.append(pathStr);
        }
        return AppManifestManager.getPageByRouter(routerSB.toString());
    }

    @Override
    public boolean nav(Context context, MaxUIInstance instance, MaxPageBundle bundle, AppManifest.Page page) {

        bundle.setIndexPath(page.getPath());
        bundle.setKeepAlive(page.isKeepAlive());
        MaxPageService.load(0, bundle);
        return true;
    }

    @Override
    public AppManifest.Page match(MaxPageBundle bundle) {
        return getPage(bundle.getRouter());
    }



}
