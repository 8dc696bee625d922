/*
 * Keeps a list of OkHttp connection pools and a pool index that a background timer advances. The
 * constructor adds one pool (up to 3 idle connections, each kept 2 minutes) and starts a
 * fixed-rate task that decrements tickCountdown, calls rotatePool when it reaches zero, and resets
 * it to 15, so the index moves once every 15 ticks.
 */
package com.milelio.module;

import com.blankj.utilcode.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ConnectionPool;

public class ConnectionPoolManager {

    /**
     * Also serves as the monitor for rotatePool, so its check, reset and increment run as one
     * step.
     */
    public final AtomicInteger poolIndex = new AtomicInteger(0);
    public static ConnectionPoolManager instance = null;

    // Seconds left until the next pool rotation
    public final AtomicInteger tickCountdown = new AtomicInteger(15);
    public final List<ConnectionPool> connectionPools = new ArrayList<>(5);

    // Singleton pattern.
    public static ConnectionPoolManager getInstance() {
        if (instance == null) {
            synchronized (ConnectionPoolManager.class) {
                if (instance == null) {
                    instance = new ConnectionPoolManager();
                }
            }
        }
        return instance;
    }

    public ConnectionPoolManager() {
        connectionPools.add(new ConnectionPool(3, 2, TimeUnit.MINUTES));

        // tick once per second
        ThreadUtils.executeByCpuAtFixRate(new ThreadUtils.SimpleTask<Object>() {
            @Override
            public Object doInBackground() {
                if (tickCountdown.decrementAndGet() <= 0) {
                    // rotate the connection pool
                    tickCountdown.set(15);
                    rotatePool();
                }
                return null;
            }

            @Override
            public void onSuccess(Object result) {
            }
        }, 1000, TimeUnit.MILLISECONDS);
    }

    // advance the pool index, wrapping after 5
    public void rotatePool() {
        synchronized (poolIndex) {
            // The reset comes before the increment, so 5 becomes 0 and then 1; once rotation
            // starts the values cycle 1 to 5.
            if (poolIndex.get() >= 5) {
                poolIndex.set(0);
            }
            poolIndex.getAndIncrement();
        }
    }
}
