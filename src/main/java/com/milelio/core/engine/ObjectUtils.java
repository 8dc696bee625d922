/*
 * Converts between Java collections and QuickJS values. parseMapToJSObject and parseListToJSArray
 * call each other to copy nested maps and lists into new JS objects and arrays. Each nested handle
 * is released once it is attached to its parent, and the caller owns the top-level handle. In the
 * other direction, toFunctionMap keeps only a JS object's functions, wrapped with the owning
 * instance, and toMap copies the whole object into a Java map.
 */
package com.milelio.core.engine;

import com.milelio.core.MaxUIInstance;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;
import com.whl.quickjs.wrapper.QuickJSContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ObjectUtils {

    /**
     * Builds a new JSArray that the caller must release. Entries of unsupported types, including
     * null, are skipped but still take up their index, leaving holes in the array.
     */
    public static JSObject parseListToJSArray(QuickJSContext ctx, List list) {
        // A null list gives null rather than an empty array. Nested lists never reach this check
        // as null, because instanceof is false for null.
        if (list == null) return null;
        int index = 0;
        JSArray newArray = ctx.createNewJSArray();
        for (Object object : list) {
            if (object instanceof Map) {
                Map<Object, Object> map = (Map<Object, Object>) object;
                JSObject jsObject = parseMapToJSObject(ctx, map);
                // Nested maps recurse, so arbitrarily deep structures are copied in one call.
                newArray.set(jsObject, index);
                // Setting the element keeps the child in JS, so the Java handle is released here.
                jsObject.release();
            } else if (object instanceof List) {
                JSObject jsObject = parseListToJSArray(ctx, (List) object);
                newArray.set(jsObject, index);
                jsObject.release();
            } else if (object instanceof Double) {
                newArray.set(object, index);
            } else if (object instanceof String) {
                newArray.set(object, index);
            } else if (object instanceof Integer) {
                newArray.set(object, index);
            } else if (object instanceof Long) {
                newArray.set(object, index);
            } else if (object instanceof Boolean) {
                newArray.set(object, index);
            }
            // Advanced for every element, so JS indices match Java indices. For example, [1, null,
            // "a"] puts "a" at index 2 and leaves index 1 unset.
            index++;
        }
        return newArray;
    }

    /**
     * Builds a new JSObject that the caller must release. Keys must be Strings, otherwise the cast
     * fails. Null values and unsupported types are skipped.
     */
    public static JSObject parseMapToJSObject(QuickJSContext ctx, Map sourceMap) {
        if (sourceMap == null) return null;
        // The local variable shadows the JSObject type name inside this method; every later
        // JSObject.setProperty call goes to this new object.
        JSObject JSObject = ctx.createNewJSObject();
        Set<Object> objects = sourceMap.keySet();
        for (Object object : objects) {
            // A non-String key throws ClassCastException part way through, after the new object
            // has already been created.
            String key = (String) object;
            Object o = sourceMap.get(key);
            if (o instanceof Map) {
                Map<Object, Object> map = (Map<Object, Object>) o;
                JSObject jsObject = parseMapToJSObject(ctx, map);
                JSObject.setProperty(key, jsObject);
                jsObject.release();
            } else if (o instanceof List) {
                JSObject jsObject = parseListToJSArray(ctx, (List) o);
                JSObject.setProperty(key, jsObject);
                jsObject.release();
            } else if (o instanceof Double) {
                // Each unboxing cast matches its instanceof branch, so it cannot fail. Types not
                // listed, such as Float or Short, fall through and leave the key unset.
                JSObject.setProperty(key, (double) o);
            } else if (o instanceof String) {
                JSObject.setProperty(key, (String) o);
            } else if (o instanceof Integer) {
                JSObject.setProperty(key, (int) o);
            } else if (o instanceof Long) {
                JSObject.setProperty(key, (long) o);
            } else if (o instanceof Boolean) {
                JSObject.setProperty(key, (boolean) o);
            }
        }
        return JSObject;
    }

    /**
     * Keeps only function-valued properties, each wrapped as a MaxFunction. A null object gives an
     * empty map.
     */
    public static Map<String, Object> toFunctionMap(JSObject object, MaxUIInstance instance) {
        Map<String, Object> maxFunctionMap;
        if (object != null) {
            // getNames returns a separate array handle, which is released after the loop.
            JSArray jsArray = object.getNames();
            int length = jsArray.length();
            maxFunctionMap = new HashMap<>(length);
            for (int i = 0; i < length; i++) {
                String name = (String) jsArray.get(i);
                Object property = object.getProperty(name);
                if (property instanceof JSFunction) {
                    // Each function is wrapped together with the instance. Non-function properties
                    // are not copied.
                    maxFunctionMap.put(name, new MaxFunction((JSFunction) property, instance));
                }
            }
            jsArray.release();
        } else {
            // Always gives a mutable map, so callers can add entries without a null check.
            maxFunctionMap = new HashMap<>(0);
        }
        return maxFunctionMap;
    }

    public static Map<String, Object> toMap(JSObject object) {
        if (object != null) {
            return object.toMap();
        }
        // A null object gives a new empty HashMap instead of null.
        return new HashMap<>();
    }
}
