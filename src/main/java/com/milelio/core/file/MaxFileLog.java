/*
 * Logs under the tag "MaxFile" only after setLogEnabled(true); logging is off by default.
 */
package com.milelio.core.file;

import android.util.Log;

class MaxFileLog {
    private final static String TAG = "MaxFile";
    private static boolean logEnabled;

    static void setLogEnabled(boolean enable) {
        logEnabled = enable;
    }

    static void d(String msg) {
        if (logEnabled) {
            Log.d(TAG, msg);
        }
    }

    static void e(String msg) {
        if (logEnabled) {
            Log.e(TAG, msg);
        }
    }

    static void e(String msg, Throwable throwable) {
        if (logEnabled) {
            Log.e(TAG, msg, throwable);
        }
        // The stack trace is printed even when logging is off, whenever a throwable is given.
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }
}
