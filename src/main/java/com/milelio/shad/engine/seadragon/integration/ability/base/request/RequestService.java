/*
 * Carries HTTP calls from QuickJS scripts out to HttpImpl and returns the results as JavaScript
 * callbacks. get, post, delete and put each build a Request with headers, optional body and
 * timeout. They reject local or literal-IP hosts, then pass the request to requestCall. On the
 * callback thread, requestCall copies URL, status, headers and body from the HttpURLConnection
 * into a plain map. It then posts a task to the supplied Handler, which builds a JS response
 * object and calls success. Failures reach fail either as the caught exception or as a "code = …,
 * message = …" string. For post and put, buildRequestBody picks form or JSON encoding from the
 * Content-Type header.
 */
package com.milelio.shad.engine.seadragon.integration.ability.base.request;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.net.InetAddresses;
import com.milelio.shad.engine.common.exception.PlatformException;
import com.milelio.shad.engine.common.utils.JsonUtil;
import com.milelio.shad.engine.seadragon.enums.SeaDragonErrorEnum;
import com.milelio.shad.engine.seadragon.utils.CommonUtil;
import com.milelio.shad.engine.seadragon.utils.JsObjectRecoveryWorker;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;
import com.whl.quickjs.wrapper.QuickJSContext;

import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class RequestService {

    private static final String FORM_DATA_CONTENT_TYPE = "application/x-www-form-urlencoded";
    private static final String DEFAULT_CONTENT_TYPE = "application/json;charset=utf-8";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String URL = "url";
    private static final String STATUS = "status";
    private static final String BODY = "body";
    private static final String HEADERS = "headers";

    private static RequestService instance;

    /**
     * Lazily creates the shared instance; the public constructor still allows others.
     */
    public static RequestService getInstance() {
        if (instance == null) {
            synchronized (RequestService.class) {
                if (instance == null) {
                    instance = new RequestService();
                }
            }
        }
        return instance;
    }

    public RequestService() {
    }

    /**
     * GET sends no body. requestHostValidate throws PlatformException to the caller before any
     * network call is made.
     */
    public void get(QuickJSContext quickJSContext, String url, HashMap<String, String> headers, int timeout, JSFunction success, JSFunction fail) {
        Request request = Request.withUrl(url)
                .addHeader(headers)
                .addBody(null)
                .setTimeout(timeout);
        requestHostValidate(request);
        requestCall(request, quickJSContext, success, fail);
    }

    public void post(QuickJSContext quickJSContext, String url, HashMap<String, String> headers, JSObject params, int timeout, JSFunction success, JSFunction fail) {
        Request.Body requestBody = buildRequestBody(headers, params, "post");

        Request request = Request.withUrl(url)
                                .addHeader(headers)
                                .addBody(requestBody)
                                .setTimeout(timeout);
        requestHostValidate(request);
        requestCall(request, quickJSContext, success, fail);
    }

    /**
     * DELETE takes no params; it always sends "{}" as a JSON body.
     */
    public void delete(QuickJSContext quickJSContext, String url, HashMap<String, String> headers, int timeout, JSFunction success, JSFunction fail) {
        // DELETE 请求的 body 以空 json 对象传输
        Request.Body jsonBody = Request.Body.json(new JSONObject().toJSONString(), "delete");
        Request request = Request.withUrl(url)
                .addHeader(headers)
                .addBody(jsonBody)
                .setTimeout(timeout);
        requestHostValidate(request);
        requestCall(request, quickJSContext, success, fail);
    }

    public void put(QuickJSContext quickJSContext, String url, HashMap<String, String> headers, JSObject params, int timeout, JSFunction success, JSFunction fail) {
        Request.Body requestBody = buildRequestBody(headers, params, "put");

        Request request = Request.withUrl(url)
                                .addHeader(headers)
                                .addBody(requestBody)
                                .setTimeout(timeout);
        requestHostValidate(request);
        requestCall(request, quickJSContext, success, fail);
    }

    /**
     * 构建 Body
     *
     * @param headers 请求头，Content-Type 决定传输方式
     * @param params 请求参数
     * @param method 请求方法
     * @return Body
     */
    private Request.Body buildRequestBody(HashMap<String, String> headers, JSObject params, String method) {
        // Works with null headers or a missing or empty Content-Type, which all fall back to JSON.
        Request.Body requestBody;

        // 默认以 json 传输
        String contentType = headers != null && StringUtils.isNotEmpty(headers.get(CONTENT_TYPE)) ?
                headers.get(CONTENT_TYPE) :
                DEFAULT_CONTENT_TYPE;

        // 如果指定了 form 传输，则以 form 方式传输
        if (contentType.contains(FORM_DATA_CONTENT_TYPE)) {
            // contains() also matches values with parameters, e.g.
            // "application/x-www-form-urlencoded; charset=UTF-8". Nested Map or Collection values
            // are sent as JSON text, so {a:1, b:{c:2}} gives a="1" and b="{\"c\":2}". Other values
            // go through String.valueOf, so null becomes "null".
            Map map = CommonUtil.toMap(params);
            Map<String, String> stringMap = new HashMap<>();
            // When params convert to null, an empty form body is sent.
            if (map != null) {
                map.forEach((k, v) -> {
                    if (v instanceof Map || v instanceof Collection) {
                        stringMap.put(k + "", JSON.toJSONString(v));
                    } else {
                        stringMap.put(k + "", String.valueOf(v));
                    }
                });
            }
            requestBody = Request.Body.form(stringMap, method);
        } else {
            // Null params send an empty string rather than "{}".
            requestBody = Request.Body.json(params == null ? "" : params.stringify(), method);
        }
        return requestBody;
    }

    private void requestCall(Request request, QuickJSContext quickJSContext, JSFunction success, JSFunction fail) {
        HttpImpl.call(request, new ResponseCallback() {
            @Override
            public void onResponse(Handler handler, HttpURLConnection connection) {
                try {
                    // Results are collected into plain Java values first. The QuickJSContext is
                    // only used inside the task posted to the handler.
                    HashMap<String, Object> results = new HashMap<>();
                    results.put(URL, connection.getURL().toString());
                    results.put(STATUS, connection.getResponseCode());

                    // 转化 headers
                    if (connection.getHeaderFields() != null) {
                        Map<String, List<String>> newHeader = new HashMap<>();
                        Set<Map.Entry<String, List<String>>> entries = connection.getHeaderFields().entrySet();
                        // 处理 NPE
                        for (Map.Entry<String, List<String>> entry : entries) {
                            // HttpURLConnection lists the status line under a null key; skipping
                            // it keeps only real header names in the JSON.
                            if (Objects.nonNull(entry.getKey())) {
                                newHeader.put(entry.getKey(), entry.getValue());
                            }
                        }
                        results.put(HEADERS, JsonUtil.toJson(newHeader));
                    }
                    // For error status codes, HttpURLConnection.getInputStream throws, so such
                    // responses go to fail through the catch block instead of success.
                    results.put(BODY, HttpImpl.is2String(connection.getInputStream(), "utf-8"));

                    handler.post(() -> {
                        JSObject response = JsObjectRecoveryWorker.createNewJsObjectAndAutoRecovery(quickJSContext);
                        response.setProperty(URL, (String) results.get(URL));
                        response.setProperty(STATUS, (int) results.get(STATUS));

                        // Headers and body become JS objects when they parse as JSON; otherwise
                        // the raw string is set on the response.
                        JSObject headers = JsObjectRecoveryWorker.parseJsonAndAutoRecovery(quickJSContext, (String) results.get(HEADERS));
                        if (headers != null) {
                            response.setProperty(HEADERS, headers);
                        } else {
                            response.setProperty(HEADERS, (String) results.get(HEADERS));
                        }

                        JSObject body = JsObjectRecoveryWorker.parseJsonAndAutoRecovery(quickJSContext, (String) results.get(BODY));
                        if (body == null) {
                            response.setProperty(BODY, (String) results.get(BODY));
                        } else {
                            response.setProperty(BODY, body);
                        }
                        success.call(response);
                    });
                } catch (Exception e) {
                    Log.e(RequestService.class.getName(), "call fail");
                    if (fail != null) {
                        // fail receives the exception object itself; when fail is null the error
                        // is only logged.
                        handler.post(() -> fail.call(e));
                    }
                }
            }

            @Override
            public void onFailed(Handler handler, int code, String message) {
                if (fail != null) {
                    handler.post(() -> {
                        fail.call("code = " + code + ", message = " + message);
                    });
                }
            }
        });
    }

    /**
     * 校验请求地址是否合法，不允许本机地址和 IP 地址
     * @param request 请求
     */
    private void requestHostValidate(Request request) {
        String host = request.mURL.getHost();
        if("127.0.0.1".equals(host) || "localhost".equals(host) || InetAddresses.isUriInetAddress(host)) {
            throw new PlatformException(SeaDragonErrorEnum.REQUEST_ILLEGAL);
        }
    }
}
