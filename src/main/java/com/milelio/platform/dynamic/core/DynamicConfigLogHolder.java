/*
 * A static slot for one handler. Each log call checks it, so calls made before register, or after
 * registering null, are dropped. Being package-private, it is reachable only from this package.
 */
package com.milelio.platform.dynamic.core;

import com.milelio.platform.dynamic.log.DynamicConfigLog;

/**
 * Holds the log handler given by the init config; without one, logs are dropped.
 */
class DynamicConfigLogHolder {

    private static DynamicConfigLog log;

    /**
     * A later call replaces the earlier handler.
     */
    static void register(DynamicConfigLog dynamicConfigLog) {
        log = dynamicConfigLog;
    }

    static void warn(String msg) {
        if (log != null) {
            log.warn(msg);
        }
    }

    static void error(String msg) {
        if (log != null) {
            log.error(msg);
        }
    }

    static void error(String msg, Throwable throwable) {
        if (log != null) {
            log.error(msg, throwable);
        }
    }
}
