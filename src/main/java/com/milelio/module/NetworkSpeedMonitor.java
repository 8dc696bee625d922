/*
 * Periodically classifies the network as none, weak or strong and reports the label to a JS
 * callback. While running is true, runProbe reschedules itself on handler every timeoutMs and
 * reports none when offline. On Wi-Fi it times an image download, and SpeedTestCallback turns the
 * outcome into weak or strong by comparing it with threshold. Other network types produce no
 * report for that cycle.
 */
package com.milelio.module;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.Utils;
import com.milelio.core.engine.MaxThreadGroup;
import com.whl.quickjs.wrapper.JSFunction;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class NetworkSpeedMonitor {
    /**
     * Used both as the probe interval and as the connect, read and write timeout of each download.
     */
    public int timeoutMs;
    /**
     * SpeedTestCallback compares this with four times the measured bytes-per-millisecond rate.
     */
    public int threshold;
    public Handler handler;
    public List<JSFunction> callbacks = new LinkedList<>();
    public volatile boolean running = false;
    public static NetworkSpeedMonitor instance;
    public HandlerThread handlerThread;

    public static NetworkSpeedMonitor getInstance(){
        if (instance == null) {
            synchronized (NetworkSpeedMonitor.class) {
                if (instance == null) {
                    instance = new NetworkSpeedMonitor();
                }
            }
        }
        return instance;
    }

    public void runProbe(){
        // Returning here also ends the cycle, because the next run is only posted below.
        if(!running) return;
        // Scheduled first, so the next probe is queued whatever this one reports; handler must
        // already be set or this throws.
        scheduleNext();
        boolean isAvailable = NetworkUtils.isAvailable();
        if (!isAvailable) {
            dispatchResult("none");
            return;
        }
        String systemService = Context.CONNECTIVITY_SERVICE;
        ConnectivityManager conn = (ConnectivityManager) Utils.getApp().getApplicationContext().getSystemService(systemService);

        // Objects.requireNonNull throws if the connectivity service is unavailable.
        if (Objects.requireNonNull(conn).getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
            // On Wi-Fi, measure the speed by downloading a test image
            final long[] sizeHolder = new long[1];
            // Single-element arrays let SpeedTestCallback record the byte count and end time.
            final long[] timeHolder = new long[1];
            long startTime;

            String url = "https://file.cdn.example/newebsite/products/index/lg/p8.jpg";
            // A fresh client is built for each probe, with retries off so a failed attempt is
            // reported instead of repeated.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(false)
                    .build();
            Request request = new Request.Builder().url(url).build();
            startTime = System.currentTimeMillis();
            client.newCall(request).enqueue(new SpeedTestCallback(this, sizeHolder, timeHolder, startTime));
        }
    }

    public final void scheduleNext() {
        handler.postDelayed(this::runProbe, timeoutMs);
    }

    public final void dispatchResult(String status) {
        // Only the most recently registered callback receives the result
        if (callbacks.size()>0) {
            JSFunction callback = callbacks.get(callbacks.size()-1);
            // Posted to the engine handler of the callback's JS context thread, so callback.call
            // runs there; with no callbacks nothing is sent.
            MaxThreadGroup.getEngineHandler(callback.getContext().getCurrentThreadId()).post(() -> callback.call(status));
        }
    }
}
