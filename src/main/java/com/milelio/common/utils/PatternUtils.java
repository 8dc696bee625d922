/*
 * Loosely converts untyped values, returning a fallback instead of failing when the type does not
 * fit.
 */
package com.milelio.common.utils;

public class PatternUtils {

    public static Boolean parseBoolean(Object value) {
        Boolean defaultValue = false;
        // A String is true only if it equals "true" ignoring case; a Boolean passes through;
        // anything else gives false. Example: "TRUE" gives true, while "yes" or Integer 1 give
        // false.
        defaultValue = value instanceof String ? Boolean.parseBoolean((String) value) : defaultValue;
        defaultValue = value instanceof Boolean ? (Boolean) value : defaultValue;
        return defaultValue;
    }

    public static String parseString(Object value) {

        // Only the six checked types convert; null or any other type, such as Short, yields the
        // empty string.
        String defaultValue = "";
        defaultValue = value instanceof String ? (String) value : defaultValue;
        defaultValue = value instanceof Boolean ? String.valueOf(value) : defaultValue;
        defaultValue = value instanceof Integer ? String.valueOf(value) : defaultValue;
        defaultValue = value instanceof Float ? String.valueOf(value) : defaultValue;
        defaultValue = value instanceof Double ? String.valueOf(value) : defaultValue;
        defaultValue = value instanceof Long ? String.valueOf(value) : defaultValue;
        return defaultValue;
    }
}
