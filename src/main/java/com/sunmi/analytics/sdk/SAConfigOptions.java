/*
 * Holds the settings in package-visible fields for the SDK to read at start. The constructor takes
 * the one required value, the server URL, and each setter returns the same object so calls can be
 * chained.
 */
package com.sunmi.analytics.sdk;

/**
 * Start options of DataAPI: the report server, the token server, logging and the local cache
 * limit.
 */
public class SAConfigOptions {

    String serverUrl;
    String tokenHost;
    boolean logEnabled;
    /**
     * The default is 32 * 1024 * 1024 = 33,554,432 bytes (32 MiB), used when setMaxCacheSize is
     * never called.
     */
    long maxCacheSize = 32 * 1024 * 1024L;

    public SAConfigOptions(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public SAConfigOptions enableLog(boolean enableLog) {
        this.logEnabled = enableLog;
        return this;
    }

    public SAConfigOptions setTokenHost(String tokenHost) {
        this.tokenHost = tokenHost;
        return this;
    }

    /**
     * Bytes the stored events may take before the oldest, least severe ones are dropped.
     */
    public SAConfigOptions setMaxCacheSize(long maxCacheSize) {
        this.maxCacheSize = maxCacheSize;
        return this;
    }
}
