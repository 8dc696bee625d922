/*
 * Static front for an INetLog installed through init; until a non-null implementation is set,
 * every call returns without effect. d, w and e forward directly without checking isLogEnabled,
 * which leaves that check to the implementation. report logs an error and also hands a tag/msg/err
 * map to the implementation's report.
 */
package com.milelio.android.net.utils;

import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class NetLogUtils {
    private static INetLog logImpl;

    public static boolean isLogEnabled() {
        return logImpl != null && logImpl.isLogEnabled();
    }

    public static void init(INetLog log) {
        logImpl = log;
    }

    public static void d(String tag, String msg) {
        if (logImpl == null) {
            return;
        }
        logImpl.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (logImpl == null) {
            return;
        }
        logImpl.w(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        if (logImpl == null) {
            return;
        }
        String stackInfo = getStackInfo(throwable);
        // A null throwable yields an empty trace, so msg is logged alone with no trailing newline.
        if (TextUtils.isEmpty(stackInfo)) {
            logImpl.e(tag, msg);
        } else {
            logImpl.e(tag, msg + "\n" + stackInfo);
        }

    }

    public static void e(String tag, String msg) {
        if (logImpl == null) {
            return;
        }
        logImpl.e(tag, msg);
    }

    public static void report(String tag, String msg) {
        report(tag, msg, null);
    }

    public static void report(String tag, String msg, Throwable e) {
        if (logImpl == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>(3);
        map.put("tag", tag);
        map.put("msg", msg);
        String stackInfo = getStackInfo(e);
        // err is added only when there is trace text, so the map holds two or three entries.
        if (!TextUtils.isEmpty(stackInfo)) {
            map.put("err", stackInfo);
        }

        // With no throwable the logged text ends in a bare comma, e.g. report("X", "fail") logs
        // "fail,".
        logImpl.e(tag, msg + "," + stackInfo);
        logImpl.report(tag, map);
    }

    /**
     * 获取异常堆栈信息
     *
     * @param e 异常对象
     */
    public static String getStackInfo(Throwable e) {
        if (e == null) {
            return "";
        }

        // An UnknownHostException anywhere in the cause chain shortens the result to that one word
        // instead of a full trace.
        Throwable th = e;
        while (th != null) {
            if (th instanceof UnknownHostException) {
                return "UnknownHostException";
            }
            th = th.getCause();
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // 将出错的栈信息输出到printWriter中
        e.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
