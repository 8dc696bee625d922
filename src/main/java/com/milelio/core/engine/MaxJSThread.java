/*
 * Owns one background HandlerThread and its handler, giving a JS engine a dedicated message loop
 * whose failing tasks are reported instead of ending the loop.
 */
package com.milelio.core.engine;

import android.os.HandlerThread;
import android.os.Message;

import com.milelio.common.utils.IdUtils;
import com.milelio.core.monitor.MaxExceptionMonitor;

public class MaxJSThread {

    private final HandlerThread handlerThread;
    private final MaxHandler handler;

    public MaxJSThread() {
        handlerThread = new HandlerThread("MAX-ENGINE-THREAD-" + IdUtils.createId());
        // Must start before getLooper below, which waits until the thread's looper exists.
        handlerThread.start();
        handlerThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                MaxExceptionMonitor.onException(e);
            }
        });
        handler = new MaxHandler(handlerThread.getLooper()){
            @Override
            public void dispatchMessage(Message msg) {
                try {
                    super.dispatchMessage(msg);
                } catch (Exception exception){
                    MaxExceptionMonitor.onException(exception);
                }
            }
        };
    }

    public MaxHandler getHandler() {
        return handler;
    }

    public long getId(){
        return  handlerThread.getId();
    }
}
