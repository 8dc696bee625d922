/*
 * Wraps android.util.Log behind a global switch that is off by default and logs under one common
 * tag. info also splits messages longer than CHUNK_SIZE bytes into several entries, cutting each
 * at the last newline in its window, found by lastIndexOfLF, and attaches any throwable only to
 * the final piece. iLink prefixes a message with the file, line and method of one stack frame.
 */
package com.sunmi.iot.core.tools.log;

import android.util.Log;

import java.util.Locale;

/**
 * 日志管理类
 */
@SuppressWarnings("unused")
public class SMLog {
    /**
     * Upper bound in bytes for each entry that info writes.
     */
    private static final int CHUNK_SIZE = 4000;

    public static final String COMMON_TAG = "MustIoT";

    /**
     * Print the information
     */
    public static void info(String msg) {
        info(msg, null);
    }

    /**
     * Print the information, split into chunks when too long
     *
     * @param msg message to print
     * @param tr  throwable to print with the last chunk
     */
    public static void info(String msg, Throwable tr) {
        if (!isEnableLog()) {
            return;
        }

        try {
            if (null != msg) {
                // Lengths are counted in bytes of the default charset, not in characters.
                byte[] bytes = msg.getBytes();
                int length = bytes.length;
                if (length <= CHUNK_SIZE) {
                    Log.i(COMMON_TAG, msg, tr);
                    return;
                }
                int len;
                int i = 0;
                // Example with 9000 bytes and no newline: cuts fall at 4000 and 8000, bytes 0-3999
                // and 4000-7999 are logged, and the loop stops because 8000 is not below 5000,
                // leaving 8000-8999 for the final entry with tr.
                while (i < length - CHUNK_SIZE) {
                    len = lastIndexOfLF(bytes, i);
                    int chunk = len - i;
                    Log.i(COMMON_TAG, new String(bytes, i, chunk), null);
                    i = len;

                    // A chunk shorter than CHUNK_SIZE ended on a newline, so that newline byte is
                    // stepped over instead of opening the next entry.
                    if (chunk < CHUNK_SIZE) {
                        i++;
                    }
                }
                if (length > i) {
                    Log.i(COMMON_TAG, new String(bytes, i, length - i), tr);
                }
            } else {
                Log.i(COMMON_TAG, "", tr);
            }
        } catch (Exception e) {
            printStackTrace(e);
        }
    }


    public static void printStackTrace(Exception e) {
        if (!isEnableLog() || e == null) {
            return;
        }
        // Logged at error level under its own tag with an empty message, so the throwable's trace
        // carries the content.
        Log.e("SA.Exception", "", e);
    }

    private static int lastIndexOfLF(byte[] bytes, int from) {
        // Searches backwards from the window end down to from + 1; when no newline is found, the
        // window end itself becomes the cut.
        int start = Math.min(from + CHUNK_SIZE, bytes.length - 1);
        for (int i = start; i > start - CHUNK_SIZE; i--) {
            if (bytes[i] == '\n') {
                return i;
            }
        }
        return start;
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
        if (isEnableLog()) {
            Log.e(COMMON_TAG, msg);
        }
    }

    public static void d(String msg) {
        if (isEnableLog()) {
            Log.d(COMMON_TAG, msg);
        }
    }

    public static void w(String msg) {
        if (isEnableLog()) {
            Log.w(COMMON_TAG, msg);
        }
    }

    public static void i(String msg) {
        if (isEnableLog()) {
            Log.i(COMMON_TAG, msg);
        }
    }

    /**
     * Off by default, so every method stays silent until enableLog(true) is called.
     */
    private static boolean enableLog = false;

    public static void enableLog(boolean enableLog) {
        SMLog.enableLog = enableLog;
    }

    public static boolean isEnableLog() {
        return enableLog;
    }

    public static void iLink(String msg) {
        StackTraceElement[] stackTrace;
        String fileName;
        String methodName;
        int lineNumber;
        try {
            // Frame 4 is reported; a stack shorter than five frames or an empty method name
            // throws, and the catch falls back to the bare message.
            stackTrace = java.lang.Thread.currentThread().getStackTrace();
            fileName = stackTrace[4].getFileName();
            methodName = stackTrace[4].getMethodName();
            lineNumber = stackTrace[4].getLineNumber();
            methodName = methodName.substring(0, 1).toUpperCase(Locale.getDefault()) + methodName.substring(1);
            SMLog.i("[ (" + fileName + ":" + lineNumber + ")#" + methodName + " ] " + msg);
        } catch (Exception e) {
            SMLog.i(msg);
        }
    }
}
