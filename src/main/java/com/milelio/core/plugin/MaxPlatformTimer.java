/*
 * Provides setTimeout, setInterval, their clear calls, requestIdleCallback and cancelIdleCallback
 * to scripts. Timers are TimerRunnable tasks posted to a Handler on the engine looper and kept in
 * runnableMap under their hashCode, which is also the id returned to the script. Idle callbacks
 * are IdleHandler objects added to the calling thread's message queue and kept in functionMap.
 * Clearing removes the map entry, drops pending posts and releases the JS function in a task
 * posted to the handler. onDestroy sets isRelease so the handler discards timer messages still
 * queued, then releases everything. onModuleCreate must run before any timer call because it
 * creates handler.
 */
package com.milelio.core.plugin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.common.log.MaxUILogger;
import com.milelio.core.MaxUIModule;
import com.milelio.core.monitor.MaxExceptionMonitor;
import com.milelio.core.monitor.MaxPerformance;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.QuickJSException;

import java.util.TreeMap;

public class MaxPlatformTimer extends MaxUIModule {

    /**
     * Live timers by id; a timeout removes itself when it fires, an interval stays until it is
     * cleared or the module is destroyed.
     */
    private final TreeMap<Integer, TimerRunnable> runnableMap = new TreeMap<>();
    /**
     * Pending idle callbacks by id; entries leave only through cancelIdleCallback or onDestroy.
     */
    private final TreeMap<Integer, IdleHandler> functionMap = new TreeMap<>();
    /**
     * Set by onDestroy; the handler then drops queued TimerRunnable messages.
     */
    public boolean isRelease;
    public Handler handler;

    @Override
    public void onModuleCreate() {
        super.onModuleCreate();
        // Turns off the inherited logging flag for timer calls.
        printLog = false;
        Looper looper = getInstanceContext().getEngineHandler().getLooper();
        // Once the module is released, queued timer runs are dropped, and exceptions from callbacks
        // are reported instead of being thrown on the engine thread.
        handler = new Handler(looper) {
            @Override
            public void dispatchMessage(Message msg) {
                // Only TimerRunnable messages are dropped, so the release tasks posted by release
                // and destroy still run after isRelease and free their JS functions.
                if (isRelease && msg.getCallback() instanceof TimerRunnable) {
                    MaxUILogger.e("Delayed task attempts to use the destroyed engine instance !");
                    return;
                }
                // Exceptions thrown by any message are passed to the exception monitor instead of
                // escaping dispatchMessage on the engine thread.
                try {
                    super.dispatchMessage(msg);
                } catch (Exception e) {
                    MaxExceptionMonitor.onException(e);
                }
            }
        };
    }

    /**
     * A delay of zero or less posts at once: setTimeout(f, -5) runs f on the next pass of the
     * queue, just like setTimeout(f, 0).
     */
    private Integer handlerSetTimeout(JSFunction callback, Integer delay) {
        TimerRunnable timerRunnable = new TimerRunnable(handler, callback, runnableMap, false, delay);
        int id = timerRunnable.hashCode();
        runnableMap.put(id, timerRunnable);
        if (delay <= 0) {
            handler.post(timerRunnable);
        } else {
            handler.postDelayed(timerRunnable, delay);
        }
        return id;
    }

    /**
     * The same delay is reused for every repost, so an interval of 0 runs again as soon as the
     * queue gets back to it.
     */
    private Integer handlerSetInterval(JSFunction callback, Integer delay) {
        TimerRunnable timerRunnable = new TimerRunnable(handler, callback, runnableMap, true, delay);
        int id = timerRunnable.hashCode();
        runnableMap.put(id, timerRunnable);
        if (delay <= 0) {
            handler.post(timerRunnable);
        } else {
            handler.postDelayed(timerRunnable, delay);
        }
        return id;
    }

    /**
     * Returns false for an unknown id or for a timeout that has already fired, since firing
     * removed its entry.
     */
    private Boolean handlerClear(Integer id) {
        TimerRunnable runnable = runnableMap.remove(id);
        if (runnable != null) {
            runnable.release();
            handler.removeCallbacks(runnable);
            return true;
        }
        return false;
    }

