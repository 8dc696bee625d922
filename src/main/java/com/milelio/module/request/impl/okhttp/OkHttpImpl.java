/*
 * Adapts the IRequest verbs to OkHttp. Each verb copies the non-null header values into an OkHttp
 * request, wraps the body with the given content type where the verb has one, and hands the
 * request to send. send runs the call synchronously through the client cached for the timeout and
 * packs url, status, headers and body into a map. It passes either that map or the IOException to
 * the callback together with the main-thread handler. MaxPerformance sessions bracket the network
 * call and the body parsing, and a timeout failure calls rotatePool on ConnectionPoolManager.
 */
package com.milelio.module.request.impl.okhttp;

import android.util.ArrayMap;

import com.blankj.utilcode.util.ThreadUtils;
import com.milelio.common.log.LogcatUtils;
import com.milelio.common.log.MaxUILogger;
import com.milelio.core.dsl.util.JsonUtils;
import com.milelio.core.monitor.MaxPerformance;
import com.milelio.module.ConnectionPoolManager;
import com.milelio.module.request.IRequest;
import com.milelio.module.request.RequestModule;
import com.milelio.module.request.impl.original.HttpImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpImpl implements IRequest {

    /**
     * Blocks the calling thread until the whole body has been read; try-with-resources closes the
     * response on both the normal and the exceptional exit.
     */
    public final void send(Request r, int timeout, RequestModule.RequestImplResult requestImplResult) {
        LogcatUtils.writeLogcat("request", r.toString());
        long currentTimeMillis = System.currentTimeMillis();
        OkHttpClient okHttpClient = RequestClient.getByTimeout(timeout);
        int session = MaxPerformance.beginSession(requestImplResult.router + ":request:" + requestImplResult.id + "\r\n" + requestImplResult.headerStr, "network");

        // HTTP error codes such as 404 arrive here as normal responses, because OkHttp throws
        // IOException only for transport failures.
        try (Response response = okHttpClient.newCall(r).execute()) {
            // Ended right after execute returns, so the session measures only the round trip; the
            // catch ends it as well, so a begun session is ended on both paths.
            MaxPerformance.endSession(session);
            int requestBodySession = MaxPerformance.beginSession("request parse" + requestImplResult.id, "network");
            ArrayMap<String, Object> result = new ArrayMap<>();
            // Read from the response's request, so after redirects this is the final URL rather
            // than the one originally sent.
            result.put("url", response.request().url().toString());
            result.put("status", response.code());
            result.put("headers", JsonUtils.toJson(response.headers()));
            InputStream body = response.body().byteStream();
            // The entire body is read into one string using UTF-8, whatever charset the server
            // declares.
            result.put("body", HttpImpl.is2String(body, "utf-8"));
            MaxPerformance.endSession(requestBodySession);
            MaxUILogger.d("tiny-logger.NET", "\u2551result=" + result);
            MaxUILogger.d("tiny-logger.NET", "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
            requestImplResult.result(result, ThreadUtils.getMainHandler(), false);
            // On each success this ConnectionPoolManager counter is set back to 15.
            ConnectionPoolManager.getInstance().tickCountdown.set(15);
            LogcatUtils.writeLogcat("request", "response=" + result + "\n duration=" + (System.currentTimeMillis() - currentTimeMillis) + ", pool=" + okHttpClient.connectionPool().hashCode() + ", running=" + okHttpClient.dispatcher().runningCallsCount());
        } catch (IOException e) {
            MaxPerformance.endSession(session);
            LogcatUtils.writeLogcat("response Exception", e.getMessage() + "\n duration=" + (System.currentTimeMillis() - currentTimeMillis) + ", pool=" + okHttpClient.connectionPool().hashCode() + ", running=" + okHttpClient.dispatcher().runningCallsCount());
            // The null check comes first so that a message-less exception cannot throw here; only
            // messages containing "timeout" lead to rotatePool.
            if (e.getMessage() != null && e.getMessage().contains("timeout")) {
                ConnectionPoolManager.getInstance().rotatePool();
            }
            requestImplResult.result(e, ThreadUtils.getMainHandler(), false);
        }
    }

    @Override
    public void delete(String url, HashMap<String, String> header, byte[] body, int timeout, String contentType, RequestModule.RequestImplResult requestImplResult) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        okhttp3.Headers.Builder okBuilder = new okhttp3.Headers.Builder();
        // header must not be null; entries with null values are dropped silently here, while post
        // logs them.
        for (String key : header.keySet()) {
            if (header.get(key) != null) {
                okBuilder.add(key, header.get(key));
            }
        }
        // MediaType.parse returns null for a malformed contentType, and the body is then sent
        // without a Content-Type.
        RequestBody requestBody = RequestBody.create(body, MediaType.parse(contentType));
        okhttp3.Request okhttp3Request = builder.delete(requestBody).url(url).headers(okBuilder.build()).build();
        send(okhttp3Request, timeout, requestImplResult);
    }

    @Override
    public void get(String url, HashMap<String, String> header, int timeout, RequestModule.RequestImplResult requestImplResult) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        okhttp3.Headers.Builder okBuilder = new okhttp3.Headers.Builder();
        for (String key : header.keySet()) {
            if (header.get(key) != null) {
                okBuilder.add(key, header.get(key));
            }
        }
        // The headers set here replace any already on the builder; a full-url entry in the map is
        // what makes NetMonitorInterceptor measure this call.
        okhttp3.Request okhttp3Request = builder.get().url(url).headers(okBuilder.build()).build();
        send(okhttp3Request, timeout, requestImplResult);
    }

    @Override
    public void post(String url, HashMap<String, String> header, byte[] body, int timeout, String contentType, RequestModule.RequestImplResult requestImplResult) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        okhttp3.Headers.Builder okBuilder = new okhttp3.Headers.Builder();
        for (String key : header.keySet()) {
            if (header.get(key) != null) {
                okBuilder.add(key, header.get(key));
            } else {
                // Null values are logged by key and then skipped.
                MaxUILogger.e("tiny-logger.NET", "\u2551request====>>header param is null,key=" + key);
            }

        }
        RequestBody requestBody = RequestBody.create(body, MediaType.parse(contentType));
        okhttp3.Request okhttp3Request = builder.post(requestBody).url(url).headers(okBuilder.build()).build();
        send(okhttp3Request, timeout, requestImplResult);
    }

    @Override
    public void put(String url, HashMap<String, String> header, byte[] body, int timeout, String contentType, RequestModule.RequestImplResult requestImplResult) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        okhttp3.Headers.Builder okBuilder = new okhttp3.Headers.Builder();
        for (String key : header.keySet()) {
            if (header.get(key) != null) {
                okBuilder.add(key, header.get(key));
            }
        }
        RequestBody requestBody = RequestBody.create(body, MediaType.parse(contentType));
        okhttp3.Request okhttp3Request = builder.put(requestBody).url(url).headers(okBuilder.build()).build();
        send(okhttp3Request, timeout, requestImplResult);
    }
}
