/*
 * Creates one engine thread per available processor at class load, plus a main-looper handler,
 * hands engine handlers out round-robin, and finds a thread's handler by thread id.
 */
package com.milelio.core.engine;

import android.os.Looper;

public class MaxThreadGroup {

    private static final MaxJSThread[] threads;
    private static int next;
    private static MaxHandler mainHandler;

    static {
        threads = new MaxJSThread[Runtime.getRuntime().availableProcessors()];
        for (int i = 0; i < threads.length; i++) {
            threads[i] = new MaxJSThread();
        }
        mainHandler = new MaxHandler(Looper.getMainLooper());
    }

    public synchronized static MaxHandler attachEngineHandler() {
        // synchronized guards next; with 4 threads, successive calls return threads 0, 1, 2, 3,
        // then 0 again.
        MaxJSThread finalThread = threads[next];
        next++;
        if (next >= threads.length) {
            next = 0;
        }
        return finalThread.getHandler();
    }

    public static MaxHandler getEngineHandler(long id) {
        for (MaxJSThread thread : threads) {
            if (thread != null && thread.getId() == id) {
                return thread.getHandler();
            }
        }
        // An id that matches no engine thread gives null.
        return null;
    }

    public static MaxHandler getUIHandler() {
        return mainHandler;
    }
}
