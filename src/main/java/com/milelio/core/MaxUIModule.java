/*
 * Base class for plugin modules such as those built by the module models. It stores the UI and
 * engine handlers and a MaxUIContext, all given through setters, and answers the MaxUIContext
 * getters by delegating to that context. The lifecycle methods are empty defaults that subclasses
 * override as needed.
 */
package com.milelio.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.milelio.common.display.MaxUIDisplay;
import com.milelio.core.engine.MaxHandler;
import com.whl.quickjs.wrapper.QuickJSContext;

public abstract class MaxUIModule implements MaxUIContext {
    private MaxHandler maxUIHandler;

    private MaxHandler maxEngineHandler;


    /**
     * Changes only through setDestroyed; nothing in this class sets it by itself, not even
     * onDestroy.
     */
    private boolean destroyed = false;
    public boolean useOnBeforeDestroy ;
    public boolean printLog = true;

    public boolean performanceStatisticsWhitelist ;

    /**
     * Static, so one value is shared by every module in the process.
     */
    public static boolean globalPageAnimationFlag = true;

    private MaxUIContext maxDisplayContext;

    public void setMaxUIContext(MaxUIContext maxDisplayContext) {
        this.maxDisplayContext = maxDisplayContext;
    }


    public void setUIHandler(MaxHandler maxUIHandler) {
        this.maxUIHandler = maxUIHandler;
    }

    public void setEngineHandler(MaxHandler maxEngineHandler) {
        this.maxEngineHandler = maxEngineHandler;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void setDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
    }

    public MaxHandler getUIHandler() {
        return maxUIHandler;
    }


    public MaxHandler getEngineHandler() {
        return maxEngineHandler;
    }


    public void onModuleCreate() {
        //do nothing
    }

    public void onCreate() {
        //do nothing
    }

    public void onStart() {
        //do nothing
    }

    public void onRestart() {
        //do nothing
    }

    public void onResult(int requestCode, int resultCode, Intent data) {
        //do nothing
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //do nothing
    }

    public void onResume() {
        //do nothing
    }


    public void onPause() {
        //do nothing
    }

    public void onStop() {
        //do nothing
    }

    public void onBeforeDestroy() {
        //do nothing
    }

    public void onDestroy() {
        //do nothing
    }

    public void onConfigurationChanged(Configuration configuration) {
        //do nothing
    }

    public void onBackPressed() {
        //do nothing
    }


    /**
     * These getters dereference maxDisplayContext, so they throw NullPointerException until
     * setMaxUIContext has been called with a non-null context.
     */
    public QuickJSContext getJSContext() {
        return maxDisplayContext.getJSContext();
    }

    public Context getAndroidContext() {
        return maxDisplayContext.getAndroidContext();
    }

    public MaxUIInstance getInstanceContext() {
        return maxDisplayContext.getInstanceContext();
    }

    public MaxUIDisplay getDisplay() {
        return maxDisplayContext.getDisplay();
    }

    public MaxUIContext getMaxUIContext() {
        return maxDisplayContext;
    }
}
