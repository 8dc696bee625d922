/*
 * Flags quotes, semicolons, comment markers, backslashes and whole-word SQL keywords, ignoring
 * case.
 */
package com.sunmi.max.mudskipper;

import java.util.regex.Pattern;

/**
 * Rejects values that carry SQL syntax before they reach a statement.
 */
public class SqlInjectionUtils {

    private static final Pattern SQL_PATTERN = Pattern.compile(
            "'|\"|;|--|/\\*|\\*/|\\\\|\\b(select|insert|update|delete|drop|truncate|alter|create|exec|union|or|and)\\b",
            Pattern.CASE_INSENSITIVE);

    /**
     * Returns true when the value looks like SQL injection.
     */
    public static boolean check(String value) {
        // A null value returns false. Thanks to the word boundaries, "Smith and Co" returns true,
        // while "brand" does not.
        return value != null && SQL_PATTERN.matcher(value).find();
    }
}