    @MaxUIMethodAnnotation
    public Integer setTimeout(@MaxUIParamsAnnotation JSFunction callback, @MaxUIParamsAnnotation Object delay) {
        if (callback != null) {
            // A delay that is not an Integer, including null, is treated as 0.
            return handlerSetTimeout(callback, delay instanceof Integer ? (Integer) delay : 0);
        }
        MaxUILogger.e("setTimeout fail args[0] callback == null");
        // A null callback gives -1 here, while setInterval returns null for the same case.
        return -1;
    }

    @MaxUIMethodAnnotation
    public Integer setInterval(@MaxUIParamsAnnotation JSFunction callback, @MaxUIParamsAnnotation Object delay) {
        if (callback != null) {
            return handlerSetInterval(callback, delay instanceof Integer ? (Integer) delay : 0);
        }
        // No log is written for a null interval callback.
        return null;
    }

    @MaxUIMethodAnnotation
    public Boolean clearTimeout(@MaxUIParamsAnnotation Object timerId) {
        // A non-Integer id returns null here, not false.
        if (timerId instanceof Integer) {
            return handlerClear((Integer) timerId);
        }
        MaxUILogger.e("clear Timeout fail args[0]:" + timerId);
        return null;
    }

    @MaxUIMethodAnnotation
    public Boolean clearInterval(@MaxUIParamsAnnotation Object intervalId) {
        if (intervalId instanceof Integer) {
            return handlerClear((Integer) intervalId);
        }
        MaxUILogger.e("clear Interval fail args[0]:" + intervalId);
        return null;
    }

    /**
     * Looper.myQueue() is the calling thread's queue, so the callback fires when that thread goes
     * idle, and cancelling or destroying has to happen on that thread for removeIdleHandler to
     * find it.
     */
    public Integer handlerRequestIdleCallback(JSFunction callback) {
        IdleHandler idleHandler = new IdleHandler(getEngineHandler(), callback);
        Looper.myQueue().addIdleHandler(idleHandler);
        int id = idleHandler.hashCode();
        functionMap.put(id, idleHandler);
        return id;
    }

    private Boolean handlerCancelIdleCallback(Object idleId) {
        // Callers pass only Integer ids, the key type the TreeMap compares against.
        MessageQueue.IdleHandler idleHandler = functionMap.remove(idleId);
        if (idleHandler != null) {
            Looper.myQueue().removeIdleHandler(idleHandler);
            ((IdleHandler) idleHandler).destroy();
            return true;
        }
        return false;
    }

    @MaxUIMethodAnnotation
    public Integer requestIdleCallback(@MaxUIParamsAnnotation JSFunction callback) {
        if (callback != null) {
            return handlerRequestIdleCallback(callback);
        }
        return -1;
    }

