package com.tencent.bugly.proguard;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the crash SDK's internal registry of plugin settings, which the SDK's own fragments
 * in the tree (fm) read: eS() is the registry, s(id) the settings of one plugin, whose switch
 * sq.enabled is off until something turns it on.
 */
public final class gg {

    private static final gg INSTANCE = new gg();
    private final Map<Integer, a> plugins = new ConcurrentHashMap<>();

    public static gg eS() {
        return INSTANCE;
    }

    public a s(int pluginId) {
        return plugins.computeIfAbsent(pluginId, id -> new a());
    }

    public static final class a {
        public final b sq = new b();
    }

    public static final class b {
        public volatile boolean enabled;
    }
}
