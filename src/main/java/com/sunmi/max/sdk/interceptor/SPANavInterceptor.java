/*
 * Navigates to pages that the manifest marks as children, reusing pages already loaded in the
 * current instance tree. nav climbs from the target page through its manifest parents and builds
 * page bundles from the innermost outward. It stops when one of those routers is already loaded
 * among the instance's ancestors or in its SPA child; the chain is then attached under that page
 * and its SPA is reloaded. If none of them is loaded, the outermost bundle is loaded with
 * MaxPageService at index 0.
 */
package com.sunmi.max.sdk.interceptor;

import android.content.Context;
import android.net.Uri;

import com.milelio.core.MaxUIInstance;
import com.milelio.core.page.MaxBasePage;
import com.milelio.core.page.MaxPageBundle;
import com.milelio.core.page.MaxPageService;
import com.milelio.core.page.MaxSPAWindow;
import com.milelio.core.page.NavigationInterceptor;
import com.milelio.core.ui.MaxElementManager;
import com.milelio.manifest.AppManifest;
import com.milelio.manifest.AppManifestManager;

public class SPANavInterceptor implements NavigationInterceptor<AppManifest.Page> {


    /**
     * 在rootUIIns已加载的SPA子页面及其父页面中查找router为routerString的MaxUIInstance
     */
    private MaxUIInstance byChild(String routerString, MaxUIInstance rootUIIns) {
        // A missing link anywhere from the instance down to its SPA page means there is no loaded
        // child to search.
        if (rootUIIns == null
                || rootUIIns.elementManager == null
                || rootUIIns.elementManager.getSpa() == null
                || rootUIIns.elementManager.getSpa().getSPAPage() == null) {
            return null;
        }
        MaxSPAWindow window = rootUIIns.elementManager.getSpa();
        MaxBasePage basePage = window.getSPAPage();
        MaxUIInstance ui = basePage.getMaxUIInstance();
        MaxPageBundle bundle = ui.getMaxPageBundle();
        String myRouter = bundle.getRouter() == null ? "" : bundle.getRouter().toString();
        if (routerString.equals(myRouter)) {
            return ui;
        } else {
            // Only the SPA page directly under rootUIIns is checked; the search then goes back up
            // from it, and byParent checks that page first again.
            return byParent(routerString, ui);
        }
    }

    /**
     * Compares routerString with the full string form of each bundle's router, from rootUIIns up
     * through getParentInstance. A null router counts as "" and matches only an empty
     * routerString.
     */
    private MaxUIInstance byParent(String routerString, MaxUIInstance rootUIIns) {
        if (rootUIIns == null) {
            return null;
        }
        MaxPageBundle bundle = rootUIIns.getMaxPageBundle();
        String myRouter = bundle.getRouter() == null ? "" : bundle.getRouter().toString();
        if (routerString.equals(myRouter)) {
            return rootUIIns;
        } else {
            if (rootUIIns.getParentInstance() != null) {
                return byParent(routerString, rootUIIns.getParentInstance());
            }
        }
        return null;
    }

    /**
     * rootUIIns and its ancestors are searched before its SPA child, so an ancestor wins when both
     * match.
     */
    public MaxUIInstance isMyChild(String routerString, MaxUIInstance rootUIIns) {
        MaxUIInstance parent = byParent(routerString, rootUIIns);
        if (parent != null) {
            return parent;
        } else {
            return byChild(routerString, rootUIIns);
        }
    }


    @Override
    public boolean nav(Context context, MaxUIInstance instance, MaxPageBundle bundle, AppManifest.Page extra) {
        // Example: target C is a child of B, B is a child of A, and instance shows A. First pass:
        // C is not loaded, so a bundle for C is built. Second pass: B is not loaded, so a bundle
        // for B is built with C as its child. Third pass: A is found, and B's bundle, with C under
        // it, becomes A's child.
        AppManifest.Page next = extra;
        MaxPageBundle fakeBundle = null;
        MaxPageBundle joinBundle = null;
        String secretStr = bundle.getParamsMd5();
        while (next != null) {
            MaxUIInstance find = isMyChild(next.getRouter(), instance);
            if (find != null) {
                // The target itself is already loaded, so the caller's own bundle replaces it as
                // the child of the found page's parent, and that parent is reloaded.
                if (next == extra) {
                    // 此时是仅仅load一个页面
                    MaxUIInstance parentUIIns = find.getParentInstance();
                    bundle.setIndexPath(next.getPath());
                    bundle.setKeepAlive(next.isKeepAlive());
                    // load to parent
                    MaxPageBundle parentBundle = parentUIIns.getMaxPageBundle();
                    parentBundle.setChild(bundle);
                    if (parentUIIns.elementManager != null) {
                        parentUIIns.elementManager.loadSpa();
                    }
                } else {
                    // 之前创建的页面链挂到find的maxPageBundle上，作为find的子页面加载
                    MaxPageBundle childBundle = fakeBundle;
                    // fakeBundle is the outermost bundle built so far, which makes it the direct
                    // child of find's page.
                    find.getMaxPageBundle().setChild(childBundle);
                    if (find.elementManager != null) {
                        find.elementManager.loadSpa();
                    }
                }
                return true;
            }
            // Each built bundle takes the caller's params and params md5 and uses the previously
            // built, inner bundle as its child; joinBundle keeps this one for the next pass up.
            fakeBundle = new MaxPageBundle(Uri.parse(next.getRouter()), next.getParentRouter() == null ? null : Uri.parse(next.getParentRouter()), secretStr, bundle.getParams()).setChild(joinBundle);
            joinBundle = fakeBundle;
            fakeBundle.setIndexPath(next.getPath());
            fakeBundle.setKeepAlive(next.isKeepAlive());
            // The climb stops at a page that is not a child or has no parent router; if
            // getPageByRouter returns null for the parent, the loop also ends.
            if (next.isChild() && next.getParentRouter() != null) {
                next = AppManifestManager.getPageByRouter(next.getParentRouter());
            } else {
                break;
            }
        }
        // 未找到已加载的页面，从最外层的页面开始加载
        MaxPageService.load(0, fakeBundle);
        return true;
    }

    @Override
    public AppManifest.Page match(MaxPageBundle bundle) {
        AppManifest.Page page = null;
        if (bundle != null) {
            // Uses the same host-plus-path key as ElephantNavInterceptor; a top-level page or an
            // unknown router gives null, so it is not claimed.
            page = ElephantNavInterceptor.getPage(bundle.getRouter());
            if (page != null && page.isChild()) {
                return page;
            }
        }
        return null;
    }

}
