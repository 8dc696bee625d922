/*
 * Keeps one shared OkHttpClient and posts JSON bodies with it. getOkHttpClient lazily builds a
 * default client with double-checked locking, unless setOkHttpClient supplied one first. postJson
 * derives a per-call client for each timeout given, leaving the shared client unchanged. A non-2xx
 * status raises an exception; otherwise the optional handler maps the response, which is closed on
 * every path that obtained it.
 */
package com.sunmi.max.mudskipper;

import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

/**
 * 工具
 */
public class OkHttpUtil {

    /**
     * volatile lets a client built in one thread be seen by others on the unlocked fast path of
     * the double check.
     */
    private volatile static OkHttpClient CLIENT = null;

    /**
     * Replaces the shared client at any time, including after the default was built.
     */
    public static void setOkHttpClient(OkHttpClient client) {
        CLIENT = client;
    }

    public static OkHttpClient getOkHttpClient() {
        if (CLIENT == null) {
            synchronized (OkHttpUtil.class) {
                if (CLIENT == null) {

                    // The default pool keeps up to 5 idle connections for 3 minutes; async calls
                    // run on 5 to 20 threads with up to 1000 queued.
                    CLIENT = new OkHttpClient.Builder()
                            // 设置连接超时时间
                            .connectTimeout(Duration.ofSeconds(3))
                            // 设置读取超时时间
                            .readTimeout(Duration.ofSeconds(60))
                            // 设置写入超时时间
                            .writeTimeout(Duration.ofSeconds(60))
                            // 设置呼叫超时时间
                            .callTimeout(Duration.ofSeconds(60))
                            // 自定义连接池及清理策略
                            .connectionPool(new ConnectionPool(5, 3, TimeUnit.MINUTES))
                            // 重写异步调度器线程池
                            .dispatcher(new Dispatcher(new ThreadPoolExecutor(5, 20, 1, TimeUnit.MINUTES, new ArrayBlockingQueue(1000)))).build();
                }
            }
        }
        return CLIENT;
    }

    public static <R> R postJson(String url, Map<String, String> headers, String json
            , Duration connectTimeout, Duration readTimeout, Duration writeTimeout, Duration callTimeout
            , Function<Response, R> responseHandler) {
        OkHttpClient client = getOkHttpClient();

        if (StringUtils.isEmpty(url)) {
            throw new RuntimeException("uri can't be empty");
        }

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            throw new RuntimeException("uri should look like http://xxxx or https://xxxx");
        }
        // Each non-null timeout derives a new client; newBuilder shares the pool and dispatcher of
        // the original, so these overrides apply only to this call.
        if (connectTimeout != null) {
            client = client.newBuilder().connectTimeout(connectTimeout.toMillis(), TimeUnit.MILLISECONDS).build();
        }

        if (readTimeout != null) {
            client = client.newBuilder().readTimeout(readTimeout.toMillis(), TimeUnit.MILLISECONDS).build();
        }

        if (writeTimeout != null) {
            client = client.newBuilder().writeTimeout(writeTimeout.toMillis(), TimeUnit.MILLISECONDS).build();
        }

        if (callTimeout != null) {
            client = client.newBuilder().callTimeout(callTimeout.toMillis(), TimeUnit.MILLISECONDS).build();
        }

        Request.Builder builder = new Request.Builder().url(url);

        if (headers != null) {
            headers.forEach((key, value) -> {
                if (value != null) {
                    // Header names are upper-cased and null values skipped; addHeader keeps
                    // repeated names instead of replacing them.
                    builder.addHeader(key.toUpperCase(), value);
                }
            });
        }


        // A null body is sent as an empty body with the JSON media type.
        Request request = builder.post(RequestBody.create(MediaType.get("application/json; charset=utf-8")
                , json == null ? "" : json))
                .build();

        Response response;
        try {
            // IOException, timeouts included, is rethrown unchecked.
            response = client.newCall(request).execute();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        if (!response.isSuccessful()) {
            String msg = "request failed with code=" + response.code() + " and message=" + response.message();
            // release the connection before failing
            response.close();
            throw new RuntimeException(msg);
        } else if (responseHandler != null) {
            try {
                // The handler must read what it needs before returning, because the response is
                // closed right after.
                return responseHandler.apply(response);
            } finally {
                response.close();
            }
        }

        // Null is returned when there is no handler; the response is closed in that case too.
        response.close();
        // Without a handler the caller gets null.
        return null;
    }

}
