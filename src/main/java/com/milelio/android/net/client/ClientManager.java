/*
 * Caches one OkHttpClient per timeout in milliseconds, created on first request with equal
 * connect, write and read timeouts and its own in-memory CookieJarImpl. getByTimeout is
 * synchronized, so concurrent callers asking for the same timeout share one client, while each
 * distinct timeout gets a separate client and cookie store.
 */
package com.milelio.android.net.client;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ClientManager {

    private static final ConcurrentHashMap<Long, OkHttpClient> clientPool = new ConcurrentHashMap<>(1);

    private static OkHttpClient createClient(long timeout) {
        return new OkHttpClient.Builder()
                .cookieJar(new CookieJarImpl())
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
    }

    public static synchronized OkHttpClient getByTimeout(long timeout) {
        OkHttpClient client = clientPool.get(timeout);
        if (client != null) return client;
        client = createClient(timeout);
        clientPool.put(timeout, client);
        return client;
    }
}
