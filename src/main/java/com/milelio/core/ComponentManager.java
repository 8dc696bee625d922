/*
 * Static registry mapping type names to factories that create new components; names are
 * lower-cased on register and lookup, so "Text" and "text" share one entry.
 */
package com.milelio.core;

import android.view.View;

import com.milelio.common.log.MaxUILogger;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("unused")
public class ComponentManager {
    private static final Map<String, Factory> COMPONENTS_MAP = new ConcurrentHashMap<>();

    public static void register(String type, Factory factory) {
        COMPONENTS_MAP.put(type.toLowerCase(), factory);
    }

    public static Component<? extends View> get(String type) {
        Factory factory = COMPONENTS_MAP.get(type.toLowerCase());
        if (factory == null) {
            factory = COMPONENTS_MAP.get("todo");
        }
        try {
            return factory.provide();
        } catch (AbstractMethodError e) {
            MaxUILogger.e("注意，该组件获取异常：" + type);
            return Objects.requireNonNull(COMPONENTS_MAP.get("todo")).provide();
        }
    }

    public interface Factory {
        Component<? extends View> provide();
    }
}
