/*
 * The annotated method clearKeepAlivePage ends keep-alive for one router. A task on MaxPageService
 * clears the keep-alive flag on matching pages in page managers 0 and 1. On the UI thread, the
 * router's cached page is removed from MaxPageStack; if one was cached, another task stops and
 * destroys it.
 */
package com.milelio.module;

import android.text.TextUtils;

import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.common.log.MaxUILogger;
import com.milelio.core.MaxUIInstance;
import com.milelio.core.MaxUIModule;
import com.milelio.core.page.MaxBasePage;
import com.milelio.core.page.MaxPageBundle;
import com.milelio.core.page.MaxPageManager;
import com.milelio.core.page.MaxPageService;
import com.milelio.core.page.MaxPageStack;
import com.milelio.core.page.MaxSPAWindow;
import com.milelio.core.ui.MaxElementManager;

import java.util.Iterator;
import java.util.List;

public class PageKeepAliveModule extends MaxUIModule {
    @MaxUIMethodAnnotation
    public void clearKeepAlivePage(@MaxUIParamsAnnotation String router) {
        // A null router ends the call before any task is submitted.
        if (router == null) {
            return;
        }
        MaxPageService.submit(new Runnable() {
            @Override
            public void run() {
                disableKeepAliveInManager(PageKeepAliveModule.this,router, MaxPageService.getPageManager(0));
                disableKeepAliveInManager(PageKeepAliveModule.this,router, MaxPageService.getPageManager(1));
                // Each submitted task passes itself to MaxPageService.handlerNext once its work is
                // done.
                MaxPageService.handlerNext(this);
            }
        });
        getUIHandler().post(() -> {
            // Removing the entry here means a later cache lookup for the router finds nothing,
            // even before the destroy task runs.
            MaxBasePage page = MaxPageStack.getCache().remove(router);
            if (page != null) {
                MaxPageService.submit(new Runnable() {
                    @Override
                    public void run() {
                        MaxUILogger.e("destroy keep alive page instance");
                        // Exceptions from onStop or onDestroy are printed and swallowed, so
                        // handlerNext below is still reached.
                        try {
                            page.onStop();
                            page.onDestroy();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MaxPageService.handlerNext(this);
                    }
                });
            }
        });
    }
    /**
     * A null manager or page list does nothing. Every page is passed on, because
     * disableKeepAliveForRouter also checks each page's SPA sub-pages.
     */
    public static void disableKeepAliveInManager(PageKeepAliveModule module,String router, MaxPageManager pageManager) {
        if (pageManager != null) {
            List<MaxBasePage> pages = pageManager.getPages();
            if (pages != null) {
                Iterator<MaxBasePage> iterator = pages.iterator();
                while (iterator.hasNext()) {
                    MaxBasePage page = iterator.next();
                    disableKeepAliveForRouter(router,page);
                }
            }
        }
    }
    // Also walks into the page's SPA sub-page
    public static void disableKeepAliveForRouter(String router, MaxBasePage page) {
        if (page == null) {
            return;
        }
        MaxUIInstance instance = page.getMaxUIInstance();
        if (instance == null) {
            return;
        }
        MaxPageBundle bundle = instance.getMaxPageBundle();
        if (bundle == null || bundle.getRouter() == null) {
            return;
        }
        // Routers are compared through toString. A match only clears the flag, and the walk
        // continues into the SPA sub-page either way.
        if (TextUtils.equals(bundle.getRouter().toString(), router)) {
            bundle.setKeepAlive(false);
            MaxUILogger.e("setKeepAliveFlag:false");
        }
        MaxElementManager em = instance.elementManager;
        if (em != null) {
            MaxSPAWindow spa = em.getSpa();
            if (spa != null) {
                disableKeepAliveForRouter(router, spa.getSPAPage());
            }
        }
    }
}
