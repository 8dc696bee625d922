/*
 * Lazily creates one OkHttpClient shared by every caller. The client keeps cookies in memory
 * through CookieJarImpl, uses 5000 ms connect, read and write timeouts, and takes its SSL socket
 * factory and trust manager from HttpManager.
 */
package com.sunmi.android.elephant.upload.builder;

import com.sunmi.android.elephant.upload.config.CookieJarImpl;
import com.sunmi.android.elephant.upload.config.HttpManager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ClientBuilder {

    private static OkHttpClient client;


    public static OkHttpClient getClient() {
        if (client == null) {
            // Checking null again inside the lock means that when threads race on the first call,
            // only one builds the client.
            synchronized (ClientBuilder.class) {
                if (client == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .cookieJar(new CookieJarImpl())
                            .connectTimeout(5000, TimeUnit.MILLISECONDS)
                            .readTimeout(5000, TimeUnit.MILLISECONDS)
                            .writeTimeout(5000, TimeUnit.MILLISECONDS)
                            .sslSocketFactory(HttpManager.getSslSocketFactory().sSLSocketFactory,
                                    HttpManager.getSslSocketFactory().trustManager);
                    client = builder.build();
                }
            }
        }

        return client;
    }

}
