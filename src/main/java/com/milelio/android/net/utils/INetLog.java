package com.milelio.android.net.utils;

import java.util.Map;

/**
 * Logging sink supplied by the host app. NetLogUtils drops every call until one is installed.
 */
public interface INetLog {
    /**
     * 是否打印
     */
    boolean isLogEnabled();

    /**
     * 调试输出
     *
     * @param tag 标记
     * @param msg 信息
     */
    void d(String tag, String msg);

    /**
     * 错误输出
     *
     * @param tag 标记
     * @param msg 信息
     */
    void e(String tag, String msg);

    /**
     * 警告输出
     *
     * @param tag 标记
     * @param msg 信息
     */
    void w(String tag, String msg);

    /**
     * Receives a map with "tag" and "msg", plus "err" when a stack trace is available.
     */
    void report(String tag, Map<String, Object> map);
}
