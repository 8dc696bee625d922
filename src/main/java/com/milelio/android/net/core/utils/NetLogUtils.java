/*
 * Static front for an INetLog sink set through initLog, and every call is dropped while no sink is
 * set. logReport writes an error line and also sends a map holding the tag, the message and, when
 * there is one, a stack summary of the throwable.
 */
package com.milelio.android.net.core.utils;

import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class NetLogUtils {
    /**
     * Null until initLog runs; setting it back to null makes every later call return without
     * logging.
     */
    private static INetLog logImpl = null;

    public static void initLog(INetLog logImpl) {
        NetLogUtils.logImpl = logImpl;
    }

    public static void d(String tag, String msg) {
        if (logImpl == null) {
            return;
        }
        logImpl.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (logImpl == null) {
            return;
        }
        logImpl.e(tag, msg);
    }

    /**
     * Writes the message and stack summary as one error line, then reports the map. The err key is
     * left out when the throwable is null, because getStackInfo then returns an empty string.
     */
    public static void logReport(String tag, String msg, Throwable e) {
        if (logImpl == null) {
            return;
        }
        Map<String, Object> report = new HashMap<>(3);
        report.put("tag", tag);
        report.put("msg", msg);
        String err = getStackInfo(e);
        if (!TextUtils.isEmpty(err)) {
            report.put("err", err);
        }
        logImpl.e(tag, msg + "," + err);
        logImpl.report(tag, report);
    }

    /**
     * Walks the cause chain first. If any link is an UnknownHostException, only that class name is
     * returned; for example, an IOException caused by one yields "UnknownHostException" rather
     * than a full trace. Otherwise the whole printed stack trace of e is returned.
     */
    private static String getStackInfo(Throwable e) {
        if (e == null) return "";
        Throwable cause = e;
        while (cause != null) {
            if (cause instanceof UnknownHostException) {
                return "UnknownHostException";
            }
            cause = cause.getCause();
        }
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        e.printStackTrace(printWriter);
        printWriter.flush();
        return stringWriter.toString();
    }

}
