/*
 * Keeps one eagerly created worker that acts as a screen-less display for a MaxUIInstance, whose
 * page bundle points at "dist/appWorker.mjs". The constructor either takes a preloaded instance or
 * builds a new one, and in both cases asks the factory to preload another. Display size is read
 * from the current top activity on every call. load evaluates the script at most once under the
 * lock and then posts the given task to the instance's engine handler.
 */
package com.milelio.core.worker;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.milelio.common.display.MaxUIBackInterceptor;
import com.milelio.common.display.MaxUIDisplay;
import com.milelio.common.utils.MaxAppTool;
import com.milelio.core.MaxUIInstance;
import com.milelio.core.MaxUIInstanceFactory;
import com.milelio.core.page.MaxPageBundle;

public class MaxAppWorker implements MaxUIDisplay {
    /**
     * Built during class initialisation, so the constructor, with its instance creation and
     * preload request, runs the first time the class is touched.
     */
    private static MaxAppWorker maxAppWorker = new MaxAppWorker();
    private final MaxUIInstance instance;

    /**
     * Read and set by load while it holds the object's lock; once true, later load calls skip
     * script evaluation.
     */
    public boolean isLoaded;

    private MaxAppWorker() {
        // The instance must exist before the bundle can be attached to it below.
        instance = createInstance();
        MaxPageBundle maxPageBundle = new MaxPageBundle(Uri.parse("appWorker"), null, null, null);
        maxPageBundle.setIndexPath("dist/appWorker.mjs");
        instance.setMaxPageBundle(maxPageBundle);
    }

    private MaxUIInstance createInstance() {
        MaxUIInstance instance;
        // A cached preloaded instance is reused when one exists; it was built without this
        // display, so it has to be attached here.
        if (MaxUIInstanceFactory.tinyInstancesCache.size() > 0) {
            instance = MaxUIInstanceFactory.getPreloadMaxUIInstance();
            instance.attachMaxUIDisplay(this);
        } else {
            instance = new MaxUIInstance(this);
        }
        // Runs in both branches, so the cache is refilled whether or not an entry was just taken.
        MaxUIInstanceFactory.createPreLoadMaxUIInstance();
        return instance;
    }


    public static MaxAppWorker getMaxAppWorker(){
        return maxAppWorker;
    }

    @Override
    public Context getContext() {
        return MaxAppTool.getTopActivity();
    }

    @Override
    public int getDisplayHeight() {
        return getContext().getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public int getDisplayWidth() {
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getDisplayId() {
        return 0;
    }

    @Override
    public void setRootViewFocus() {

    }

    @Override
    public void addBackInterceptor(MaxUIBackInterceptor backInterceptor) {

    }

    @Override
    public void removeBackInterceptor(MaxUIBackInterceptor backInterceptor) {

    }

    @Override
    public void addToDialogContainer(View child, String spmB) {

    }

    @Override
    public void removeFromDialogContainer(View child, String spmB) {

    }

    @Override
    public boolean hasDialogContainer(String spmB) {
        return false;
    }

    /**
     * Because the method is synchronized, concurrent first calls evaluate the script once. The
     * runnable is posted on every call, including calls that did not evaluate anything.
     */
    public synchronized void load(Runnable runnable) {
        if (!isLoaded) {
            instance.getInstanceContext().evalMjs();
        }
        isLoaded = true;
        instance.getInstanceContext().getEngineHandler().post(runnable);
    }

    public MaxUIInstance getInstance() {
        return instance;
    }
}