    @MaxUIMethodAnnotation
    public Boolean cancelIdleCallback(@MaxUIParamsAnnotation Object idleId) {
        // Unlike clearTimeout, a non-Integer id yields false rather than null.
        if (idleId instanceof Integer) {
            return handlerCancelIdleCallback(idleId);
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Set first, so any timer message still queued is discarded when it is dispatched.
        isRelease = true;
        if (!runnableMap.isEmpty()) {
            for (TimerRunnable runnable : runnableMap.values()) {
                // release posts its cleanup, which still runs after isRelease; removeCallbacks
                // then drops the timer's pending runs.
                runnable.release();
                handler.removeCallbacks(runnable);
            }
            runnableMap.clear();
        }
        if (!functionMap.isEmpty()) {
            IdleHandler idleHandler;
            for (MessageQueue.IdleHandler iHandler : functionMap.values()) {
                idleHandler = (IdleHandler) iHandler;
                // Removes from the current thread's queue, matching where
                // handlerRequestIdleCallback added it.
                Looper.myQueue().removeIdleHandler(iHandler);
                idleHandler.destroy();
            }
            functionMap.clear();
        }
    }

    /**
     * One timeout or interval. release clears its handler, function and map in a task posted to
     * the handler, after which run returns at its null checks.
     */
    public class TimerRunnable implements Runnable {
        private final long delayMillis;
        private final boolean isInterval;
        private Handler handler;
        private JSFunction jsFunction;
        private TreeMap<Integer, TimerRunnable> runnableMap;

        public TimerRunnable(Handler handler, JSFunction function, TreeMap<Integer, TimerRunnable> runnableMap, boolean isInterval, long delay) {
            this.handler = handler;
            this.jsFunction = function;
            this.runnableMap = runnableMap;
            this.delayMillis = delay;
            this.isInterval = isInterval;
        }

        /**
         * The cleanup is posted, so when release is called from inside run, the fields stay usable
         * until that run has finished.
         */
        public void release() {
            handler.post(() -> {
                if (jsFunction != null) {
                    jsFunction.release();
                    jsFunction = null;
                }
                if (runnableMap != null) {
                    runnableMap = null;
                }
                handler = null;
            });
        }

        @Override
        public void run() {
            if (isInterval) {
                // A released timer, or one whose JS function is no longer alive, stops without
                // rescheduling.
                if (runnableMap == null || handler == null || jsFunction == null || !jsFunction.isAlive()) {
                    return;
                }
                // Not in the map means the interval was cleared; it stops here even if a run was
                // already queued.
                if (!runnableMap.containsValue(this)) {
                    release();
                    // handler is still set here because release only posted its cleanup.
                    handler.removeCallbacks(this);
                    return;
                }
                try {
                    int local = MaxPerformance.beginSession("Interval:" + delayMillis, "MAX.DOM");
                    jsFunction.callVoid();
                    MaxPerformance.endSession(local);
                } catch (QuickJSException e) {
                    MaxExceptionMonitor.onException(e);
                }
                // The repost happens after the callback, so the period counts from the end of each
                // run. If the callback cleared its own interval, the cleanup posted earlier runs
                // before this repost, and the repost then returns at the null check.
                if (handler != null) {
                    handler.postDelayed(this, delayMillis);
                }
            } else {
                if (runnableMap == null || jsFunction == null || !jsFunction.isAlive()) {
                    return;
                }
                // The key removed is the same hashCode returned as the id, so clearTimeout called
                // during or after the callback returns false.
                runnableMap.remove(this.hashCode());
                try {
                    int local = MaxPerformance.beginSession("Timeout:" + delayMillis, "MAX.DOM");
                    jsFunction.callVoid();
                    MaxPerformance.endSession(local);
                } catch (QuickJSException e) {
                    MaxExceptionMonitor.onException(e);
                } finally {
                    // In finally, so the function is released whether the callback completes or
                    // throws.
                    release();
                }

            }
        }
    }

    /**
     * A one-shot idle callback; it runs at most once, after which destroy makes it inert.
     */
    public class IdleHandler implements MessageQueue.IdleHandler {
        public JSFunction target;
        private Handler handler;

        public IdleHandler(Handler handler, JSFunction function) {
            this.handler = handler;
            this.target = function;
        }

        /**
         * target is nulled at once so a later queueIdle does nothing, while the function itself is
         * released on the engine handler's thread.
         */
        public void destroy() {
            // Already destroyed after the callback ran
            if (this.handler == null) {
                return;
            }
            final JSFunction jsFunction = this.target;
            this.target = null;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    jsFunction.release();
                }
            });
            this.handler = null;
        }

        @Override
        public boolean queueIdle() {
            // After the call, destroy runs, so a later cancel or onDestroy finds handler null and
            // returns early.
            if (handler != null && target != null) {
                int local = MaxPerformance.beginSession("queueIdle", "MAX.DOM");
                target.callVoid();
                MaxPerformance.endSession(local);
                destroy();
            }
            // Returning false tells the message queue to remove this idle handler after one call.
            return false;
        }
    }

}
