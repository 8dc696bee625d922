/*
 * Wraps one private SharedPreferences file in static helpers. Until init runs, reads return null
 * and writes are dropped.
 */
package com.milelio.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small persistent string store of the runtime (SharedPreferences "max_sp"); init runs at start.
 */
public class SpTool {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        // Using the application context keeps the static field from holding on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences("max_sp", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return preferences == null ? null : preferences.getString(key, null);
    }

    public static void saveString(String key, String value) {
        if (preferences != null) {
            // apply writes to disk in the background, but getString sees the new value at once.
            preferences.edit().putString(key, value).apply();
        }
    }
}
