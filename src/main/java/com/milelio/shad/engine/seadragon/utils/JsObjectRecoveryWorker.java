/*
 * Tracks QuickJS values created on the current thread so they can be released together later. The
 * *AndAutoRecovery factories create a value through the given QuickJSContext, register it with
 * collect and return it, and clear releases every registered value and then drops the thread's
 * list. Because the list lives in a ThreadLocal, clear only sees values collected on the same
 * thread, so it must run on that thread once the values are no longer used. The release* methods
 * free one value at once, outside that list, and log any failure instead of throwing.
 */
package com.milelio.shad.engine.seadragon.utils;

import android.util.Log;

import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;
import com.whl.quickjs.wrapper.QuickJSContext;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class JsObjectRecoveryWorker {
    /**
     * Per-thread list of pending values; null until the first collect on a thread, and null again
     * after clear.
     */
    private static ThreadLocal<List<Object>> jsObjects = new ThreadLocal<>();

    public static Object parseAndAutoRecovery(QuickJSContext jsContext, String script) {
        // parse may return a non-JS value; collect keeps anything non-null, but clear later
        // releases only JSObject, JSArray and JSFunction values.
        Object jsObj = jsContext.parse(script);
        collect(jsObj);
        return jsObj;
    }

    public static JSObject parseJsonAndAutoRecovery(QuickJSContext jsContext, String json) {
        JSObject jsObj = jsContext.parseJSON(json);
        collect(jsObj);
        return jsObj;
    }

    public static JSObject createNewJsObjectAndAutoRecovery(QuickJSContext jsContext) {
        JSObject jsObj = jsContext.createNewJSObject();
        collect(jsObj);
        return jsObj;
    }

    public static JSArray createNewJsArrayAndAutoRecovery(QuickJSContext jsContext) {
        JSArray jsArray = jsContext.createNewJSArray();
        collect(jsArray);
        return jsArray;
    }

    public static void collect(Object jsObject) {
        // Null is ignored so callers can pass a missing result straight through.
        if (jsObject == null) {
            return;
        }
        List<Object> objects = jsObjects.get();
        // The list is created the first time this thread collects; duplicates are not filtered, so
        // a value collected twice is released twice.
        if (objects == null) {
            objects = new ArrayList<>();
        }
        objects.add(jsObject);
        jsObjects.set(objects);
    }

    public static void clear() {
        List<Object> objects = jsObjects.get();
        if (objects != null && !objects.isEmpty()) {
            // Each release has its own try, so one failure is logged and the remaining values are
            // still released.
            for (Object object : objects) {
                try {
                    if (object instanceof JSObject) {
                        ((JSObject)object).release();
                    } else if (object instanceof JSArray) {
                        ((JSArray)object).release();
                    } else if (object instanceof JSFunction) {
                        ((JSFunction)object).release();
                    }
                } catch (Exception e) {
                    Log.w(JsObjectRecoveryWorker.class.getName(), MessageFormat.format("js object release error: {0}",
                        e.getMessage()));
                }
            }
        }
        // Runs even when the list is empty or null, so the thread's slot is removed and a later
        // collect starts a new list.
        jsObjects.remove();
    }

    /**
     * Releases immediately without removing obj from the collected list, so a value that was also
     * collected is released again by clear; objects of other types are ignored.
     */
    public static void releaseObject(Object obj) {
        if (obj == null) {
            return;
        }
        try {
            if (obj instanceof JSObject) {
                ((JSObject)obj).release();
            } else if (obj instanceof JSArray) {
                ((JSArray)obj).release();
            } else if (obj instanceof JSFunction) {
                ((JSFunction)obj).release();
            }
        } catch (Exception e) {
            Log.w(JsObjectRecoveryWorker.class.getName(), MessageFormat.format("js object release error: {0}", e.getMessage()));
        }
        return;
    }

    public static void releaseJSObject(JSObject object) {
        // A null argument throws NullPointerException here, which the catch logs like any other
        // release failure.
        try {
            object.release();
        } catch (Exception e) {
            Log.w(JsObjectRecoveryWorker.class.getName(), MessageFormat.format("js object release error: {0}",
                    e.getMessage()));
        }
    }

    public static void releaseJSArray(JSArray object) {
        try {
            object.release();
        } catch (Exception e) {
            Log.w(JsObjectRecoveryWorker.class.getName(), MessageFormat.format("js array release error: {0}",
                    e.getMessage()));
        }
    }

    public static void releaseJSFunction(JSFunction object) {
        try {
            object.release();
        } catch (Exception e) {
            Log.w(JsObjectRecoveryWorker.class.getName(), MessageFormat.format("js function release error: {0}",
                    e.getMessage()));
        }
    }


}
