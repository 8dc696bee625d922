/*
 * Extracts the scheme-and-host prefix from an http or https URL and returns null for empty input
 * or when no such prefix is found.
 */
package com.milelio.platform.dynamic.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtil {

    private UrlUtil() {
    }

    private static final String DOMAIN_PATTERN = "^(https?://(?:www\\.)?[^:/\\s]+)";

    private static final Pattern pattern = Pattern.compile(DOMAIN_PATTERN, Pattern.CASE_INSENSITIVE);

    public static String extractDomain(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }
}
