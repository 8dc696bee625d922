/*
 * Logging abstraction with trace to error levels, an error variant taking a throwable, and checks
 * for trace and debug.
 */
package com.milelio.platform.dynamic.log;

public interface DynamicConfigLog {
    boolean isTraceEnabled();

    void trace(String msg);

    void debug(String msg);

    void info(String msg);

    void warn(String msg);

    void error(String msg);

    void error(String msg, Throwable throwable);

    boolean isDebugEnabled();
}
