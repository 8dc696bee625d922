/*
 * Holds cookies in memory in a two-level map: host, then the full URL of the response that
 * delivered them. Each save replaces that URL's list instead of merging into it, and each load
 * walks all lists for the request's host and keeps cookies whose domain, path and secure rules
 * match. Nothing is ever evicted.
 */
package com.milelio.android.net.core.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieJarImpl implements CookieJar {

    private final Map<String, ConcurrentHashMap<String, List<Cookie>>> cookieMap = new ConcurrentHashMap<>();

    @Override
    public List<Cookie> loadForRequest(HttpUrl httpUrl) {
        // Despite the name this is the host; every cookie saved under it that matches the
        // request URL comes back, whichever URL of the host received it.
        String path = httpUrl.host();
        ConcurrentHashMap<String, List<Cookie>> cookiePathMap = cookieMap.get(path);
        List<Cookie> result = new ArrayList<>();
        if (cookiePathMap != null) {
            for (List<Cookie> cookies : cookiePathMap.values()) {
                for (Cookie cookie : cookies) {
                    // The contains check stops a cookie stored under several URLs of the same host
                    // from being sent twice.
                    if (cookie.matches(httpUrl) && !result.contains(cookie)) result.add(cookie);
                }
            }
        }
        return result;
    }

    @Override
    public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
        String host = httpUrl.host();
        ConcurrentHashMap<String, List<Cookie>> cookiePathMap =
                cookieMap.containsKey(host) ? cookieMap.get(host) : null;
        if (cookiePathMap == null) {
            cookiePathMap = new ConcurrentHashMap<>();
        }
        cookiePathMap.put(httpUrl.url().toString(), list);
        cookieMap.put(host, cookiePathMap);
    }
}
