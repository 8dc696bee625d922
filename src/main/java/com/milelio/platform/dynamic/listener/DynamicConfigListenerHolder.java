/*
 * Keeps one process-wide static list of listeners in registration order, skipping nulls and
 * duplicates, and hands out a read-only view of it.
 */
package com.milelio.platform.dynamic.listener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DynamicConfigListenerHolder {

    private static final List<ConfigChangeListener> LIST = new ArrayList<>();

    public static void register(ConfigChangeListener listener) {
        // contains uses the listener's equals, so of two equal listeners only the first is kept.
        if (listener != null && !LIST.contains(listener)) {
            LIST.add(listener);
        }
    }

    public static void register(List<ConfigChangeListener> listeners) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (ConfigChangeListener listener : listeners) {
            register(listener);
        }
    }

    public static List<ConfigChangeListener> getListener() {
        // This is a view, not a copy: later registrations show up in it, but callers cannot add or
        // remove through it.
        return Collections.unmodifiableList(LIST);
    }
}
