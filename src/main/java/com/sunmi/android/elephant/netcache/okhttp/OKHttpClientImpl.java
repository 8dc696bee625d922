/*
 * Sends repeated cache-refresh requests through one shared OkHttp client and writes accepted
 * responses into the network cache. A caller sets the host, local host and current hash code and
 * registers mode callbacks, then calls request, which signs the params, checks the global and
 * module enable flags, picks a target URL on the callback's engine thread and passes on to
 * localRequest. localRequest may rewrite the URI in edge mode, sends the stored checksum of any
 * existing cache entry, and enqueues the call. Every response schedules the next round on the
 * caller's handler after the given delay, while failures retry at once until the per-key fail
 * count reaches the limit.
 */
package com.sunmi.android.elephant.netcache.okhttp;

import android.os.Handler;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThrowableUtils;
import com.milelio.common.log.MaxUILogger;
import com.milelio.core.engine.MaxThreadGroup;
import com.milelio.module.request.SignVerifyInterceptor;
import com.milelio.module.request.impl.original.HttpImpl;
import com.milelio.module.request.impl.original.SSLConfig;
import com.milelio.mqtt.core.box.BoxManager;
import com.milelio.mqtt.core.box.bean.BoxUrl;
import com.sunmi.android.elephant.netcache.CacheDBHelper;
import com.sunmi.android.elephant.netcache.NetCacheModule;
import com.sunmi.android.elephant.netcache.model.CacheStrategyModel;
import com.sunmi.android.elephant.netcache.model.CacheTemplateModel;
import com.sunmi.android.elephant.netcache.model.NetCacheModel;
import com.sunmi.android.elephant.netcache.strategy.CacheReporter;
import com.sunmi.android.elephant.netcache.strategy.CacheStrategyStore;
import com.sunmi.android.elephant.netcache.strategy.CycleThread;
import com.sunmi.android.elephant.upload.config.HttpManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class OKHttpClientImpl {
    /**
     * Used as both the call and connect timeout in milliseconds, so each whole call is bounded to
     * 5 seconds.
     */
    private final static int TIME_OUT = 5000;
    /**
     * The failure branch retries while the count stored for a method-plus-body key is below this
     * value; once it reaches 3 the count is cleared and that key stops retrying.
     */
    private final static int MAXIMUM_FAIL_COUNT = 3;
    private static OKHttpClientImpl INSTANCE = null;
    /**
     * TLS uses the SSLConfig socket factory together with the trust manager from HttpManager's
     * factory.
     */
    private OKHttpClientImpl() {
        client = new OkHttpClient.Builder()
                .callTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .sslSocketFactory(SSLConfig.DEFAULT_SSL_SOCKET_FACTORY, HttpManager.getSslSocketFactory().trustManager)
                .build();
    }

    /**
     * Lazily creates the single instance under the class lock the first time it is asked for.
     */
    public static OKHttpClientImpl getInstance() {
        if (INSTANCE == null) {
            synchronized (OKHttpClientImpl.class) {
                if (INSTANCE == null) {
                    INSTANCE = new OKHttpClientImpl();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * These fields are shared by every request; the lambda in request reads host and localHost
     * when it runs, not when request is called.
     */
    private OkHttpClient client = null;
    /**
     * Selects which entry of callBackMap request consults, so it must be set before request to
     * route through a mode callback.
     */
    private int currentHashCode;
    private String host;
    private String localHost;

    /**
     * Keyed by hash code; addCallBack with an existing key replaces the old callback, and remove
     * drops it.
     */
    private Map<Integer, NetCacheModule.ModeCallBack> callBackMap = new HashMap<>();

    public void setHost(String host) {
        this.host = host;
    }

    public void setLocalHost(String localHost) {
        this.localHost = localHost;
    }

    public void setCurrentHashCode(int currentHashCode) {
        this.currentHashCode = currentHashCode;
    }

    public void addCallBack(Integer currentHashCode, NetCacheModule.ModeCallBack modeCallBack) {
        callBackMap.put(currentHashCode, modeCallBack);
    }

    public void remove(Integer hashCode){
        callBackMap.remove(hashCode);
    }

    /**
     * The params are signed with the host argument before the enable checks and before the target
     * URL is chosen. Retries and scheduled repeats call back in here with the params produced by
     * localRequest, so signing runs again on those each round.
     */
    public void request(String method, String host, String env, String methodName, Map<String, String> header, String params, String contentType, Handler handler, int time) {
        //createSign
        final String param = SignVerifyInterceptor.getInstance().getSignParams(host, params);
        // The global switch only stops the request when the preference key exists and is false; a
        // missing key counts as enabled.
        if (SPUtils.getInstance().contains("globalCacheEnable") && !SPUtils.getInstance().getBoolean("globalCacheEnable")) {
            return;
        }
        if(!NetCacheModule.getEnable()) {
            return;
        }
        // Without a callback for currentHashCode the request goes straight to localRequest on the
        // calling thread, using the host argument.
        NetCacheModule.ModeCallBack currentModeCallBack = callBackMap.get(currentHashCode);
        if(currentModeCallBack != null) {
            // The URL choice runs on the engine handler for the callback's id.
            MaxThreadGroup.getEngineHandler(currentModeCallBack.getCurrentId()).post(() -> {
                String url = null;
                if (!currentModeCallBack.isDestroy()) {
                    // A callback in local mode uses localHost when it is non-empty, otherwise
                    // this.host; a destroyed callback only considers this.host. Example: local
                    // mode, localHost empty, host "X" gives url "X".
                    if (currentModeCallBack.isLocal() && !StringUtils.isEmpty(localHost))
                        url = localHost;
                    else if (!StringUtils.isEmpty(this.host))
                        url = this.host;
                } else if (!StringUtils.isEmpty(this.host)) {
                    url = this.host;
                }
                // When neither configured host is set, the host argument is used as given.
                if(StringUtils.isEmpty(url)) {
                    localRequest(method, host, env, methodName, header, param, contentType, handler, time);
                } else {
                    localRequest(method, url, env, methodName, header, param, contentType, handler, time);
                }

            });
        } else {
            localRequest(method, host, env, methodName, header, param, contentType, handler, time);
        }
    }


    /**
     * Builds and enqueues one HTTP call; on success it refreshes the matching cache entry and
     * always queues the next round through handler.
     */
    private void localRequest(String method, String host, String env, String methodName, Map<String, String> header, String params, String contentType, Handler handler, int time) {
        String uri = host;
        String originParams = params;
        //边缘端标识匹配uri
        if (BoxManager.isEdgeMode()) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                JSONObject httpData = jsonObject.getJSONObject("httpData");
                // Defaulting to host means a missing uri compares equal, so nothing is rewritten.
                String httpDataUri = httpData.optString("uri", host);
                if (host != null && !host.equalsIgnoreCase(httpDataUri)) {
                    BoxUrl boxUrl = BoxManager.getServiceUrl(httpDataUri);
                    if (boxUrl != null) {
                        MaxUILogger.e("BoxUrlOld", httpDataUri);
                        uri = boxUrl.getBaseUrl();
                        MaxUILogger.e("BoxUrlNew", boxUrl.getFullUrl());
                        httpData.put("uri", boxUrl.getFullUrl());
                        httpData.put("boxSign", true);
                        params = jsonObject.toString();
                    }
                }
            } catch (Exception e) {
                MaxUILogger.e("localRequest",
                        "netCache.OKHttpClientImpl.localRequest error::::\n"
                                + "originUrl = " + host + "\n"
                                + "param = " + originParams+ "\n"
                                + "fullstack = " + ThrowableUtils.getFullStackTrace(e));
            }
        }

        // The key is the possibly rewritten params, so cache lookups and fail counts use the
        // edge-mode body.
        final String key = params;
        final CacheStrategyModel cacheStrategyModel = CacheStrategyStore.query(methodName);
        String bodyStr = DataUtils.generateBody(key);
        // getByCache is tried first and query only when it returns null; both take the method
        // name, generated body, env and the strategy's header and body strings.
        NetCacheModel netCacheModel = CacheDBHelper.getInstance().getByCache(methodName, bodyStr, env, cacheStrategyModel.getMode().getHeaderStr(), cacheStrategyModel.getMode().getBodyStr());
        if(netCacheModel == null)
            netCacheModel = CacheDBHelper.getInstance().query(methodName, bodyStr, env, cacheStrategyModel.getMode().getHeaderStr(), cacheStrategyModel.getMode().getBodyStr());
        // The stored checksum goes out in the sunmi-sum header; this modifies the caller's header
        // map in place, and that same map is reused by later rounds.
        if(netCacheModel != null && !StringUtils.isEmpty(netCacheModel.getMD5())) {
            header.put("sunmi-sum", netCacheModel.getMD5());
        }

        Headers.Builder headBuilder = new Headers.Builder();
        for (String headerName : header.keySet()) {
            // set replaces earlier values, so each header name appears once.
            headBuilder.set(headerName, String.valueOf(header.get(headerName)));
        }

        RequestBody body = null;

        // GET carries no body; every other method sends the params with the given content type.
        if (!"get".equals(method)) {
            body = RequestBody.create(params, MediaType.parse(contentType));
        }

        Request request = null;
        // Method names are matched case-sensitively, so only lowercase get, post, put and delete
        // build a request.
        switch (method){
            case "get":
                request = new Request.Builder()
                        .get()
                        .headers(headBuilder.build())
                        .url(uri)
                        .build();
                break;
            case "post":
                request = new Request.Builder()
                        .post(body)
                        .headers(headBuilder.build())
                        .url(uri)
                        .build();
                break;
            case "put":
                request = new Request.Builder()
                        .put(body)
                        .headers(headBuilder.build())
                        .url(uri)
                        .build();
                break;
            case "delete":
                request = new Request.Builder()
                        .delete(body)
                        .headers(headBuilder.build())
                        .url(uri)
                        .build();
                break;
        }
        Call call = client.newCall(request);
        // The possibly rewritten uri and params are captured so that the next round is sent with
        // them as its host and params.
        final String finalParams = params;
        final String finalHost = uri;
        final NetCacheModel finalNetCacheModel = netCacheModel;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The fail key is the method name plus the generated body, the same key the
                // success path resets.
                String bodyStr = DataUtils.generateBody(finalParams);
                if(CycleThread.getFailCount(methodName + bodyStr) >= MAXIMUM_FAIL_COUNT) {
                    CycleThread.removeFailCount(methodName + bodyStr);
                    return;
                } else {
                    CycleThread.incrementCount(methodName + bodyStr);
                }
                // A retry is posted immediately, not after the delay used for successful rounds.
                handler.post(() -> request(method, finalHost, env, methodName, header, finalParams, contentType, handler, time));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The next round is scheduled before any filtering, so polling continues even
                    // when the response is rejected below or an exception is caught.
                    handler.postDelayed(()-> request(method, finalHost, env, methodName, header, finalParams, contentType, handler, time), time);
                    // The headers are turned into JSON and back into a map so findMatchValue can
                    // look up header names.
                    String headers = GsonUtils.toJson(response.headers());
                    HashMap<String, Object> map = GsonUtils.fromJson(headers, HashMap.class);
                    String cacheable = DataUtils.findMatchValue(map, "sunmi-cacheable");
                    // A sunmi-cacheable value of "false" turns caching off module-wide and clears
                    // CycleThread's task list; any other value, including none, turns it back on.
                    if ("false".equals(cacheable)) {
                        NetCacheModule.setEnableCache(false);
                        CycleThread.clearTaskList();
                        response.close();
                        return;
                    } else {
                        NetCacheModule.setEnableCache(true);
                    }

                    String body = HttpImpl.is2String(response.body().byteStream(), "utf-8");

                    int code = response.code();

                    // With effect limits on, a response is kept only if its status is in the
                    // allowed list (when that list is non-empty), every configured header key and
                    // value matches, and the body passes matchValues. Example: allowed codes [200,
                    // 304] let a 304 through. Without limits only status 200 is kept.
                    if(cacheStrategyModel.getMode().isEffectLimit()) {
                        boolean isPass;
                        if(cacheStrategyModel.getMode().getEffectHttpStatusCodes() != null && cacheStrategyModel.getMode().getEffectHttpStatusCodes().size() > 0) {
                            isPass = false;
                            for (int codes: cacheStrategyModel.getMode().getEffectHttpStatusCodes()) {
                                if(codes == code) {
                                    isPass = true;
                                    break;
                                }
                            }
                            if (!isPass) {
                                return;
                            }
                        }

                        // 判断Headers字段是否要存储
                        if (cacheStrategyModel.getMode().getEffectHeaders() != null) {
                            isPass = true;
                            for (CacheTemplateModel match : cacheStrategyModel.getMode().getEffectHeaders()) {
                                if (!match.getValue().equals(DataUtils.findMatchValue(map, match.getKey()))) {
                                    isPass = false;
                                    break;
                                }
                            }

                            if (!isPass) {
                                response.close();
                                return;
                            }
                        }

                        // 判断Body字段是否要存储
                        if (!StringUtils.isEmpty(body) && cacheStrategyModel.getMode().getEffectBodies() != null && !DataUtils.matchValues(body, cacheStrategyModel.getMode().getEffectBodies())) {
                            response.close();
                            return;
                        }
                    } else if(code != 200) {
                        return;
                    }

                    String md5 = DataUtils.findMatchValue(map, "sunmi-sum");

                    String bodyStr = DataUtils.generateBody(finalParams);

                    // Reaching this point counts as success, so the key's failure count is reset.
                    CycleThread.resetFailCount(methodName + bodyStr);

                    // The entry found before sending is reused; a fresh lookup happens only when
                    // there was none.
                    NetCacheModel netCacheModel = finalNetCacheModel;
                    if(netCacheModel == null) {
                        netCacheModel = CacheDBHelper.getInstance().getByCache(methodName, bodyStr, env, cacheStrategyModel.getMode().getHeaderStr(), cacheStrategyModel.getMode().getBodyStr());
                        if (netCacheModel == null)
                            netCacheModel = CacheDBHelper.getInstance().query(methodName, bodyStr, env, cacheStrategyModel.getMode().getHeaderStr(), cacheStrategyModel.getMode().getBodyStr());
                    }

                    // Without an existing entry nothing is written, so responses only refresh
                    // entries that already exist.
                    if(netCacheModel == null)
                        return;

                    String queryStr = DataUtils.sortByDictionary(DataUtils.generate2Map(header));

                    // New data is stored when the entry has no checksum or the server sent a
                    // non-empty one that differs from it; that path writes the new response and
                    // reports true. Otherwise the stored response fields are kept, only the
                    // request-side fields and checksum are refreshed, and false is reported.
                    // Example: stored "a", server "a" takes the second path.
                    if (netCacheModel.getMD5() == null || (!StringUtils.isEmpty(md5) && !md5.equals(netCacheModel.getMD5()))) {
                        CacheDBHelper.getInstance().update(methodName, bodyStr, cacheStrategyModel.getMode().getHeaderStr(), cacheStrategyModel.getMode().getBodyStr(), finalHost, env, queryStr, finalParams, md5, response.request().url().toString(), response.code(), headers, body);

                        NetCacheModel updatedModel = updateModel(finalHost, bodyStr, queryStr, finalParams, md5, response.request().url().toString(), response.code(), headers, body, netCacheModel, methodName, env, cacheStrategyModel.getMode().getHeaderStr(), cacheStrategyModel.getMode().getBodyStr());
                        CacheDBHelper.getInstance().setByCache(methodName, bodyStr, env, cacheStrategyModel.getMode().getHeaderStr(), cacheStrategyModel.getMode().getBodyStr(), updatedModel);
                        CacheReporter.responseRecord(methodName, env, netCacheModel, true);
                    } else {
                        CacheDBHelper.getInstance().update(methodName, bodyStr, cacheStrategyModel.getMode().getHeaderStr(), cacheStrategyModel.getMode().getBodyStr(), finalHost, env, DataUtils.sortByDictionary(DataUtils.generate2Map(header)), finalParams, md5, netCacheModel.getResponseUrl(), netCacheModel.getResponseStatus(), netCacheModel.getResponseHeaders(), netCacheModel.getResponseBody());

                        NetCacheModel updatedModel = updateModel(finalHost, bodyStr, queryStr, finalParams, md5, netCacheModel.getResponseUrl(), netCacheModel.getResponseStatus(), netCacheModel.getResponseHeaders(), netCacheModel.getResponseBody(), netCacheModel, methodName, env, cacheStrategyModel.getMode().getHeaderStr(), cacheStrategyModel.getMode().getBodyStr());
                        CacheDBHelper.getInstance().setByCache(methodName, bodyStr, env, cacheStrategyModel.getMode().getHeaderStr(), cacheStrategyModel.getMode().getBodyStr(), updatedModel);
                        CacheReporter.responseRecord(methodName, env, netCacheModel, false);
                    }

                    // After either path, the method's relations are removed and the store is
                    // trimmed, with a full delete when the size limit is exceeded.
                    DataUtils.deleteRelations(methodName);

                    CacheDBHelper.getInstance().deleteRamSize();

                    if (CacheDBHelper.getInstance().getSizeOver()) {
                        CacheDBHelper.getInstance().delete();
                    }
                    response.close();
                } catch (Exception e) {
                    // Any exception here is printed and swallowed; the next round is already
                    // scheduled.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a new model instead of changing the given one. Identity fields come from the existing
     * entry when one is given, otherwise from the method name, env and strategy strings. The
     * parameters map crosswise: bodyStr goes to setQueryStr, queryStr (the sorted header string)
     * to setHeaders, and body (the request params) to setBody. The update time is always set to
     * now.
     */
    private NetCacheModel updateModel(String host, String bodyStr, String queryStr, String body, String md5, String responseUrl, int code, String header, String responseBody, NetCacheModel netCacheModel, String methodName, String env, String headerStr, String queryBody) {
        NetCacheModel model = new NetCacheModel();
        if(netCacheModel != null) {
            model.setId(netCacheModel.getId());
            model.setEnv(netCacheModel.getEnv());
            model.setQueryHeader(netCacheModel.getQueryHeader());
            model.setQueryBody(netCacheModel.getQueryBody());
            model.setUpdateTime(netCacheModel.getUpdateTime());
        } else {
            model.setId(methodName);
            model.setEnv(env);
            model.setQueryHeader(headerStr);
            model.setQueryBody(queryBody);
        }

        model.setUrl(host);
        model.setQueryStr(bodyStr);
        model.setHeaders(queryStr);
        model.setBody(body);
        model.setMD5(md5);
        model.setResponseUrl(responseUrl);
        model.setResponseStatus(code);
        model.setResponseHeaders(header);
        model.setResponseBody(responseBody);
        model.setUpdateTime(System.currentTimeMillis());
        return model;
    }
}
