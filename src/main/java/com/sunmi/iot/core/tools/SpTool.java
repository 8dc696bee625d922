/*
 * Wraps one private SharedPreferences file in static methods. init must run before any get or
 * save, since sp is null until then. Saves use apply, so the new value is readable at once from
 * memory while the disk write happens in the background.
 */
package com.sunmi.iot.core.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value settings of the device manager, kept in the app's SharedPreferences.
 */
public class SpTool {
    private static SharedPreferences sp;

    public static void init(Context context) {
        // Calling init again only replaces the reference.
        sp = context.getSharedPreferences("max_iot", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public static void saveString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public static void saveBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    public static void saveInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }
}
