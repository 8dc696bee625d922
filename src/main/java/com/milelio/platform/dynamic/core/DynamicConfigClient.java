/*
 * Static entry point that forwards each call to one shared DynamicConfigHolder. Call init first,
 * because host lookups throw until a fetch has stored configuration, and refreshDomain uses the
 * handler that init builds.
 */
package com.milelio.platform.dynamic.core;

import com.milelio.platform.dynamic.config.InitConfig;

public class DynamicConfigClient {

    private static final DynamicConfigHolder HOLDER = new DynamicConfigHolder();

    private DynamicConfigClient() {
    }

    public static void init(InitConfig config) {

        HOLDER.init(config);
    }

    public static void refreshDomain() {
        HOLDER.refreshDomain();
    }

    public static String getGWHost() {

        return HOLDER.getGWHost();

    }

    public static String replaceUrlHost(String url) {
        return HOLDER.replaceUrlHost(url);
    }
}
