/*
 * Holds one lazily created OkHttp client, shared through i() and built with 30-second timeouts and
 * a logging interceptor. Whether bodies are logged is fixed from SMLog's flag when a client is
 * built. sslSocketFactory replaces the client field, so code that kept the earlier client keeps
 * its old settings.
 */
package com.sunmi.analytics.sdk.network;

import com.sunmi.analytics.sdk.log.SMLog;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpClient {

    private static final int REQUEST_TIME_OUT = 30 * 1000;

    //okhttp
    public OkHttpClient client;

    private HttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(REQUEST_TIME_OUT, TimeUnit.MILLISECONDS)
                .writeTimeout(REQUEST_TIME_OUT, TimeUnit.MILLISECONDS)
                .connectTimeout(REQUEST_TIME_OUT, TimeUnit.MILLISECONDS);
        // loggingInterceptor is already set here because instance field initializers run before
        // the constructor body, even though the field is declared further down.
        loggingInterceptor.setLevel(SMLog.isEnableLog() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        builder.addInterceptor(loggingInterceptor);
        client = builder.build();
    }

    public static HttpClient i() {
        return Single.instance;
    }

    public void sslSocketFactory(SSLSocketFactory factory) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(REQUEST_TIME_OUT, TimeUnit.MILLISECONDS)
                .writeTimeout(REQUEST_TIME_OUT, TimeUnit.MILLISECONDS)
                .connectTimeout(REQUEST_TIME_OUT, TimeUnit.MILLISECONDS);
        builder.sslSocketFactory(factory);
        // Both clients share this interceptor, so the level set here also applies to the earlier
        // client.
        loggingInterceptor.setLevel(SMLog.isEnableLog() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        builder.addInterceptor(loggingInterceptor);
        client = builder.build();
    }

    public final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();

    private static class Single {
        private static final HttpClient instance = new HttpClient();
    }
}
