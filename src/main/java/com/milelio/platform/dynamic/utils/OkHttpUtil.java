/*
 * Wraps one shared OkHttpClient with 10-second connect, read and write timeouts behind a lazily
 * created singleton, and sends JSON bodies by POST. A post builds headers and a request and
 * executes it synchronously on the caller's thread. It then reports through the Callback: success
 * with the body for a 2xx status, failed with the status code and body otherwise, or error on an
 * IOException.
 */
package com.milelio.platform.dynamic.utils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtil {

    private static OkHttpUtil INSTANCE = null;

    private OkHttpClient okHttpClient;

    private OkHttpUtil() {
        this.okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS).build();
    }

    public static OkHttpUtil getInstance() {
        if (INSTANCE == null) {
            synchronized (OkHttpUtil.class) {
                if (INSTANCE == null) {
                    INSTANCE = new OkHttpUtil();
                }
            }
        }
        return INSTANCE;
    }


    public void post(String url, String jsonParams, Callback callback) {
        post(url, jsonParams, null, callback);
    }

    /**
     * Blocks until a response arrives or a timeout fires, and try-with-resources closes the
     * response whichever branch runs. With a null callback the request is still sent and its
     * outcome is discarded.
     */
    public void post(String url, String jsonParams, Map<String, String> headers, Callback callback) {
        Request request = buildRequest(url, jsonParams, headers);

        try (Response response = okHttpClient.newCall(request).execute()) {
            if (callback != null) {
                if (response.isSuccessful()) {
                    callback.success(response.body().string());
                } else {
                    callback.failed(response.code(), response.body().string());
                }
            }
        } catch (IOException e) {
            if (callback != null) {
                callback.error(e);
            }
        }
    }

    private Headers buildHeaders(Map<String, String> headersParams) {

        Headers.Builder builder = new Headers.Builder();

        // 设置请求header
        if (headersParams != null && !headersParams.isEmpty()) {
            Iterator<String> iterator = headersParams.keySet().iterator();
            String key = "";
            while (iterator.hasNext()) {
                key = iterator.next();
                // set replaces any earlier value under the same name, so each map key yields
                // exactly one header.
                builder.set(key, headersParams.get(key));
            }
        }

        return builder.build();
    }

    private Request buildRequest(String url, String params, Map<String, String> headers) {

        // The JSON string is sent as given with a UTF-8 JSON content type; it is not parsed here.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params);

        return new Request.Builder()
                .url(url)
                .headers(buildHeaders(headers))
                .post(requestBody).build();
    }

    /**
     * When a callback is given, each post invokes one of these three methods according to how the
     * call ended.
     */
    public abstract static class Callback {
        public abstract void failed(int code, String msg);

        public abstract void error(IOException e);

        public abstract void success(String msg);
    }

}
