package com.sunmi.android.elephant.netcache.debug;

import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.milelio.common.log.MaxUILogger;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class DebuggerSocket {

    private static final String TAG = "Gambler";

    /**
     * Assigned both by getInstance and by the background task in init.
     */
    private static DebuggerSocket INSTANCE;
    private Request request;
    private OkHttpClient client;
    private WebSocket webSocket;
    /**
     * Starts true, so sendMsg does not drop entries before onOpen fires. Close or failure turns it
     * off until a later onOpen.
     */
    private volatile AtomicBoolean flag = new AtomicBoolean(true);

    public DebuggerSocket() {
        // Connects at construction; with no valid port webSocket stays null.
        connect2Server();
    }

    public static DebuggerSocket getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DebuggerSocket();
        }
        // webSocket is never reset to null here, so this retry happens only when an earlier
        // connect2Server returned early for lack of a port.
        if (INSTANCE.webSocket == null) {
            INSTANCE.connect2Server();
        }
        return INSTANCE;
    }


    private void connect2Server() {
        // A missing or non-positive port aborts the connection and leaves webSocket null.
        int port = SPUtils.getInstance().getInt("Gambler_websocket_port");
        if (port <= 0) {
            Log.d(TAG, "端缓存日志初始化失败");
            return;
        }
        // Client and request are built only once, so a port changed after the first successful
        // build does not change the URL.
        if (client == null) {
            client = new OkHttpClient();
        }
        //create a socket request
        if (request == null) {
            request = new Request.Builder().url("ws://" + "127.0.0.1" + ":" + port).build();
        }
        // create a websocket and send request
        webSocket = client.newWebSocket(request, listener);
        webSocket.request();
    }


    private WebSocketListener listener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            flag.set(true);
            Log.d(TAG, "端缓存日志连接成功");
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            // Text and binary messages from the server are ignored.
            super.onMessage(webSocket, text);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            // After a close, sendMsg logs an error and drops every entry.
            flag.set(false);
            Log.d(TAG, "端缓存日志连接已断开, reason = " + reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);
            flag.set(false);
            Log.d(TAG, "端缓存日志连接失败");
        }
    };

    public void sendMsg(String strategy, String url, String reqHeader, String reqParams,
                        int resStatus, String resHeader, String resBody, long updateTime) {
        // A dropped entry is lost; nothing is buffered for a later connection.
        if (!flag.get()) {
            MaxUILogger.d("tiny-logger.NET", "端缓存日志打印出错");
            return;
        }
        if (webSocket == null) {
            return;
        }

        // Created per call because SimpleDateFormat is not thread-safe. The long is read as epoch
        // milliseconds in the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String str = simpleDateFormat.format(updateTime);
        CacheLogModel model = new CacheLogModel(strategy, url, reqHeader, reqParams,
                resStatus, resHeader, resBody, str);
        webSocket.send(GsonUtils.toJson(model));
    }

    public static void init() {
        // Release builds never create the socket.
        if (!AppUtils.isAppDebug()) {
            return;
        }
        ThreadUtils.SimpleTask<Object> task = new ThreadUtils.SimpleTask<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                if (INSTANCE == null) {
                    INSTANCE = new DebuggerSocket();
                }
                return null;
            }

            @Override
            public void onSuccess(Object result) {

            }
        };
        // The 1500 ms delay runs on a cached thread pool, so the socket is opened off the calling
        // thread.
        ThreadUtils.executeByCachedWithDelay(task, 1500L, TimeUnit.MILLISECONDS);
    }
}
