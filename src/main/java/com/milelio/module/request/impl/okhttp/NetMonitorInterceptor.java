/*
 * Collects statistics over time windows for requests that carry a non-empty full-url header, and
 * reports each finished window to LogRecorder under net_monitor as the JSON of a NetState. A
 * window closes when 600000 ms have passed since the last flush or 500 calls (successes plus
 * failures) have been counted. The next monitored request then flushes the window and resets it.
 * Shared fields change only inside synchronized blocks, while the network call itself runs outside
 * them.
 */
package com.milelio.module.request.impl.okhttp;

import android.text.TextUtils;

import com.milelio.core.apm.LogRecorder;
import com.milelio.core.dsl.util.JsonUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class NetMonitorInterceptor implements Interceptor {
    private NetState netState;
    private int total;
    private long lastIntervalTime = 0L;
    private static final long INTERVAL_TIME = 600000L;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Requests without the header are passed straight on and are never counted.
        if (TextUtils.isEmpty(request.headers().get("full-url"))) {
            return chain.proceed(chain.request());
        }
        long now = System.currentTimeMillis();
        synchronized (this) {
        // lastIntervalTime starts at 0, so the first monitored request always takes this branch,
        // has nothing to log yet, and just starts the window.
        if (now - lastIntervalTime >= INTERVAL_TIME || total >= 500) {
            if (netState != null) {
                netState.endTimestamp = System.currentTimeMillis();
                LogRecorder.trackLog("net_monitor", JsonUtils.toJson(netState));
            }
            total = 0;
            netState = null;
            lastIntervalTime = now;
        }
        }
        long size = 0L;
        long start = System.currentTimeMillis();
        try {
            if (request.body() != null) {
                size += request.body().contentLength();
            }
            Response response = chain.proceed(request);
            if (response.body() != null) {
                size += response.body().contentLength();
            }
            long cost = System.currentTimeMillis() - start;
            // Yields bytes per second: 2000 bytes in 250 ms gives 8000.
            double speed = calculateSpeed(size, cost);
            synchronized (this) {
            if (netState == null) {
                netState = new NetState();
                netState.startTimestamp = System.currentTimeMillis();
                netState.minSpeed = netState.maxSpeed = (long) speed;
                netState.minDuration = netState.maxDuration = cost;
            } else {
                netState.maxSpeed = (long) Math.max(speed, netState.maxSpeed);
                netState.minSpeed = (long) Math.min(speed, netState.minSpeed);
                netState.maxDuration = Math.max(cost, netState.maxDuration);
                netState.minDuration = Math.min(cost, netState.minDuration);
            }
            netState.totalDuration += cost;
            netState.successTotal++;
            // The integer average covers successes only: a total of 300 ms over 2 calls gives 150.
            // Failures never touch the duration or speed fields.
            netState.avgDuration = netState.totalDuration / netState.successTotal;
            total++;
            }
            return response;
        } catch (IOException e) {
            synchronized (this) {
            if (netState == null) {
                netState = new NetState();
                netState.startTimestamp = System.currentTimeMillis();
            }
            netState.failTotal++;
            total++;
            }
            throw e;
        }
    }

    private double calculateSpeed(long size, double cost) {
        // A zero duration is treated as 0.001 ms, so 100 bytes give 100000000 instead of an
        // infinite value.
        if (cost <= 0) {
            cost = 0.001;
        }
        return (size / cost) * 1000;
    }
}
