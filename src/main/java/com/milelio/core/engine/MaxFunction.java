/*
 * Wraps a JS function held by a UI instance so Java code can call it from any thread: call
 * snapshots collection arguments and posts to the instance's engine thread, where Java lists and
 * maps become JS values, the function runs, a Result callback gets the outcome, and every JS
 * object created here is released. release is posted to the same thread, so it runs after calls
 * already queued.
 */
package com.milelio.core.engine;

import com.milelio.common.log.MaxUILogger;
import com.milelio.core.MaxUIInstance;
import com.milelio.core.monitor.MaxExceptionMonitor;
import com.milelio.core.monitor.MaxPerformance;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;
import com.whl.quickjs.wrapper.QuickJSContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaxFunction {

    private MaxUIInstance instance;
    private JSFunction jsFunction;
    public String id;
    private String name;

    public MaxFunction(JSFunction jsFunction, MaxUIInstance instance) {
        this.jsFunction = jsFunction;
        this.instance = instance;
    }

    /**
     * Runs on the engine thread. Converted argument objects are released right after the call,
     * before onResult; a JSObject return value is released after onResult, so a Result must not
     * keep it. onComplete runs last. If the call throws, neither callback runs and the exception
     * goes to MaxExceptionMonitor.
     */
    private void extracted(Result result, QuickJSContext ctx, Object[] args) {
        if (jsFunction == null && instance.isReleased()) {
            MaxUILogger.e("MAX.DOM", "call max function fail!");
            return;
        }
        MaxUILogger.e("MAX.DOM", "call:" + id + " name:" + name);
        if (args == null || args.length <= 0) {
            //1、没有参数，或者空参数
            none(result);
        } else if (args.length > 1) {
            // list holds only the JS objects parseObject created, so only those are released;
            // JSObject or JSArray arguments passed in by the caller are left to their owner.
            ArrayList<JSObject> list = new ArrayList<>();
            Object[] objects = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                objects[i] = parseObject(ctx, list, arg);
            }
            try {
                Object res = jsFunction.call(objects);
                for (JSObject object : list) {
                    object.release();
                }
                if (result != null) {
                    result.onResult(res);
                }
                //如果返回值是jsobject 则释放
                if (res instanceof JSObject) {
                    JSObject jsObject = (JSObject) res;
                    jsObject.release();
                }
                list.clear();
                if (result != null) {
                    result.onComplete();
                }
            } catch (Exception exception) {
                MaxExceptionMonitor.onException(exception);
            }
        } else {
            if (args.length == 1) {
                ArrayList<JSObject> list = new ArrayList<>();
                Object arg = args[0];
                Object object = parseObject(ctx, list, arg);
                try {
                    Object res = jsFunction.call(object);
                    for (JSObject item : list) {
                        item.release();
                    }
                    if (result != null) {
                        result.onResult(res);
                    }
                    //如果返回值是jsobject 则释放
                    if (res instanceof JSObject) {
                        JSObject jsObject = (JSObject) res;
                        jsObject.release();
                    }
                    list.clear();
                    if (result != null) {
                        result.onComplete();
                    }
                } catch (Exception exception) {
                    MaxExceptionMonitor.onException(exception);
                }
            } else {
                none(result);
            }
        }
    }

    /**
     * Same callback and release order as extracted, with no arguments to convert.
     */
    private void none(Result result) {
        try {
            Object res = jsFunction.call();
            if (result != null) {
                result.onResult(res);
            }
            //如果返回值是jsobject 则释放
            if (res instanceof JSObject) {
                JSObject jsObject = (JSObject) res;
                jsObject.release();
            }
            if (result != null) {
                result.onComplete();
            }
        } catch (Exception exception) {
            MaxExceptionMonitor.onException(exception);
        }
    }

    /**
     * String, Integer, Double, Boolean, Long, JSArray and JSObject pass through unchanged; List
     * and Map become new JS values recorded in list for later release; any other type, including
     * null, reaches JS as null.
     */
    private Object parseObject(QuickJSContext ctx, ArrayList<JSObject> list, Object arg) {
        if (arg instanceof String) {
            return arg;
        }
        if (arg instanceof Integer) {
            return arg;
        }
        if (arg instanceof Double) {
            return arg;
        }
        if (arg instanceof Boolean) {
            return arg;
        }
        if (arg instanceof JSArray) {
            return arg;
        }
        if (arg instanceof JSObject) {
            return arg;
        }
        if (arg instanceof Long) {
            return arg;
        }
        if (arg instanceof List) {
            JSObject jsObject = ObjectUtils.parseListToJSArray(ctx, (List) arg);
            list.add(jsObject);
            return jsObject;
        }
        if (arg instanceof Map) {
            JSObject jsObject = ObjectUtils.parseMapToJSObject(ctx, (Map) arg);
            list.add(jsObject);
            return jsObject;
        }
        return null;
    }

    public void call(Result result, Object... args) {
        // Top-level List and Map arguments are replaced in the caller's array by shallow copies,
        // so changes the caller makes after this returns do not reach the deferred call; nested
        // collections are still shared.
        if (args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                Object o = args[i];
                if (o instanceof List) {
                    ArrayList list = new ArrayList();
                    list.addAll((Collection) o);
                    args[i] = list;
                } else if (o instanceof Map) {
                    Map map = new HashMap(((Map) o).size());
                    map.putAll((Map) args[i]);
                    args[i] = map;
                }
            }
        }
        instance.getEngineHandler().post(() -> {
            // Checked on the engine thread when the task runs, so a call posted before release or
            // instance teardown is dropped without notice; each run is timed as a performance
            // session.
            if (jsFunction != null && !instance.isReleased()) {
                int sessionId = MaxPerformance.beginSession("call func:" + id + "-" + name, "event");
                QuickJSContext ctx = jsFunction.getContext();
                extracted(result, ctx, args);
                MaxPerformance.endSession(sessionId);
            }
        });
    }

    public String getId() {
        return id;
    }

    public void release() {
        // Posted rather than done inline so the JS function is released on its own thread after
        // calls already queued; setting it to null turns later calls into no-ops.
        instance.getEngineHandler().post(() -> {
            if (jsFunction != null) {
                jsFunction.release();
                jsFunction = null;
            }
        });
    }


    /**
     * Callback pair for call: onResult gets the raw return value, and onComplete follows once
     * cleanup is done.
     */
    public interface Result {
        void onResult(Object object);

        void onComplete();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
