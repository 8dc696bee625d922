/*
 * Logging sink for the network code: debug, warning and error lines plus a key-value report map.
 */
package com.milelio.android.net.core.utils;

import java.util.Map;

public interface INetLog {
    void d(String tag, String msg);

    void e(String tag, String msg);

    void report(String tag, Map<String, Object> r);
    void w(String tag, String msg);
}
