/*
 * Exposes get, post, put and delete to script code and sends each through handleRequest.
 * handleRequest reads the option object on the calling thread, copies the values it needs out of
 * the script objects, and hands sendRequest to a pooled background thread. sendRequest signs the
 * body through SignVerifyInterceptor, lets RequestController's cache interceptor take over the
 * call, and otherwise dispatches to the IRequest transport with a RequestResultHandler as
 * callback. listen, stopListen and onDestroy drive the shared NetworkSpeedMonitor, and
 * setResponseProperty turns response values into script properties.
 */
package com.milelio.module.request;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ThrowableUtils;
import com.google.gson.Gson;
import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.common.log.LogcatUtils;
import com.milelio.common.log.MaxUILogger;
import com.milelio.core.MaxUIModule;
import com.milelio.core.monitor.MaxExceptionMonitor;
import com.milelio.core.monitor.MaxPerformance;
import com.milelio.module.HeaderMapTypeToken;
import com.milelio.module.NetworkSpeedMonitor;
import com.milelio.module.RequestResultHandler;
import com.milelio.mqtt.core.box.BoxManager;
import com.milelio.mqtt.core.box.bean.BoxUrl;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;
import com.whl.quickjs.wrapper.QuickJSContext;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class RequestModule extends MaxUIModule {
    public static final String appName = AppUtils.getAppName();
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.CHINA);

    /**
     * Transport that performs the network call for every method; it is supplied once through the
     * constructor.
     */
    public final IRequest requestImpl;
    /**
     * Last speed-listener callback this module registered, kept so onDestroy can remove it from
     * the monitor's shared list.
     */
    public JSFunction listenCallback;

    public RequestModule(IRequest requestImpl) {
        this.requestImpl = requestImpl;
    }

    public static final String URL = "url";
    public static final String HEADERS = "headers";
    public static final String BODY = "body";
    public static final String GET = "get";
    public static final String POST = "post";
    public static final String DELETE = "delete";
    public static final String PUT = "put";
    public static final String STATUS = "status";

    /**
     * str is the method name; sendRequest dispatches only GET, POST, PUT or DELETE.
     */
    public final void handleRequest(JSObject optionObj, String str) {
        LogcatUtils.readFlag();
        long time = System.currentTimeMillis();
        int sessionId = MaxPerformance.beginSession("收到网络请求Api调用:"+time, "network");
        String url = optionObj.getString(URL);
        JSObject headersObj = optionObj.getJSObject(HEADERS);
        // Accepts "header" as a second key when "headers" is absent.
        if (headersObj == null) {
            headersObj = optionObj.getJSObject("header");
        }
        JSObject paramsJSObject = optionObj.getJSObject("params");
        Integer timeout = optionObj.getInteger("timeout");
        String mediaType = optionObj.getString("mediaType");
        String unique = optionObj.getString("unique");
        String env = optionObj.getString("env");
        JSFunction success = optionObj.getJSFunction("success");
        JSFunction fail = optionObj.getJSFunction("fail");
        HashMap<String, String> headers = null;
        if (headersObj != null) {
            String headerJson = headersObj.stringify();
            if (!TextUtils.isEmpty(headerJson)) {
                // Headers go through their JSON text into a string map. A null parse result falls
                // back to an empty map, so headers stays null only when no header object was
                // given.
                headers = (HashMap<String, String>) new Gson().fromJson(headerJson, new HeaderMapTypeToken(this).getType());
            }
            if (headers == null) {
                headers = new HashMap<String, String>();
            }
        }
        String headerStr = "";
        // One-element arrays let the edge-mode block below replace these values while the lambda
        // still captures an effectively final reference.
        String[] paramStr = {""};
        if (paramsJSObject != null) {
            paramStr[0] = paramsJSObject.stringify();
        }
        // Both objects are stringified before they are released because the background thread must
        // not touch script objects after they are freed.
        if (headersObj != null) {
            headerStr = headersObj.stringify();
        }
        if (headersObj != null) {
            headersObj.release();
        }
        if (paramsJSObject != null) {
            paramsJSObject.release();
        }
        String[] urlStr = {url};
        // startsWith("http") admits both http and https; an empty url or any other scheme goes to
        // the fail branch.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            if (BoxManager.isEdgeMode()) {
                try {

                    // In edge mode the params must carry an httpData object, and its uri replaces
                    // url. When that uri differs from url and a box url exists, the request goes
                    // to the box base url and the full box url is written back into the params
                    // with boxSign set. Any parse failure is logged, and the request continues
                    // with whatever values were already set.
                    JSONObject httpData = new JSONObject(paramStr[0]);
                    JSONObject reqData = httpData.getJSONObject("httpData");
                    String originUrl = reqData.optString("uri", url);
                    boolean sameUrl = url.equals(originUrl);
                    // the uri from the params becomes the full url unless a box url replaces it
                    url = originUrl;

                    if (!sameUrl) {
                        BoxUrl boxUrl = BoxManager.getServiceUrl(originUrl);
                        if (boxUrl != null) {
                            MaxUILogger.e("BoxUrlOld", originUrl);
                            // urlStr[0], the transport target, gets only the base url, while url
                            // keeps the full url for the full-url header.
                            urlStr[0] = boxUrl.getBaseUrl();
                            MaxUILogger.e("BoxUrlNew", boxUrl.getFullUrl());
                            url = boxUrl.getFullUrl();

                            reqData.put("uri", url);
                            // boxSign makes SignVerifyInterceptor sign even when the host does not
                            // match its pattern.
                            reqData.put("boxSign", true);
                            paramStr[0] = httpData.toString();
                        }
                    }
                } catch (Exception e) {
                    MaxUILogger.e("localRequest", "RequestModule.parseJSObject,error::::\noriginUrl = " + url + "\nparam = " + paramStr[0] + "\nfullstack = " + ThrowableUtils.getFullStackTrace(e));
                }
            }
            if (headers != null) {
                headers.put("full-url", url);
            }

            // The 3000 shown here is the same default timeout that sendRequest applies.
            LogcatUtils.writeLogcat("request", "url=" + urlStr[0] + ", body=" + paramStr[0] + ", timeout=" + (timeout == null ? 3000 : timeout));

            // The worker thread gets its own copy of the map, which is empty when no headers were
            // given.
            HashMap<String, String> finalHeaders = new HashMap<String, String>();
            if (headers != null) {
                finalHeaders.putAll(headers);
            }
            String finalHeaderStr = headerStr;

            ThreadUtils.getCachedPool().execute(() -> {
                sendRequestSafely(optionObj, str, time, urlStr[0], timeout, mediaType, unique, env, success, fail, paramStr, finalHeaderStr, finalHeaders);
            });

            // Ends after scheduling, so this session measures only the preparation on the calling
            // thread, not the network call.
            MaxPerformance.endSession(sessionId);
        } else {
            // On this path fail is invoked at once, and both callbacks and the option object are
            // released because no result handler is created to receive them.
            invokeCallback(fail, "Expected URL scheme 'http' or 'https' but no scheme was found, url=" + url);
            releaseFunction(fail);
            releaseFunction(success);
            optionObj.release();
        }
    }

    /**
     * Catches exceptions from sendRequest on the pool thread and reports them to the exception
     * monitor so they do not escape the executor.
     */
    private void sendRequestSafely(JSObject optionObj, String str, long time, String url, Integer timeout, String mediaType, String unique, String env, JSFunction success, JSFunction fail, String[] paramStr, String finalHeaderStr, HashMap<String, String> headers) {
        try {
            sendRequest(optionObj, str, time, url, timeout, mediaType, unique, env, success, fail, paramStr, finalHeaderStr, headers);
        } catch (Exception e) {
            MaxExceptionMonitor.onException(e);
        }
    }

    /**
     * url is the transport target chosen by handleRequest. paramStr[0] is overwritten with the
     * signed params, so the cache interceptor and the transport see the same signed body.
     */
    public final void sendRequest(JSObject optionObj, String str, long time, String url, Integer timeout, String mediaType, String unique, String env, JSFunction success, JSFunction fail, String[] paramStr, String finalHeaderStr, HashMap<String, String> headers) {
        int session = MaxPerformance.beginSession("准备发起网络请求:"+time + "\r\n" + paramStr[0], "network");
        int signSession = MaxPerformance.beginSession("加签:"+time, "network");
        paramStr[0] = SignVerifyInterceptor.getInstance().getSignParams(url, paramStr[0]);
        MaxPerformance.endSession(signSession);
        // The handler receives the page router, the callbacks and the option object, and it is
        // used later to deliver the result.
        RequestImplResult callback = new RequestResultHandler(this, getInstanceContext().getMaxPageBundle().getRouter().toString(), url, unique, env, finalHeaderStr, paramStr[0], success, fail, optionObj);
        callback.headerStr = paramStr[0];
        // The interceptor is consulted only when unique is set, with unique passed as projectId
        // and env as appId. Status 2 means the interceptor has taken the request over and no
        // network call is made. Any other value, including the 0 returned when caching is off,
        // falls through to the transport.
        if (!StringUtils.isEmpty(unique)) {
            int sssionEmbededService = MaxPerformance.beginSession("网络请求过滤器:"+time, "network");
            int status = RequestController.intercepts(url, str, unique, env, headers, paramStr[0], StringUtils.isEmpty(mediaType) ? "application/json;charset=utf-8" : mediaType, callback);
            MaxPerformance.endSession(sssionEmbededService);
            if (status == 2) {
                MaxPerformance.endSession(session);
                return;
            }
        }
        // A method string that matches no case sends nothing. GET carries no body, and the others
        // send the params as UTF-8 bytes. The timeout defaults to 3000 and the media type to
        // application/json;charset=utf-8.
        switch (str) {
            case GET:
                requestImpl.get(url, headers, timeout != null ? timeout : 3000, callback);
                break;
            case PUT:
                requestImpl.put(url, headers, paramStr[0].getBytes(StandardCharsets.UTF_8), timeout != null ? timeout : 3000, !StringUtils.isEmpty(mediaType) ? mediaType : "application/json;charset=utf-8", callback);
                break;
            case DELETE:
                requestImpl.delete(url, headers, paramStr[0].getBytes(StandardCharsets.UTF_8), timeout != null ? timeout : 3000, !StringUtils.isEmpty(mediaType) ? mediaType : "application/json;charset=utf-8", callback);
                break;
            case POST:
                requestImpl.post(url, headers, paramStr[0].getBytes(StandardCharsets.UTF_8), timeout != null ? timeout : 3000, !StringUtils.isEmpty(mediaType) ? mediaType : "application/json;charset=utf-8", callback);
                break;
        }
    }

    /**
     * Does nothing once the page instance is released or when fn is null, so result paths can call
     * it without checks.
     */
    public final void invokeCallback(JSFunction fn, Object param) {
        if (getInstanceContext().isReleased()) {
            return;
        }

        if (fn == null) {
            return;
        }

        fn.callVoid(param);
    }

    /**
     * Null-safe, so optional success and fail functions can be released without checks.
     */
    public final void releaseFunction(JSFunction fn) {
        if (fn == null) {
            return;
        }
        fn.release();
    }

    /**
     * An inner, non-static class, so each result handler is bound to the module instance that
     * created it. id is the creation time in milliseconds, isOver starts false, and result is an
     * empty default for subclasses to override.
     */
    public abstract class RequestImplResult {
        public long id;//用来标记本次请求
        public String router;
        public String headerStr;
        public volatile AtomicBoolean isOver;

        public RequestImplResult(String router) {
            this.id = System.currentTimeMillis();
            this.isOver = new AtomicBoolean(false);
            this.router = router;
        }

        public void result(Object result, Handler handler, boolean fromCache) {

        }
    }

    @MaxUIMethodAnnotation
    public void get(@MaxUIParamsAnnotation JSObject options) {
        handleRequest(options, GET);
    }

    @MaxUIMethodAnnotation
    public void post(@MaxUIParamsAnnotation JSObject options) {
        handleRequest(options, POST);
    }

    @MaxUIMethodAnnotation
    public void put(@MaxUIParamsAnnotation JSObject options) {
        handleRequest(options, PUT);
    }

    @MaxUIMethodAnnotation
    public void delete(@MaxUIParamsAnnotation JSObject options) {
        handleRequest(options, DELETE);
    }

    /**
     * Strings that look like a JSON object or array are parsed into script values: "{\"a\":1}"
     * becomes an object and "[1,2]" an array, while a null parse result keeps the raw string. A
     * missing or non-string value is set as "".
     */
    public final void setResponseProperty(JSObject jsPostnewCommon, String key, QuickJSContext jsContext, Map map, String mediaType) {
        if (!(map.get(key) instanceof String) || map.get(key) == null) {
            jsPostnewCommon.setProperty(key, "");
            return;
        }
        String value = (String) map.get(key);
        if (value != null && value.startsWith("{") && value.trim().endsWith("}")) {
            Object object = jsContext.parse((String) map.get(key));
            if (object != null) {
                // The parsed object is released after it is attached to the property.
                jsPostnewCommon.setProperty(key, (JSObject) object);
                ((JSObject) object).release();
            } else {
                jsPostnewCommon.setProperty(key, (String) map.get(key));
            }
        } else if (value != null && value.startsWith("[") && value.trim().endsWith("]")) {
            Object object = jsContext.parse((String) map.get(key));
            if (object != null) {
                jsPostnewCommon.setProperty(key, (JSArray) object);
            } else {
                jsPostnewCommon.setProperty(key, (String) map.get(key));
            }
        } else if (!StringUtils.isEmpty(mediaType) && !mediaType.contains("text/plain")) {
            Object obj = map.get(key);
            if (obj != null) {
                if (obj instanceof Integer) {
                    jsPostnewCommon.setProperty(key, (Integer) obj);
                } else if (obj instanceof Long) {
                    jsPostnewCommon.setProperty(key, (Long) obj);
                } else if (obj instanceof Double) {
                    jsPostnewCommon.setProperty(key, (Double) obj);
                } else {
                    jsPostnewCommon.setProperty(key, (String) obj);
                }
            }
        } else {
            jsPostnewCommon.setProperty(key, value);
        }
    }

    /**
     * Alive only while the context, if it is an Activity, is neither finishing nor destroyed, and
     * the instance context exists and is not released.
     */
    public static boolean isModuleAlive(RequestModule module) {
        Context context = module.getAndroidContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return false;
            }
        }
        if (module.getInstanceContext() == null || module.getInstanceContext().isReleased()) {
            return false;
        }
        return true;
    }

    @MaxUIMethodAnnotation
    public void listen(@MaxUIParamsAnnotation JSObject jsObject) {
        if (jsObject == null) {
            return;
        }
        Integer rateTime = jsObject.getInteger("rateTime");
        Integer threshold = jsObject.getInteger("speed");
        JSFunction callback = jsObject.getJSFunction("callback");
        // The defaults are a 5-second interval and a speed threshold of 1024. For example,
        // rateTime 5 becomes a timeoutMs of 5000.
        if (rateTime == null) {
            rateTime = 5;
        }
        if (threshold == null) {
            threshold = 1024;
        }
        if (callback != null) {
            // hold keeps the function usable after this call returns, because the monitor invokes
            // it later.
            callback.hold();
            NetworkSpeedMonitor.getInstance().callbacks.add(callback);
            listenCallback = callback;
        }
        NetworkSpeedMonitor monitor = NetworkSpeedMonitor.getInstance();
        // Settings apply only while the monitor is idle; a second listen during a run only adds
        // its callback. The probe thread is created once and reused.
        if (!monitor.running) {
            if (monitor.handler == null) {
                (monitor.handlerThread = new HandlerThread("monitorNetworkThread")).start();
                monitor.handler = new Handler(monitor.handlerThread.getLooper());
            }
            monitor.threshold = threshold;
            monitor.timeoutMs = rateTime * 1000;
            monitor.running = true;
            monitor.runProbe();
        }
    }

    @MaxUIMethodAnnotation
    public void stopListen() {
        // Only clears the running flag. Registered callbacks stay in the list and the handler
        // thread is not quit.
        NetworkSpeedMonitor monitor = NetworkSpeedMonitor.getInstance();
        if (monitor.handler != null) {
            monitor.running = false;
        }
    }

    @Override
    public void onDestroy() {
        // Removes only the last callback this module registered.
        if (listenCallback != null) {
            NetworkSpeedMonitor.getInstance().callbacks.remove(listenCallback);
        }
    }
}
