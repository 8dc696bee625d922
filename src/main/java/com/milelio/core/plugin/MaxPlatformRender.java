/*
 * Bridges rendering calls from script to the engine instance's element manager and forwards host
 * lifecycle events to it. create, lazyLoadElement, batch, setProp and setStyle delegate straight
 * to the manager. Each lifecycle callback checks the manager, then its SPA window, then that
 * window's current page, before forwarding. onPause and onResume reach the manager and the SPA
 * page, while activity results, permission results and configuration changes go only to the page.
 * The instance context is cached in onModuleCreate, so every method assumes that has already run.
 */
package com.milelio.core.plugin;

import android.content.Intent;
import android.content.res.Configuration;

import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.core.MaxUIInstance;
import com.milelio.core.MaxUIModule;
import com.milelio.core.page.MaxBasePage;
import com.milelio.core.page.MaxSPAWindow;
import com.milelio.core.ui.MaxElementManager;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSObject;

public class MaxPlatformRender extends MaxUIModule {


    /**
     * Cached in onModuleCreate; every method below reads elementManager through it.
     */
    private MaxUIInstance instanceContext;

    /**
     * Turns off the inherited logging flag and sets useOnBeforeDestroy, the flag set alongside the
     * onBeforeDestroy override below.
     */
    public MaxPlatformRender() {
        printLog = false;
        useOnBeforeDestroy = true;
    }

    @Override
    public void onModuleCreate() {
        super.onModuleCreate();
        this.instanceContext = getInstanceContext();
    }

    @MaxUIMethodAnnotation
    public void create(@MaxUIParamsAnnotation JSObject element) {
        instanceContext.elementManager.handlerCreate(element);
    }

    @MaxUIMethodAnnotation
    public void lazyLoadElement(@MaxUIParamsAnnotation String domId, @MaxUIParamsAnnotation String viewId, @MaxUIParamsAnnotation JSArray parent) {
        instanceContext.elementManager.handlerLazyLoadElement(domId, viewId, parent);
    }

    @MaxUIMethodAnnotation
    public void batch(@MaxUIParamsAnnotation JSArray mutations) {
        // A null mutation list is ignored rather than passed on.
        if (mutations != null) {
            instanceContext.elementManager.batch(mutations);
        }
    }

    @MaxUIMethodAnnotation
    public Boolean setProp(@MaxUIParamsAnnotation String id, @MaxUIParamsAnnotation String name, @MaxUIParamsAnnotation Object value) {
       // Returns the manager's result unchanged, including null.
       return instanceContext.elementManager.handlerProp(id, name, value);
    }

    @MaxUIMethodAnnotation
    public void setStyle(@MaxUIParamsAnnotation String id, @MaxUIParamsAnnotation String name, @MaxUIParamsAnnotation Object value) {
        instanceContext.elementManager.handlerSetStyle(id, name, value);
    }

    @Override
    public void onPause() {
        // The manager is paused before the SPA page; a missing SPA window or page just skips that
        // part.
        if(instanceContext.elementManager != null){
            instanceContext.elementManager.onPause();
            MaxSPAWindow spa = instanceContext.elementManager.getSpa();
            if(spa != null){
                MaxBasePage spaPage = spa.getSPAPage();
                if(spaPage != null){
                    spaPage.onPause();
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Resume follows the same order as pause: the manager first, then the SPA page.
        if(instanceContext.elementManager != null){
            instanceContext.elementManager.onResume();
            MaxSPAWindow spa = instanceContext.elementManager.getSpa();
            if(spa != null){
                MaxBasePage spaPage = spa.getSPAPage();
                if(spaPage != null){
                    spaPage.onResume();
                }
            }
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // The activity result goes only to the SPA page; the element manager itself is not
        // notified.
        if(instanceContext.elementManager != null){
            MaxSPAWindow spa = instanceContext.elementManager.getSpa();
            if(spa != null){
                MaxBasePage spaPage = spa.getSPAPage();
                if(spaPage != null){
                    spaPage.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // As with activity results, only the current SPA page receives the permission outcome.
        if(instanceContext.elementManager != null){
            MaxSPAWindow spa = instanceContext.elementManager.getSpa();
            if(spa != null){
                MaxBasePage spaPage = spa.getSPAPage();
                if(spaPage != null){
                    spaPage.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the SPA page is told of the new configuration; with no SPA page the change is
        // dropped here.
        if(instanceContext.elementManager != null){
            MaxSPAWindow spa = instanceContext.elementManager.getSpa();
            if(spa != null){
                MaxBasePage spaPage = spa.getSPAPage();
                if(spaPage != null){
                    spaPage.onConfigurationChanged(newConfig);
                }
            }
        }

    }

    /**
     * The element manager is torn down here and not in onDestroy; a null manager leaves nothing to
     * do.
     */
    @Override
    public void onBeforeDestroy() {
        if(instanceContext.elementManager != null){
            instanceContext.elementManager.onDestroy();
        }
    }
}
