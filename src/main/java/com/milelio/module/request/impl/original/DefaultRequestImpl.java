/*
 * Maps the four verb calls of IRequest onto one HttpRequest shape and hands it to HttpImpl, which
 * runs it on a worker thread. Each verb copies the headers, puts the timeout in flags and, except
 * for get, adds a body holding the content type, the bytes and a lowercase method name.
 * sendRequest then turns the listener's outcome into a callback call: a map of url, status,
 * headers and body on success, or the exception or an error string otherwise.
 */
package com.milelio.module.request.impl.original;

import android.os.Handler;

import com.milelio.common.log.MaxUILogger;
import com.milelio.core.dsl.util.JsonUtils;
import com.milelio.module.ConnectionListener;
import com.milelio.module.HttpRequest;
import com.milelio.module.request.IRequest;
import com.milelio.module.request.RequestModule;
import com.whl.quickjs.wrapper.QuickJSException;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DefaultRequestImpl implements IRequest {
    public final void sendRequest(HttpRequest httpRequest, final RequestModule.RequestImplResult callback) {
        // Taken before the request is queued, so the elapsed time logged later includes time spent
        // waiting in the executor as well as the round trip.
        final Date startTime = new Date();
        MaxUILogger.d("tiny-logger.NET", "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        MaxUILogger.d("tiny-logger.NET", "\u2551" + RequestModule.timeFormat.format(startTime));
        MaxUILogger.d("tiny-logger.NET", "\u2551" + httpRequest.toString());
        HttpImpl.execute(httpRequest, new ConnectionListener() {
            // HttpImpl calls this only for a 200 response, on its worker thread, and disconnects
            // as soon as it returns, so the body has to be read here; the handler is passed along
            // untouched.
            @Override
            public void onConnected(Handler handler, HttpURLConnection connection) {
                final Date endTime = new Date();
                final Map<String, Object> result;
                try {
                    result = new HashMap<>();
                    result.put("url", connection.getURL().toString());
                    result.put("status", connection.getResponseCode());
                    result.put("headers", JsonUtils.toJson(connection.getHeaderFields()));
                    // Always decoded as UTF-8, whatever charset the response declares; a read
                    // error is rethrown by is2String and reaches the catch blocks, so the caller
                    // gets the exception rather than a partial body.
                    result.put("body", HttpImpl.is2String(connection.getInputStream(), "utf-8"));
                    if (callback != null) {
                        callback.result(result, handler, false);
                    }
                    MaxUILogger.d("tiny-logger.NET", "\u2551" + RequestModule.timeFormat.format(endTime) + " (\u8017\u65f6" + (endTime.getTime() - startTime.getTime()) + "ms)");
                    MaxUILogger.d("tiny-logger.NET", "\u2551result=" + result);
                } catch (QuickJSException e) {
                    // Both catch branches hand the exception object itself to the callback, so
                    // callers tell a failure from a Map result by its type.
                    if (callback != null) {
                        callback.result(e, handler, false);
                    }
                } catch (Exception exception) {
                    if (callback != null) {
                        callback.result(exception, handler, false);
                    }
                }
                MaxUILogger.d("tiny-logger.NET", "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
            }

            // Reached for a non-200 status, with the error body or null, and for an exception in
            // HttpImpl, with status -1 and the exception message.
            @Override
            public void onError(Handler handler, int statusCode, String response) {
                final Date endTime = new Date();
                // For example, a 404 with the body "not found" gives "code = 404, message = not
                // found", and a missing error body prints as "null".
                final String result = "code = " + statusCode + ", message = " + response;
                if (callback != null) {
                    callback.result(result, handler, false);
                }
                MaxUILogger.d("tiny-logger.NET", "\u2551" + RequestModule.timeFormat.format(endTime) + " (\u8017\u65f6" + (endTime.getTime() - startTime.getTime()) + "ms)");
                MaxUILogger.d("tiny-logger.NET", "\u2551result=" + result);
                MaxUILogger.d("tiny-logger.NET", "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
            }
        });
    }

    /**
     * The timeout travels in flags, which openConnection uses for both the connect and read
     * timeouts; 0 or less falls back to 15000 ms connect and 20000 ms read.
     */
    @Override
    public void post(String url, HashMap<String, String> headers, byte[] data,
                     int timeout, String contentType, RequestModule.RequestImplResult callback) {
        HttpRequest httpRequest = new HttpRequest(url).addHeaders(headers);
        httpRequest.body = new HttpRequest.RequestBody(contentType, data, "post");
        httpRequest.flags = timeout;

        sendRequest(httpRequest, callback);
    }

    @Override
    public void get(String url, HashMap<String, String> headers, int timeout, RequestModule.RequestImplResult callback) {
        HttpRequest httpRequest = new HttpRequest(url).addHeaders(headers);

        // A null body is what makes openConnection pick GET, leave output off and skip the content
        // headers.
        httpRequest.body = null;
        httpRequest.flags = timeout;

        sendRequest(httpRequest, callback);
    }

    @Override
    public void put(String url, HashMap<String, String> headers, byte[] data,
                    int timeout, String contentType, RequestModule.RequestImplResult callback) {
        HttpRequest httpRequest = new HttpRequest(url).addHeaders(headers);
        httpRequest.body = new HttpRequest.RequestBody(contentType, data, "put");
        httpRequest.flags = timeout;
        sendRequest(httpRequest, callback);
    }

    @Override
    public void delete(String url, HashMap<String, String> headers, byte[] data,
                       int timeout, String contentType, RequestModule.RequestImplResult callback) {
        HttpRequest httpRequest = new HttpRequest(url).addHeaders(headers);
        // Delete carries a body, so openConnection upper-cases the method to DELETE and enables
        // output for it just as for post and put.
        httpRequest.body = new HttpRequest.RequestBody(contentType, data, "delete");
        httpRequest.flags = timeout;
        sendRequest(httpRequest, callback);
    }
}
