/*
 * Builds one OkHttpClient once and hands the same client to every caller, with a 10-second connect
 * timeout and a 30-second read timeout.
 */
package com.milelio.shad.engine.seadragon.integration.client;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The shared HTTP client of the engine's APIs.
 */
public class SeadragonOkHttpClient {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static OkHttpClient getClient() {
        return CLIENT;
    }
}
