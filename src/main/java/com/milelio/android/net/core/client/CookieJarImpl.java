package com.milelio.android.net.core.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Cookies live only in memory, grouped by host and then keyed by the full request URL string.
 */
public class CookieJarImpl implements CookieJar {

    private final Map<String, ConcurrentHashMap<String, List<Cookie>>> cookieMap = new ConcurrentHashMap<>();

    @Override
    public List<Cookie> loadForRequest(HttpUrl httpUrl) {
        // Despite the name this is the host; the inner lookup uses the whole URL, so cookies only
        // come back for the exact URL that received them.
        String path = httpUrl.host();
        ConcurrentHashMap<String, List<Cookie>> cookiePathMap = cookieMap.get(path);
        if (cookiePathMap != null) {
            List<Cookie> cookies = cookiePathMap.get(httpUrl.url().toString());
            if (cookies != null) return cookies;
        }
        // A fresh empty list is returned when nothing matches, never null.
        return new ArrayList<>();
    }

    @Override
    public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
        String host = httpUrl.host();
        ConcurrentHashMap<String, List<Cookie>> cookiePathMap =
                cookieMap.containsKey(host) ? cookieMap.get(host) : null;
        if (cookiePathMap == null) {
            cookiePathMap = new ConcurrentHashMap<>();
        }
        // Replaces any cookies saved earlier for this exact URL rather than merging them,
        // including with an empty list.
        cookiePathMap.put(httpUrl.url().toString(), list);
        // Re-putting the same map is harmless; it adds the map when the host was new.
        cookieMap.put(host, cookiePathMap);
    }
}
