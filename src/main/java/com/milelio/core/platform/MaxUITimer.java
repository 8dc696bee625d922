/*
 * Backs the JS setTimeout, clearTimeout, setInterval and clearInterval functions with
 * TimerRunnables posted to a Handler on the engine's Looper. Each timer is stored in runnableMap
 * under its own hash code, which is also the handle returned to JS. A timeout removes itself from
 * the map before calling, while an interval reposts itself until it is no longer in the map.
 * Releasing a timer is itself posted to the handler, so the JS function is released and fields are
 * nulled on the engine thread after queued work. destroy() marks the timer released, releases and
 * unschedules every stored runnable, and makes the JS entry points return null.
 */
package com.milelio.core.platform;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.milelio.common.log.MaxUILogger;
import com.milelio.core.MaxUIInstance;
import com.milelio.core.engine.JSCallFunctionCatch;
import com.milelio.core.monitor.MaxExceptionMonitor;
import com.milelio.core.monitor.MaxPerformance;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;
import com.whl.quickjs.wrapper.QuickJSException;

import java.util.concurrent.ConcurrentHashMap;

public class MaxUITimer {
    /**
     * Shared with each TimerRunnable, which removes itself on a timeout run and checks its
     * membership on each interval run.
     */
    private final ConcurrentHashMap<Integer, TimerRunnable> runnableMap = new ConcurrentHashMap<>();

    private final Handler handler;
    /**
     * Once true, the JS entry points refuse new timers and the handler drops queued
     * TimerRunnables.
     */
    public boolean isRelease;

    public MaxUITimer(MaxUIInstance instance, JSObject engineGlobal) {
        Looper looper = instance.getEngineHandler().getLooper();
        // Timer runs that arrive after destroy() are dropped, so late timers never touch a released
        // engine; posted releases still run.
        handler = new Handler(looper) {
            @Override
            public void dispatchMessage(Message msg) {
                if (isRelease && msg.getCallback() instanceof TimerRunnable) {
                    MaxUILogger.e("Delayed task attempts to use the destroyed engine instance !");
                    return;
                }
                try {
                    super.dispatchMessage(msg);
                } catch (Exception e) {
                    // 回调抛出的异常交给异常监控处理，避免中断消息循环
                    MaxExceptionMonitor.onException(e);
                }
            }
        };

        engineGlobal.setProperty("setTimeout", new JSCallFunctionCatch() {
            @Override
            public Object catchCall(Object... args) {
                if (isRelease) {
                    // JS objects passed to a timer call after destroy are released here, since no
                    // runnable is created to own them.
                    clear(args);
                    MaxUILogger.e("destroy call setTimeout!");
                    return null;
                }

                if (null == args || args.length < 1) {
                    // A missing or non-function callback returns -1 here, whereas setInterval
                    // returns null for the same input.
                    return -1;
                }
                Object args0 = args[0];
                if (null == args0 || !(args0 instanceof JSFunction)) {
                    return -1;
                }
                int delayMillis = 0;
                // The delay is read only when there are exactly two arguments: setTimeout(fn, 100)
                // waits 100 ms, but setTimeout(fn, 100, x) runs with delay 0, and a non-Integer
                // delay also falls back to 0.
                if (args.length == 2) {
                    Object args1 = args[1];
                    if (args1 != null && args1 instanceof Integer) {
                        delayMillis = (int) args1;
                    }
                }

                return setTimeout((JSFunction) args0, delayMillis);
            }
        });

        engineGlobal.setProperty("clearTimeout", new JSCallFunctionCatch() {
            @Override
            public Object catchCall(Object... args) {
                if (isRelease) {
                    MaxUILogger.e("destroy call clearTimeout!");
                    return null;
                }
                if (null == args || args.length < 1) {
                    return -1;
                }
                Object args0 = args[0];
                // The handle must arrive as an Integer; anything else is logged and returns false.
                if (null != args0 && args0 instanceof Integer) {
                    return clearTimeout((int) args0);
                }
                MaxUILogger.e("clear Timeout fail args[0]:0");
                return false;
            }
        });

        engineGlobal.setProperty("setInterval", new JSCallFunctionCatch() {
            @Override
            public Object catchCall(Object... args) {
                if (isRelease) {
                    clear(args);
                    MaxUILogger.e("destroy call setInterval!");
                    return null;
                }

                if (null == args || args.length < 1) {
                    return null;
                }
                Object args0 = args[0];
                if (null == args0 || !(args0 instanceof JSFunction)) {
                    return null;
                }

                int delayMillis = 0;
                if (args.length == 2) {
                    Object args1 = args[1];
                    if (args1 != null && args1 instanceof Integer) {
                        delayMillis = (int) args1;
                    }
                }

                return setInterval((JSFunction) args0, delayMillis);
            }
        });

        engineGlobal.setProperty("clearInterval", new JSCallFunctionCatch() {
            @Override
            public Object catchCall(Object... args) {
                if (isRelease) {
                    MaxUILogger.e("destroy call clearInterval!");
                    return null;
                }
                // A non-Integer argument logs both failure messages before returning false.
                if (null != args && args.length >= 1) {
                    Object args0 = args[0];
                    if (null != args0 && args0 instanceof Integer) {
                        return clearInterval((int) args0);
                    }
                    MaxUILogger.e("clear interval  fail args[0] = null");
                }
                MaxUILogger.e("clear interval  fail args = null");
                return false;
            }
        });
    }

