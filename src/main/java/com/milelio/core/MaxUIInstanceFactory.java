/*
 * Keeps a pool of preloaded MaxUIInstance objects, so an engine can be started before a real
 * display exists. createPreLoadMaxUIInstance builds an instance, attaches a stub display backed by
 * the application context and its screen metrics, and queues the instance. getPreloadMaxUIInstance
 * removes and returns one queued instance, or null when the pool is empty.
 */
package com.milelio.core;

import android.content.Context;
import android.view.View;

import com.blankj.utilcode.util.Utils;
import com.milelio.common.display.MaxUIBackInterceptor;
import com.milelio.common.display.MaxUIDisplay;

import java.util.concurrent.ConcurrentLinkedQueue;

public class MaxUIInstanceFactory {

    public static final ConcurrentLinkedQueue<MaxUIInstance> tinyInstancesCache = new ConcurrentLinkedQueue<>();

    /**
     * Stub display with display id 0: back-interceptor, dialog-container and focus calls do
     * nothing, and hasDialogContainer always reports false.
     */
    private static MaxUIDisplay mockUIDisplay = new MaxUIDisplay() {
        @Override
        public void addBackInterceptor(MaxUIBackInterceptor interceptor) {

        }

        @Override
        public void removeBackInterceptor(MaxUIBackInterceptor interceptor) {

        }

        @Override
        public Context getContext() {
            return Utils.getApp().getApplicationContext();
        }

        @Override
        public int getDisplayWidth() {
            return Utils.getApp().getResources().getDisplayMetrics().widthPixels;
        }

        @Override
        public int getDisplayHeight() {
            return Utils.getApp().getResources().getDisplayMetrics().heightPixels;
        }

        @Override
        public int getDisplayId() {
            return 0;
        }

        @Override
        public void addToDialogContainer(View view, String stickTo) {
            //do nothing
        }

        @Override
        public void removeFromDialogContainer(View view, String stickTo) {
            //do nothing
        }

        @Override
        public boolean hasDialogContainer(String stickTo) {
            return false;
        }

        @Override
        public void setRootViewFocus() {

        }
    };

    public static void createPreLoadMaxUIInstance() {
        MaxUIInstance maxUIInstance = new MaxUIInstance();
        maxUIInstance.attachMaxUIDisplay(mockUIDisplay);
        tinyInstancesCache.add(maxUIInstance);
    }


    public static MaxUIInstance getPreloadMaxUIInstance() {
        // poll removes the head, so each preloaded instance is handed out once; if another thread
        // empties the queue after the size check, poll itself returns null.
        if (tinyInstancesCache.size() > 0) {
            return tinyInstancesCache.poll();
        }
        return null;
    }
}
