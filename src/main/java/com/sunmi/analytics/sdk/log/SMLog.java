/*
 * Static wrappers around android.util.Log that print nothing unless enableLog(true) has been
 * called, because the shared flag starts false and every logging method checks it on each call.
 * Most wrappers forward one message directly, while info with a Throwable splits long messages
 * into pieces of at most CHUNK_SIZE bytes.
 */
package com.sunmi.analytics.sdk.log;

import android.util.Log;

public class SMLog {

    /**
     * Largest byte length sent in a single Log call; longer messages are split.
     */
    private static final int CHUNK_SIZE = 4000;
    private static boolean enableLog;
    public static final String COMMON_TAG = "SA.Log";

    public SMLog() {
    }

    public static void info(String tag, String msg) {
        info(tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable tr) {
        if (!isEnableLog()) {
            return;
        }
        try {
            if (msg != null) {
                int i;
                byte bytes[] = msg.getBytes();
                int len = bytes.length;
                if (len <= CHUNK_SIZE) {
                    Log.i(tag, msg, tr);
                    return;
                }
                // Each pass logs from i up to the last newline within the next CHUNK_SIZE bytes,
                // or a full CHUNK_SIZE slice if there is none; a found newline is skipped, while a
                // full-window cut keeps its boundary byte for the next piece. For example, 9000
                // bytes with no newlines log as 0-3999 and 4000-7999, then the tail 8000-8999.
                for (i = 0; i < len - CHUNK_SIZE; ) {
                    int newline = lastIndexOfLF(bytes, i);
                    Log.i(tag, new String(bytes, i, newline - i), null);
                    if (newline - i < CHUNK_SIZE) {
                        i = newline + 1;
                    } else {
                        i = newline;
                    }
                }
                if (len > i) {
                    // In a split message only this last piece carries the Throwable.
                    Log.i(tag, new String(bytes, i, len - i), tr);
                }
            } else {
                Log.i(tag, "", tr);
            }
        } catch (Exception e) {
            printStackTrace(e);
        }
    }

    public static void printStackTrace(Exception e) {
        if (isEnableLog() && e != null) {
            Log.e("SA.Exception", "", e);
        }
    }

    private static int lastIndexOfLF(byte bytes[], int i) {
        // The caller loops only while i + CHUNK_SIZE < length, so end is i + CHUNK_SIZE and the
        // scan covers i+1 up to end, which keeps every piece non-empty.
        int end = Math.min(i + CHUNK_SIZE, bytes.length - 1);
        for (int j = end; j > end - CHUNK_SIZE; j--) {
            if (bytes[j] == '\n') {
                return j;
            }
        }
        return end;
    }

    public static void v(String msg) {
        v(COMMON_TAG, msg);
    }

    public static void v(String tag, String msg) {
        if (isEnableLog()) {
            Log.v(tag, msg);
        }
    }

    public static void e(String msg) {
        e(COMMON_TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (isEnableLog()) {
            Log.e(tag, msg);
        }
    }
    public static void d(String msg) {
        d(COMMON_TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isEnableLog()) {
            Log.e(tag, msg);
        }
    }
    public static void w(String msg) {
        w(COMMON_TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (isEnableLog()) {
            Log.w(tag, msg);
        }
    }

    public static void i(String msg) {
        i(COMMON_TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (isEnableLog()) {
            Log.i(tag, msg);
        }
    }

    public static void enableLog(boolean enable) {
        enableLog = enable;
    }

    public static boolean isEnableLog() {
        return enableLog;
    }

}
