/*
 * init binds one static SharedPreferences from the application context, so no Activity is held.
 * All getters and setters then share that single file.
 */
package com.sunmi.analytics.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The analytics SDK's own key-value store (token, expiry, sn, app id), kept in one SharedPreferences
 * file. Reads before init give the defaults and writes before init are dropped.
 */
public class SpTool {

    private static final String SP_NAME = "sm_analytics";
    private static SharedPreferences sp;

    public static void init(Context context) {
        // Later init calls are ignored, so the first context given is the one used.
        if (sp == null) {
            sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
    }

    public static String getString(String key) {
        // A missing key reads as "", the same as an uninitialised store, so callers cannot tell
        // the two apart.
        return sp == null ? "" : sp.getString(key, "");
    }

    public static void saveString(String key, String value) {
        if (sp != null) {
            // apply writes to disk asynchronously, while the next read sees the new value at once.
            sp.edit().putString(key, value).apply();
        }
    }

    public static long getLong(String key, long defValue) {
        return sp == null ? defValue : sp.getLong(key, defValue);
    }

    public static void saveLong(String key, long value) {
        if (sp != null) {
            sp.edit().putLong(key, value).apply();
        }
    }
}