    /**
     * Releases every JSObject argument, including the callback itself, when a timer call arrives
     * after destroy.
     */
    private void clear(Object[] args) {
        if (args != null) {
            for (Object obj : args) {
                if (obj instanceof JSObject) {
                    ((JSObject) obj).release();
                }
            }
        }
    }

    /**
     * Timeouts and intervals share runnableMap, so this method and clearTimeout accept a handle of
     * either kind.
     */
    public boolean clearInterval(int handle) {
        TimerRunnable timerRunnable = runnableMap.remove(handle);
        if (timerRunnable != null) {
            // release() only posts the cleanup, so the runnable's fields stay set until that post
            // runs, and removeCallbacks then unschedules the pending run.
            timerRunnable.release();
            handler.removeCallbacks(timerRunnable);
            return true;
        }

        return false;
    }


    public boolean clearTimeout(int handle) {

        TimerRunnable timerRunnable = runnableMap.remove(handle);
        if (timerRunnable != null) {
            timerRunnable.release();
            handler.removeCallbacks(timerRunnable);
            return true;
        }

        return false;
    }

    public void destroy() {
        this.isRelease = true;
        if (!runnableMap.isEmpty()) {
            // The flag is set first, so any TimerRunnable that still reaches dispatchMessage is
            // dropped.
            for (TimerRunnable runnable : runnableMap.values()) {
                runnable.release();
                handler.removeCallbacks(runnable);
            }
        }
    }

    public int setInterval(JSFunction jsFunction, int delayMillis) {
        TimerRunnable runnable = new TimerRunnable(handler, jsFunction, runnableMap, true, delayMillis);
        // The runnable's identity hash code becomes the handle that JS later passes to a clear
        // call, since TimerRunnable does not override hashCode.
        int key = runnable.hashCode();
        runnableMap.put(key, runnable);

        // A zero or negative delay posts the run for a later loop turn rather than calling the
        // function synchronously.
        if (delayMillis <= 0) {
            handler.post(runnable);
        } else {
            handler.postDelayed(runnable, delayMillis);
        }

        return key;
    }

    public int setTimeout(JSFunction jsFunction, int delayMillis) {
        TimerRunnable runnable = new TimerRunnable(handler, jsFunction, runnableMap, false, delayMillis);
        int key = runnable.hashCode();
        runnableMap.put(key, runnable);

        if (delayMillis <= 0) {
            handler.post(runnable);
        } else {
            handler.postDelayed(runnable, delayMillis);
        }

        return key;
    }

    public static class TimerRunnable implements Runnable {
        /**
         * Nulled by the posted release lambda; a null handler marks a released interval.
         */
        private Handler handler;
        private JSFunction jsFunction;

        private ConcurrentHashMap<Integer, TimerRunnable> runnableMap;
        private final boolean isInterval;
        private final long delayMillis;

        public TimerRunnable(Handler handler, JSFunction jsFunction, ConcurrentHashMap<Integer, TimerRunnable> runnableMap,
                             boolean isInterval, long delayMillis) {
            this.handler = handler;
            this.jsFunction = jsFunction;
            this.runnableMap = runnableMap;
            this.isInterval = isInterval;
            this.delayMillis = delayMillis;
        }

        /**
         * Posting the cleanup defers the nulling to the handler thread, so a caller can still use
         * handler right after calling release().
         */
        public void release() {
            handler.post(() -> {
                if (jsFunction != null) {
                    jsFunction.release();
                    jsFunction = null;
                }
                this.runnableMap = null;
                this.handler = null;
            });
        }

        @Override
        public void run() {
            if (!isInterval) {
                // A null map means release() has already run, so the timer was cleared or has
                // already fired.
                if (runnableMap == null) {
                    return;
                }
                if (jsFunction == null) {
                    return;
                }
                if (jsFunction.isAlive()) {
                    // The entry is removed before the call, so a clearTimeout with this handle
                    // from inside the callback finds nothing and returns false, and the handle is
                    // gone even if the call throws.
                    runnableMap.remove(hashCode());
                    try {
                        int token = MaxPerformance.beginSession("Timeout:" + delayMillis, "MAX.DOM");
                        jsFunction.callVoid();
                        MaxPerformance.endSession(token);
                    } catch (QuickJSException e) {
                        MaxExceptionMonitor.onException(e);
                    } finally {
                        // This runs after a normal return or a QuickJSException; any other
                        // exception also passes through here and then reaches the handler's
                        // dispatchMessage catch.
                        release();
                    }
                }
            } else {
                if (runnableMap == null || handler == null) {
                    return;
                }
                if (jsFunction == null) {
                    return;
                }
                if (jsFunction.isAlive()) {
                    // ConcurrentHashMap.contains checks values, so this asks whether the interval
                    // is still registered; a run queued before clearInterval stops here.
                    if (!runnableMap.contains(this)) {
                        release();
                        handler.removeCallbacks(this);
                        return;
                    }
                    try {
                        int token = MaxPerformance.beginSession("Interval:" + delayMillis, "MAX.DOM");
                        jsFunction.callVoid();
                        MaxPerformance.endSession(token);
                    } catch (QuickJSException e) {
                        MaxExceptionMonitor.onException(e);
                    }
                    if (handler != null) {
                        // Reposting after the call measures each interval from the end of the
                        // previous run: with a 100 ms delay and a 30 ms callback, runs start about
                        // 130 ms apart.
                        handler.postDelayed(this, delayMillis);
                    }
                }
            }
        }
    }

}
