// Stand-in for the QuickJS wrapper's object handle, handing the work to a GraalJS Value.
package com.whl.quickjs.wrapper;

import org.graalvm.polyglot.Value;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A Java handle on a JS object. Each handle starts with one reference; hold() adds one, release()
 * drops one, and a handle with none left (or whose context is destroyed) is no longer alive.
 */
public class JSObject {

    final QuickJSContext context;
    final Value value;
    private int refCount = 1;
    private long pointer;

    JSObject(QuickJSContext context, Value value) {
        this.context = context;
        this.value = value;
    }

    /** The wrapped value; a released handle may not be used. */
    Value value() {
        context.check();
        if (refCount <= 0) {
            throw new QuickJSException("The reference count of the current object has already reached zero.");
        }
        return value;
    }

    public QuickJSContext getContext() {
        return context;
    }

    /** A number that is the same for every handle on the same JS object of this context. */
    public long getPointer() {
        if (pointer == 0) {
            pointer = context.helper("id").execute(value).asLong();
        }
        return pointer;
    }

    public Object getProperty(String name) {
        return context.toJava(value().getMember(name), value);
    }

    public String getString(String name) {
        Object o = getProperty(name);
        return o instanceof String ? (String) o : null;
    }

    public String getStringProperty(String name) {
        return getString(name);
    }

    public Boolean getBoolean(String name) {
        Object o = getProperty(name);
        return o instanceof Boolean ? (Boolean) o : null;
    }

    public Integer getInteger(String name) {
        Object o = getProperty(name);
        return o instanceof Integer ? (Integer) o : null;
    }

    public JSObject getJSObject(String name) {
        Object o = getProperty(name);
        return o instanceof JSObject ? (JSObject) o : null;
    }

    public JSFunction getJSFunction(String name) {
        Object o = getProperty(name);
        return o instanceof JSFunction ? (JSFunction) o : null;
    }

    public JSArray getJSArray(String name) {
        Object o = getProperty(name);
        return o instanceof JSArray ? (JSArray) o : null;
    }

    public JSArray getJSArrayProperty(String name) {
        return getJSArray(name);
    }

    /** The object's own enumerable property names. */
    public JSArray getNames() {
        return (JSArray) context.toJava(context.helper("keys").execute(value()), null);
    }

    public void setProperty(String name, String value) {
        put(name, value);
    }

    public void setProperty(String name, int value) {
        put(name, value);
    }

    public void setProperty(String name, long value) {
        put(name, value);
    }

    public void setProperty(String name, double value) {
        put(name, value);
    }

    public void setProperty(String name, boolean value) {
        put(name, value);
    }

    public void setProperty(String name, JSObject value) {
        put(name, value);
    }

    public void setProperty(String name, JSCallFunction value) {
        put(name, value);
    }

    private void put(String name, Object o) {
        value().putMember(name, context.toJS(o));
    }

    public String stringify() {
        Value json = context.helper("stringify").execute(value());
        return json.isString() ? json.asString() : null;
    }

    /**
     * Copies the object into Java: nested objects become HashMaps, arrays ArrayLists, functions are
     * left out, and an object met twice is the same copy.
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, Object> toMap() {
        return (HashMap<String, Object>) copy(new HashMap<>());
    }

    Object copy(HashMap<Long, Object> copies) {
        Object done = copies.get(getPointer());
        if (done != null) {
            return done;
        }
        if (this instanceof JSArray) {
            JSArray array = (JSArray) this;
            ArrayList<Object> list = new ArrayList<>();
            copies.put(getPointer(), list);
            for (int i = 0, n = array.length(); i < n; i++) {
                Object item = array.get(i);
                if (!(item instanceof JSFunction)) {
                    list.add(item instanceof JSObject ? ((JSObject) item).copy(copies) : item);
                }
            }
            return list;
        }
        HashMap<String, Object> map = new HashMap<>();
        copies.put(getPointer(), map);
        JSArray names = getNames();
        for (int i = 0, n = names.length(); i < n; i++) {
            String name = (String) names.get(i);
            Object item = getProperty(name);
            if (!(item instanceof JSFunction)) {
                map.put(name, item instanceof JSObject ? ((JSObject) item).copy(copies) : item);
            }
        }
        return map;
    }

    /** The JS String() of the object, as QuickJS gives it. */
    @Override
    public String toString() {
        return context.helper("string").execute(value()).asString();
    }

    public boolean isAlive() {
        return refCount > 0 && !context.isDestroyed();
    }

    public void hold() {
        value();
        refCount++;
    }

    public void release() {
        if (refCount > 0) {
            refCount--;
        }
    }
}
