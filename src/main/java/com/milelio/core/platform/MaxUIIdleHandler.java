/*
 * Provides requestIdleCallback and cancelIdleCallback to JS by registering one-shot MessageQueue
 * idle handlers on the calling thread's Looper. Each request holds its JSFunction, wraps it in an
 * IdleHandler keyed by that handler's hash code, and returns the key to JS. When the queue goes
 * idle, the function is called once and released. Cancelling or destroy() removes the handler from
 * the queue and releases its function.
 */
package com.milelio.core.platform;

import android.os.Looper;
import android.os.MessageQueue;

import com.milelio.core.MaxUIInstance;
import com.milelio.core.engine.JSCallFunctionCatch;
import com.milelio.core.monitor.MaxPerformance;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

import java.util.concurrent.ConcurrentHashMap;

public class MaxUIIdleHandler {
    /**
     * Keys are the IdleHandler hash codes handed to JS; an entry stays after its callback runs and
     * is removed only by cancelIdleCallback.
     */
    private final ConcurrentHashMap<Integer, IdleHandler> functionMap = new ConcurrentHashMap<>();
    private MaxUIInstance tinyInstance;
    public boolean destroyed;

    public MaxUIIdleHandler(MaxUIInstance instance, JSObject engineGlobal) {
        tinyInstance = instance;
        engineGlobal.setProperty("requestIdleCallback", new JSCallFunctionCatch() {
            @Override
            public Object catchCall(Object... cArgs) {
                if (destroyed) {
                    return null;
                }
                if (null == cArgs || cArgs.length < 1) {
                    return null;
                }
                Object argsFun = cArgs[0];
                // A non-function argument is ignored, and the JS call returns null instead of a
                // handle.
                if (null == argsFun || !(argsFun instanceof JSFunction)) {
                    return null;
                }
                return requestIdleCallback((JSFunction) argsFun);
            }
        });

        engineGlobal.setProperty("cancelIdleCallback", new JSCallFunctionCatch() {
            @Override
            public Object catchCall(Object... cArgs) {
                if (destroyed) {
                    return null;
                }
                if (null == cArgs || cArgs.length < 1) {
                    return null;
                }
                Object args0 = cArgs[0];
                // Only an Integer handle is acted on, and the JS call returns false in every case.
                if (null != args0 && args0 instanceof Integer) {
                    int messageId = (int) args0;
                    cancelIdleCallback(messageId);
                }
                return false;
            }
        });
    }

    public boolean cancelIdleCallback(int handle) {
        IdleHandler idleHandler = functionMap.remove(handle);
        if (idleHandler != null) {
            // Looper.myQueue() is the calling thread's queue, so cancelling only reaches handlers
            // registered on that same thread.
            Looper.myQueue().removeIdleHandler(idleHandler);
            idleHandler.destroy();
            return true;
        }
        return false;
    }

    public void destroy() {
        this.destroyed = true;
        if (!functionMap.isEmpty()) {
            for (IdleHandler idleHandler : functionMap.values()) {
                Looper.myQueue().removeIdleHandler(idleHandler);
                idleHandler.destroy();
            }
        }
    }

    public int requestIdleCallback(JSFunction jsFunction) {
        // The hold keeps the function usable after this call returns, until IdleHandler.destroy()
        // releases it.
        jsFunction.hold();
        IdleHandler idleHandler = new IdleHandler(tinyInstance, jsFunction);
        Looper.myQueue().addIdleHandler(idleHandler);
        // The hash code doubles as the JS handle that is later passed back to cancelIdleCallback.
        int key = idleHandler.hashCode();
        functionMap.put(key, idleHandler);
        return key;
    }

    public class IdleHandler implements MessageQueue.IdleHandler {
        public MaxUIInstance maxUIInstance;
        public JSFunction target;

        public void destroy() {
            if (this.target != null) {
                this.target.release();
            }
            this.target = null;
            this.maxUIInstance = null;
        }

        public IdleHandler(MaxUIInstance maxUIInstance, JSFunction target) {
            this.maxUIInstance = maxUIInstance;
            this.target = target;
        }

        @Override
        public boolean queueIdle() {
            // Both fields are null once the handler has been cancelled or has already run, so a
            // stale handler does nothing.
            if (maxUIInstance != null && target != null) {
                int token = MaxPerformance.beginSession("queueIdle", "MAX.DOM");
                maxUIInstance.catchCallJSFunction(target);
                MaxPerformance.endSession(token);
                destroy();
            }
            // Returning false tells the MessageQueue to drop the handler after this run, so each
            // request fires at most once.
            return false;
        }
    }
}
