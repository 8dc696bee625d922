/*
 * Debug-build-only wrappers over android.util.Log: each method logs only when the app is
 * debuggable, replacing a blank tag with DEFAULT_TAG and a blank message with an empty string.
 */
package com.milelio.shad.engine.common.utils;

import android.util.Log;

import com.blankj.utilcode.util.AppUtils;

import org.apache.commons.lang3.StringUtils;

public class LogUtil {

    private final static String DEFAULT_TAG = "shad::";

    /**
     * 打印日志
     */
    public static int debug(String tag, String msg) {
        // Stays 0 in release builds; otherwise it is whatever Log.d returns.
        int result = 0;
        if (AppUtils.isAppDebug()) {
            tag = StringUtils.isBlank(tag) ? DEFAULT_TAG : tag;
            msg = StringUtils.isBlank(msg) ? "" : msg;
            result = Log.d(tag, msg);
        }
        return result;
    }


    /**
     * 打印日志
     */
    public static int debug(String tag, String msg, Throwable tr) {
        int result = 0;
        if (AppUtils.isAppDebug()) {
            tag = StringUtils.isBlank(tag) ? DEFAULT_TAG : tag;
            msg = StringUtils.isBlank(msg) ? "" : msg;
            // A null throwable falls back to the two-argument Log.d.
            if(tr != null){
                result = Log.d(tag, msg, tr);
            }else{
                result = Log.d(tag, msg);
            }
        }
        return result;
    }

    /**
     * 打印时间
     */
    public static void track(String tag, String msg) {
        if (AppUtils.isAppDebug()) {
            tag = StringUtils.isBlank(tag) ? DEFAULT_TAG : tag;
            msg = StringUtils.isBlank(msg) ? "" : msg;
            // Appends wall-clock milliseconds so timings can be compared across log lines.
            Log.d(tag, msg + " at " + System.currentTimeMillis());
        }
    }


}
