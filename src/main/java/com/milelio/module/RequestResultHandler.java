/*
 * Receives the outcome of one request and turns it into at most one JS callback on the engine
 * thread. result caches fresh map responses and then lets only the first call through. A map goes
 * to deliverResponse and onSuccess; a string or exception goes to onError with null or a status
 * object. With no onError, the failure is instead tracked and may be shown as a toast. Each path
 * that invokes a callback releases onSuccess, onError and jsHolder afterwards.
 */
package com.milelio.module;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.milelio.common.log.MaxUILogger;
import com.milelio.core.apm.LogRecorder;
import com.milelio.core.monitor.MaxPerformance;
import com.milelio.module.request.RequestController;
import com.milelio.module.request.RequestModule;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;
import com.whl.quickjs.wrapper.QuickJSContext;
import com.whl.quickjs.wrapper.QuickJSException;

import java.util.HashMap;
import java.util.Map;

/** Delivers a request result to the JS success or error callback. */
public class RequestResultHandler extends RequestModule.RequestImplResult {
    public final String url;
    public final JSFunction onSuccess;
    public final JSFunction onError;
    public final RequestModule requestModule;
    /**
     * Released together with the callback functions at the end of each delivery path.
     */
    public final JSObject jsHolder;
    /**
     * Method, params, body and tag are kept only to key and fill the cache entry written in
     * result.
     */
    public final String cacheMethod;
    public final String cacheParams;
    public final String cacheBody;
    public final String cacheTag;

    public RequestResultHandler(RequestModule requestModule, String id, String url,
                                 String method, String params, String body, String tag,
                                 JSFunction onSuccess, JSFunction onError, JSObject jsHolder) {
        // RequestImplResult is an inner class of RequestModule, so its constructor needs the
        // enclosing instance supplied by this qualified super call.
        requestModule.super(id);
        this.requestModule = requestModule;
        this.url = url;
        this.cacheMethod = method;
        this.cacheParams = params;
        this.cacheBody = body;
        this.cacheTag = tag;
        this.onSuccess = onSuccess;
        this.onError = onError;
        this.jsHolder = jsHolder;
    }

    /**
     * Runs on the engine thread. It returns without invoking or releasing anything when the
     * hosting Activity is finishing or destroyed, or when the instance context is null or
     * released. A null result reaches onSuccess as null; otherwise a JS object with url, status,
     * headers and body is built.
     */
    private void deliverResponse(Object result, String url, JSFunction onSuccess,
                                 JSFunction onError, JSObject jsHolder) {
        Map<String, Object> response = (Map<String, Object>) result;
        Context context = requestModule.getAndroidContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        if (requestModule.getInstanceContext() == null || requestModule.getInstanceContext().isReleased()) {
            return;
        }
        QuickJSContext jsContext = requestModule.getJSContext();
        JSObject jsResult;
        if (response == null) {
            jsResult = null;
        } else {
            jsResult = jsContext.createNewJSObject();
            // url must be a String; anything else throws QuickJSException out of this method
            // before onSuccess or any release runs.
            if (!(response.get("url") instanceof String)) {
                throw new QuickJSException("request url format is not a string");
            }
            jsResult.setProperty("url", (String) response.get("url"));
            // status keeps its Java number type. Integer, Double and Float are accepted, so a Long
            // such as 200L throws with the url in the message.
            if (response.get("status") instanceof Integer) {
                jsResult.setProperty("status", ((Integer) response.get("status")).intValue());
            } else if (response.get("status") instanceof Double) {
                jsResult.setProperty("status", ((Double) response.get("status")).doubleValue());
            } else {
                if (!(response.get("status") instanceof Float)) {
                    throw new QuickJSException(jsResult.getString("url") + " status code format is not a number");
                }
                jsResult.setProperty("status", ((Float) response.get("status")).floatValue());
            }
            // Headers are converted with an empty content type. The resulting JS headers object is
            // then read for Content-Type, which guides the body conversion.
            requestModule.setResponseProperty(jsResult, "headers", jsContext, response, "");
            JSObject headers = jsResult.getJSObject("headers");
            String contentType = headers.getString("Content-Type");
            // The handle returned by getJSObject is released right after the header is read, while
            // the property stays on jsResult.
            headers.release();
            requestModule.setResponseProperty(jsResult, "body", jsContext, response, contentType);
        }
        // Only the onSuccess call is timed in this performance session, which is labelled with the
        // request id and url.
        int sessionId = MaxPerformance.beginSession("network callback:" + id + "\r\nurl:" + url, "network");
        requestModule.invokeCallback(onSuccess, jsResult);
        MaxPerformance.endSession(sessionId);
        if (jsResult != null) {
            jsResult.release();
        }
        // Both functions are released even though only onSuccess ran, because isOver blocks any
        // later delivery.
        requestModule.releaseFunction(onSuccess);
        requestModule.releaseFunction(onError);
        jsHolder.release();
    }

