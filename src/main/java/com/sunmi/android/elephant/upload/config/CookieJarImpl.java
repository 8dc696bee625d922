package com.sunmi.android.elephant.upload.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps cookies in memory only, grouped by host and then by full request URL. A request gets
 * every cookie saved under its host that matches its URL, whichever URL received it.
 */
public class CookieJarImpl implements CookieJar {

    private final Map<String, ConcurrentHashMap<String, List<Cookie>>> cookieMap = new ConcurrentHashMap<>();

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        String host = url.host();
        ConcurrentHashMap<String, List<Cookie>> cookieItem = cookieMap.get(host);
        List<Cookie> result = new ArrayList<>();
        if (cookieItem != null) {
            for (List<Cookie> cookies : cookieItem.values()) {
                for (Cookie cookie : cookies) {
                    if (cookie.matches(url) && !result.contains(cookie)) {
                        result.add(cookie);
                    }
                }
            }
        }
        // A new empty list is returned when nothing is stored, never null.
        return result;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        String host = url.host();
        ConcurrentHashMap<String, List<Cookie>> cookieItem;
        if (cookieMap.containsKey(host)) {
            cookieItem = cookieMap.get(host);
        } else {
            cookieItem = new ConcurrentHashMap<>();
        }
        // Replaces any cookies saved earlier for this URL instead of merging them.
        cookieItem.put(url.url().toString(), cookies);
        cookieMap.put(host, cookieItem);
    }

}
