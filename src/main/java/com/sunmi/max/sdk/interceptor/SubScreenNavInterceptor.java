/*
 * Claims routers with the "sub" or "lsub" scheme, finds the manifest page by host and path, and
 * loads it with MaxPageService at index 1, where the other interceptors here use 0.
 */
package com.sunmi.max.sdk.interceptor;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.milelio.core.MaxUIInstance;
import com.milelio.core.page.MaxPageBundle;
import com.milelio.core.page.MaxPageService;
import com.milelio.core.page.Navigation;
import com.milelio.core.page.NavigationInterceptor;
import com.milelio.manifest.AppManifest;
import com.milelio.manifest.AppManifestManager;

/**
 * 副屏interceptor
 */

public class SubScreenNavInterceptor implements NavigationInterceptor<AppManifest.Page> {

    private AppManifest.Page getPage(Uri router) {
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
    public boolean nav(Context context, MaxUIInstance instance, MaxPageBundle bundle, AppManifest.Page extra) {
        // When hasSubScreen is false, nothing is loaded, but true is still returned, so the
        // navigation counts as handled.
        if(!Navigation.hasSubScreen(context)){
            return true;
        }
        // extra is used without a null check, so it must be the non-null page that match returned.
        bundle.setKeepAlive(extra.isKeepAlive());
        bundle.setIndexPath(extra.getPath());
        MaxPageService.load(1, bundle);
        return true;
    }

    @Override
    public AppManifest.Page match(MaxPageBundle bundle) {
        Uri router = bundle.getRouter();
        if(TextUtils.equals(router.getScheme(), "sub") || TextUtils.equals(router.getScheme(), "lsub")){
            // Can still be null when the manifest has no page for that host and path.
            return getPage(bundle.getRouter());
        }
        return null;
    }

}