    @Override
    public void result(Object result, Handler engineHandler, boolean fromCache) {
        // Caching happens before the isOver check, so a later fresh map is still stored even when
        // its delivery is skipped.
        if (!fromCache && result instanceof Map) {
            RequestController.storeCache(url, cacheMethod, cacheParams, cacheBody, cacheTag, (Map<String, Object>) result);
        }
        // Deliver the result only once
        if (isOver.get()) {
            return;
        }
        isOver.set(true);
        if (result instanceof Map) {
            // Any response map goes to the success callback, whatever its status
            if (onSuccess != null) {
                // Dispatch to the JS engine thread
                requestModule.getEngineHandler().post(() -> {
                    deliverResponse(result, url, onSuccess, onError, jsHolder);
                });
            }
        } else {
            if (onError != null) {
                // Connectivity is checked on the calling thread, before posting, to choose the
                // payload.
                boolean isNetworkAvailable = NetworkUtils.isAvailable();
                if (!isNetworkAvailable) {
                    requestModule.getEngineHandler().post(() -> {
                        // Skips everything, releases included, when the module is no longer alive.
                        if (!RequestModule.isModuleAlive(requestModule)) {
                            return;
                        }
                        Map<String, Object> events = new HashMap<>();
                        events.put("full-url", url);
                        events.put("route",router);
                        LogRecorder.trackMap("network-error-unAvailable", events);
                        JSObject jsep = requestModule.getJSContext().createNewJSObject();
                        // A status of -1 marks no network, distinct from 504 for timeouts and -100
                        // for other exceptions below.
                        jsep.setProperty("status", -1);
                        requestModule.invokeCallback(onError, jsep);
                        jsep.release();

                        requestModule.releaseFunction(onSuccess);
                        requestModule.releaseFunction(onError);
                        jsHolder.release();
                    });
                } else {
                    // Dispatch to the JS engine thread
                    requestModule.getEngineHandler().post(() -> {
                        // A result that is neither a String nor an Exception, null included, makes
                        // this posted task do nothing.
                        if (result instanceof String) {
                            if (!RequestModule.isModuleAlive(requestModule)) {
                                return;
                            }
                            int sessionId = MaxPerformance.beginSession("network callback:" + id, "network");
                            Map<String, Object> events = new HashMap<>();
                            events.put("full-url", url);
                            events.put("route",router);
                            events.put("error", result);
                            LogRecorder.trackMap("network-error-data-string", events);
                            // A string result is only logged here; onError receives null rather
                            // than a status object.
                            requestModule.invokeCallback(onError, (Object) null);
                            requestModule.releaseFunction(onSuccess);
                            requestModule.releaseFunction(onError);
                            jsHolder.release();
                            MaxPerformance.endSession(sessionId);
                        } else if (result instanceof Exception) {
                            if (!RequestModule.isModuleAlive(requestModule)) {
                                return;
                            }
                            JSObject jsep = requestModule.getJSContext().createNewJSObject();
                            // Only an exact message of timeout maps to 504. For example, an
                            // exception with message timeout yields {status: 504}, while one with
                            // message reset yields {status: -100, msg: reset}.
                            if ("timeout".equals(((Exception) result).getMessage())) {
                                jsep.setProperty("status", 504);
                                Map<String, Object> events = new HashMap<>();
                                events.put("full-url", url);
                                events.put("route",router);
                                events.put("error", ((Exception) result).getMessage());
                                LogRecorder.trackMap("network-error-timeout", events);
                            } else {
                                jsep.setProperty("status", -100);
                                jsep.setProperty("msg", ((Exception) result).getMessage());
                                Map<String, Object> events = new HashMap<>();
                                events.put("full-url", url);
                                events.put("route",router);
                                events.put("error", ((Exception) result).getMessage());
                                LogRecorder.trackMap("network-error-other", events);
                            }
                            // This timing session wraps only the onError call.
                            int sessionId = MaxPerformance.beginSession("network callback:" + id, "network");
                            requestModule.invokeCallback(onError, jsep);
                            MaxPerformance.endSession(sessionId);
                            jsep.release();
                            requestModule.releaseFunction(onSuccess);
                            requestModule.releaseFunction(onError);
                            jsHolder.release();
                        }
                    });
                }
            } else {
                // Release the JSFunction instances
                requestModule.getEngineHandler().post(() -> {
                    // Only onSuccess and jsHolder are released here, because onError is null on
                    // this path.
                    requestModule.releaseFunction(onSuccess);
                    jsHolder.release();
                });
                // Without onError, the failure is reported to the user directly. Offline gives a
                // long toast and an event; an exception with message timeout gives a toast and a
                // timeout event; other exceptions are only tracked. A string result reports
                // nothing here.
                boolean isNetworkAvailable = NetworkUtils.isAvailable();
                if (!isNetworkAvailable) {
                    // These calls run on the thread that delivered the result, not the engine
                    // thread, and the toast is skipped once the page's instance context is
                    // released.
                    if (requestModule.getInstanceContext().isReleased()) {
                        MaxUILogger.e("page finished show toast fail !");
                    } else {
                        ToastUtils.showLong("无网络");
                    }
                    Map<String, Object> events = new HashMap<>();
                    events.put("full-url", url);
                    events.put("route",router);
                    LogRecorder.trackMap("network-error-unAvailable", events);
                } else if (result instanceof Exception) {
                    if ("timeout".equals(((Exception) result).getMessage())) {
                        Map<String, Object> events = new HashMap<>();
                        events.put("full-url", url);
                        events.put("route",router);
                        events.put("error", ((Exception) result).getMessage());
                        LogRecorder.trackMap("network-error-timeout", events);
                        if (requestModule.getInstanceContext().isReleased()) {
                            MaxUILogger.e("page finished show toast fail !");
                        } else {
                            ToastUtils.showLong("网络超时");
                        }
                    } else {
                        Map<String, Object> events = new HashMap<>();
                        events.put("full-url", url);
                        events.put("route",router);
                        events.put("error", ((Exception) result).getMessage());
                        LogRecorder.trackMap("network-error-other", events);
                    }
                }
            }
        }
    }
}
