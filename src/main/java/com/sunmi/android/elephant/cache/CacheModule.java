/*
 * Gives scripts a key/value cache with get, set, remove and clear. Strings and boxed numbers or
 * booleans are stored as they are. A JSObject is stored as its UTF-8 JSON bytes and parsed back
 * into a new object in the caller's JS context on get. The map is static, so every CacheModule
 * instance reads and writes the same data.
 */
package com.sunmi.android.elephant.cache;

import android.text.TextUtils;

import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.core.MaxUIModule;
import com.whl.quickjs.wrapper.JSObject;
import com.whl.quickjs.wrapper.QuickJSException;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheModule extends MaxUIModule {

    /**
     * ConcurrentHashMap cannot hold null keys or values, which is why set turns null data into a
     * remove.
     */
    public static final Map<String, Object> store = new ConcurrentHashMap<>();

    @MaxUIMethodAnnotation
    public void clear() {
        store.clear();
    }

    @MaxUIMethodAnnotation
    public Object get(@MaxUIParamsAnnotation String key) {
        Object value = store.get(key);
        if (value instanceof byte[]) {
            // Stored bytes mean a serialized object. Each get parses them again, so every call
            // returns a separate object.
            return getJSContext().parse(new String((byte[]) value));
        } else {
            return value;
        }
    }

    @MaxUIMethodAnnotation
    public void remove(@MaxUIParamsAnnotation String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        store.remove(key);
    }

    @MaxUIMethodAnnotation
    public void set(@MaxUIParamsAnnotation String key, @MaxUIParamsAnnotation Object data) {
        // Empty or null keys are ignored silently, both here and in remove.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (data == null) {
            this.remove(key);
            return;
        }
        if ((data instanceof String)
                || (data instanceof Integer)
                || (data instanceof Long)
                || (data instanceof Float)
                || (data instanceof Boolean)
                || (data instanceof Double)) {
            store.put(key, data);
        } else if (data instanceof JSObject) {
            JSObject object = (JSObject) data;
            // The JSON is taken before release(), so later changes to the script object do not
            // reach the cached copy.
            store.put(key, object.stringify().getBytes(StandardCharsets.UTF_8));
            object.release();
        } else {
            // Any other type, for example an object that is not a JSObject, throws instead of
            // being stored.
            throw new QuickJSException(
                    "max.cache.set [key="
                            + key
                            + ",value="
                            + data
                            + "] type error");
        }
    }
}
