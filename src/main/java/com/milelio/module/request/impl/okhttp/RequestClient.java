/*
 * Builds and caches OkHttpClient instances keyed by timeout in milliseconds, all sharing one
 * Dispatcher and one EventListener. getByTimeout returns the cached client or builds one through
 * createClient. createClient applies the timeout to the call, connect, read and write phases,
 * takes a ConnectionPool from ConnectionPoolManager at its current index, and installs the
 * interceptors. A 3000 ms client is created during class initialization. The listener writes
 * connection phases to logcat and reports call and connect failures to LogRecorder.
 */
package com.milelio.module.request.impl.okhttp;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ThrowableUtils;
import com.milelio.common.log.LogcatUtils;
import com.milelio.common.utils.MaxAppTool;
import com.milelio.core.apm.LogRecorder;
import com.milelio.module.ConnectionPoolManager;
import com.milelio.module.LoggingInterceptor;
import com.milelio.module.request.RequestModule;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.EventListener;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public class RequestClient {
    public static X509TrustManager x509TrustManager = new X509TrustManager() {
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };
    /**
     * One dispatcher serves every client and runs on the ThreadUtils cached pool; in OkHttp,
     * maxRequests of 5 caps calls queued with enqueue across all clients, while synchronous
     * execute calls are tracked but not held back by it.
     */
    public static Dispatcher dispatcher = new Dispatcher(ThreadUtils.getCachedPool());

    static {
        dispatcher.setMaxRequests(5);
    }

    /**
     * Entries are added by the static block and by getByTimeout, and this class never removes or
     * replaces them, so a client keeps the connection pool it was built with.
     */
    public static ConcurrentHashMap<Integer, OkHttpClient> clientPool = new ConcurrentHashMap<>();

    /**
     * A single instance is attached to every client and called on whichever thread runs the call;
     * it keeps no state of its own.
     */
    public static EventListener eventListener = new EventListener() {

        @Override
        public void callFailed(Call call, IOException ioe) {
            super.callFailed(call, ioe);
            HashMap<String, Object> map = new HashMap<>();
            // The value is whatever the caller put in the full-url header, and null when that
            // header is absent.
            map.put("full-url", call.request().headers().get("full-url"));
            map.put("appName", RequestModule.appName);
            map.put("error", ThrowableUtils.getFullStackTrace(ioe));
            LogRecorder.trackMap("network-error-callFailed", map);
            LogcatUtils.writeLogcat("callFailed", ioe.getMessage());
        }

        @Override
        public void callStart(Call call) {
            super.callStart(call);
            LogcatUtils.writeLogcat("callStart", call.request().toString());
        }

        @Override
        public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
            super.connectEnd(call, inetSocketAddress, proxy, protocol);
            if (inetSocketAddress != null && protocol != null) {
                LogcatUtils.writeLogcat("connectEnd", "inetSocketAddress = " + inetSocketAddress.toString() + ", protocol = " + protocol.toString());
            }
        }

        @Override
        public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
            super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
            if (inetSocketAddress != null && protocol != null && ioe != null) {
                LogcatUtils.writeLogcat("connectFailed", "inetSocketAddress = "
                        + inetSocketAddress.toString() + ", protocol = " + protocol.toString() + ", ioe = " + ioe.getMessage());
            }
            // The failure is reported even when the logcat line above was skipped because a value
            // was missing.
            HashMap<String, Object> map = new HashMap<>();
            map.put("error-type", "connectFailed");
            map.put("full-url", call.request().headers().get("full-url"));
            map.put("error", ThrowableUtils.getFullStackTrace(ioe));
            LogRecorder.trackMap("network-error-connectFailed", map);
        }

        @Override
        public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
            super.connectStart(call, inetSocketAddress, proxy);
            if (inetSocketAddress != null) {
                LogcatUtils.writeLogcat("connectStart", "inetSocketAddress = " + inetSocketAddress.toString());
            }
        }

        @Override
        public void connectionAcquired(Call call, Connection connection) {
            super.connectionAcquired(call, connection);
            // Any exception while building the log text is caught, so logging cannot abort
            // connection handling.
            try {
                LogcatUtils.writeLogcat("connectionAcquired", "connection = " + connection.route().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void connectionReleased(Call call, Connection connection) {
            super.connectionReleased(call, connection);
            try {
                LogcatUtils.writeLogcat("connectionReleased", "connection = " + connection.route().toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
            super.dnsEnd(call, domainName, inetAddressList);
            LogcatUtils.writeLogcat("dnsEnd", "domainName = " + domainName);
        }

        @Override
        public void dnsStart(Call call, String domainName) {
            super.dnsStart(call, domainName);
            LogcatUtils.writeLogcat("dnsStart", "domainName = " + domainName);
        }


    };

    static {
        // Must stay after dispatcher and eventListener in the source, because static initializers
        // run in textual order and createClient would otherwise read both as null.
        clientPool.put(3000, createClient(3000));
    }

    private RequestClient() {
    }

    /**
     * 创建指定超时时间的OkHttpClient，连接池从共享的连接池列表中按当前下标选取
     *
     * @param timeout 超时时间，ms
     * @return 返回一个OkHttpClient
     */
    private static OkHttpClient createClient(int timeout) {
        // callTimeout uses the same value, so the whole call, including redirects and retries, is
        // also bounded by timeout ms.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .callTimeout(timeout, TimeUnit.MILLISECONDS).connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS).readTimeout(timeout, TimeUnit.MILLISECONDS).dispatcher(dispatcher);

        ConnectionPool connectionPool = null;
        ConnectionPoolManager instance = ConnectionPoolManager.getInstance();
        // Locks the poolIndex object so that concurrent createClient calls cannot both add pools
        // for the same index.
        synchronized (instance.poolIndex) {
            // Grows the list until the index is valid, wrapping an index above 5 to 0. With index
            // 3 and 2 pools, two pools are added and pool 3 is used. With index 7 and 2 pools, one
            // pool is added, the index resets, and pool 0 is used.
            while (instance.poolIndex.get() >= instance.connectionPools.size()) {
                // Each new pool keeps at most 3 idle connections, each for up to 2 minutes.
                instance.connectionPools.add(new ConnectionPool(3, 2, TimeUnit.MINUTES));
                if (instance.poolIndex.get() > 5) {
                    instance.poolIndex.set(0);
                }
            }
            connectionPool = instance.connectionPools.get(instance.poolIndex.get());
        }
        builder.connectionPool(connectionPool);
        builder.eventListener(eventListener);
        // Application interceptors run in the order they were added, so in debug builds
        // LoggingInterceptor wraps NetMonitorInterceptor.
        if (MaxAppTool.isAppDebug()) {
            builder.addInterceptor(new LoggingInterceptor());
        }
        // Each client gets a fresh monitor, so every timeout has its own statistics window and
        // counters.
        builder.addInterceptor(new NetMonitorInterceptor());
        return builder.build();
    }

    /**
     * synchronized makes the check-then-create atomic, so two threads asking for a new timeout
     * share one client instead of each building one.
     */
    public static synchronized OkHttpClient getByTimeout(int timeout) {
        OkHttpClient client = clientPool.get(timeout);
        if (client != null) {
            return client;
        } else {
            OkHttpClient okHttpClient = createClient(timeout);
            clientPool.put(timeout, okHttpClient);
            return okHttpClient;
        }
    }

    /**
     * Returns the same Dispatcher that every cached client was built with.
     */
    public static Dispatcher getDispatcher() {
        return dispatcher;
    }
}
