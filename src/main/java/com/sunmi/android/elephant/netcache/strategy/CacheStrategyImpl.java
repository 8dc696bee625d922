/*
 * Intercepts requests and responses for services that have a strategy in CacheStrategyStore,
 * serving stored responses and deciding when a fresh response replaces them. Both sides look up
 * the same cached entry the same way: the in-memory copy via getByCache first, then the database
 * via query, keyed by service id, normalised body, environment and the mode's header and body
 * strings. requestIntercept returns a code that depends on the mode name: POLLING also schedules a
 * repeat request on CycleThread, CACHE_FIRST checks expiry, and NONE only forwards the stored
 * checksum. responseIntercept filters the response, stores it on a background pool and returns
 * whether a cache-first entry had expired. Both first honour the "globalCacheEnable" preference,
 * and the response side switches NetCacheModule on or off from the "sunmi-cacheable" header.
 */
package com.sunmi.android.elephant.netcache.strategy;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.milelio.common.log.MaxUILogger;
import com.milelio.module.request.NetCacheInterceptor;
import com.milelio.module.request.RequestModule;
import com.sunmi.android.elephant.netcache.CacheDBHelper;
import com.sunmi.android.elephant.netcache.NetCacheModule;
import com.sunmi.android.elephant.netcache.model.CacheStrategyModel;
import com.sunmi.android.elephant.netcache.model.CacheTemplateModel;
import com.sunmi.android.elephant.netcache.model.NetCacheModel;
import com.sunmi.android.elephant.netcache.okhttp.DataUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CacheStrategyImpl implements NetCacheInterceptor {

    /**
     * These strings are compared with the mode name; any other name makes requestIntercept return
     * 0 and stores nothing special on the response side.
     */
    private final static String CACHE_STRATEGY = "CACHE_FIRST";
    private final static String CYCLE_STRATEGY = "POLLING";
    private final static String NONE_STRATEGY = "NONE";

    /**
     * Assigned on every requestIntercept call, but only the polling branch uses it.
     */
    private CycleThread cycleThread;

    /**
     * return 0: continue
     * return 1: network request
     * return 2: terminate after local cache return
     * return 3: need to revalidate after local caching
     * return 4: local cache exists, request with its MD5
     */
    @Override
    public int requestIntercept(String url, String method, String serviceId, String envTag, Map<String, String> headers, String body, String mediaType, RequestModule.RequestImplResult requestImpl) {
        // The preference only counts when the key exists; with no key, the decision falls to the
        // module flag below.
        if (SPUtils.getInstance().contains("globalCacheEnable")) {
            boolean enable = SPUtils.getInstance().getBoolean("globalCacheEnable");
            if (!enable) return 0;
        }

        if (!NetCacheModule.getEnable()) return 0;

        // The first call creates and starts the polling thread and blocks until its handler
        // exists.
        cycleThread = CycleThread.getInstance();

        CacheStrategyModel model = CacheStrategyStore.query(serviceId);
        if (model == null) return 0;

        try {
            // The normalised body is both part of the lookup key and part of the polling task
            // name.
            String bodyStr = DataUtils.generateBody(body);
            NetCacheModel netCacheModel = CacheDBHelper.getInstance().getByCache(serviceId, bodyStr, envTag, model.getMode().getHeaderStr(), model.getMode().getBodyStr());
            if (netCacheModel == null) {
                netCacheModel = CacheDBHelper.getInstance().query(serviceId, bodyStr, envTag, model.getMode().getHeaderStr(), model.getMode().getBodyStr());
            }

            if (CYCLE_STRATEGY.equals(model.getMode().getName())) {
                // Polling is scheduled before the cache is checked, so a cache miss still starts
                // it; postTask ignores a serviceId + bodyStr pair that is already scheduled.
                cycleThread.postTask(url, envTag, bodyStr, serviceId, method, headers, body, mediaType, model.getMode().getTime());
                if (netCacheModel == null) {
                    return 1;
                } else {
                    // These four keys are the same ones responseIntercept reads from its
                    // netCacheMap.
                    Map<String, Object> netCacheMap = new HashMap<>();
                    netCacheMap.put("url", netCacheModel.getResponseUrl());
                    netCacheMap.put("status", netCacheModel.getResponseStatus());
                    netCacheMap.put("headers", netCacheModel.getResponseHeaders());
                    netCacheMap.put("body", netCacheModel.getResponseBody());
                    /*
                       在主线程发送最近一次的数据
                     */
                    requestImpl.result(netCacheMap, ThreadUtils.getMainHandler(), true);
                    // The stored checksum is added to the caller's header map, which must
                    // therefore be mutable; responseIntercept later reads the server's "sunmi-sum"
                    // from the response headers.
                    if (!StringUtils.isEmpty(netCacheModel.getMD5()))
                        headers.put("sunmi-sum", netCacheModel.getMD5());
                    return 2;
                }
            } else if (CACHE_STRATEGY.equals(model.getMode().getName())) {
                if (netCacheModel == null) {
                    return 1;
                } else {
                    Map<String, Object> netCacheMap = new HashMap<>();
                    netCacheMap.put("url", netCacheModel.getResponseUrl());
                    netCacheMap.put("status", netCacheModel.getResponseStatus());
                    netCacheMap.put("headers", netCacheModel.getResponseHeaders());
                    netCacheMap.put("body", netCacheModel.getResponseBody());
                    /*
                       在主线程发送最近一次的数据
                     */
                    requestImpl.result(netCacheMap, ThreadUtils.getMainHandler(), true);
                    if (!StringUtils.isEmpty(netCacheModel.getMD5()))
                        headers.put("sunmi-sum", netCacheModel.getMD5());
                    /*
                       缓存未过期则结束，否则需要重新校验
                     */
                    if (netCacheModel.getUpdateTime() + model.getMode().getTime() > System.currentTimeMillis()) {
                        // getTime() is added to the update time in milliseconds. Example: updated
                        // at 10,000, time 5,000, now 14,000 gives 15,000 > 14,000, so 2; at now
                        // 15,000 the test fails and 3 is returned, the same boundary
                        // responseIntercept uses.
                        return 2;
                    } else
                        return 3;
                }
            } else if (NONE_STRATEGY.equals(model.getMode().getName())) {
                if (netCacheModel == null) {
                    return 1;
                } else {
                    // NONE never hands the stored response to the caller here; code 4 only tells
                    // the caller that the checksum was attached.
                    if (!StringUtils.isEmpty(netCacheModel.getMD5()))
                        headers.put("sunmi-sum", netCacheModel.getMD5());
                    return 4;
                }
            } else {
                // Reached for a mode name that matches none of the three constants.
                return 0;
            }
        } catch (Exception e) {
            // Any failure, including a strategy without a mode, falls back to 0 so the request
            // goes on unchanged.
            MaxUILogger.e(e.getMessage());
            return 0;
        }
    }

    @Override
    public boolean responseIntercept(String url, String serviceId, String envTag, String queryHeader, String queryBody, Map<String, Object> netCacheMap) {
        // Same preference gate as on the request side; when it is off, nothing is stored and false
        // is returned.
        if (SPUtils.getInstance().contains("globalCacheEnable")) {
            boolean enable = SPUtils.getInstance().getBoolean("globalCacheEnable");
            if (!enable) return false;
        }

        String headersStr = (String) netCacheMap.get("headers");
        // The response headers arrive as a JSON string; the parsed map serves the cacheable check,
        // the effect-header filter and the checksum lookup.
        HashMap map = GsonUtils.fromJson(headersStr, HashMap.class);
        /*
          if the headers include "sunmi-cacheable":false ,the netCache will be close
         */
        String cacheEnable = DataUtils.findMatchValue(map, "sunmi-cacheable");
        // Only the exact value "false" turns caching off; any other value, or no header, turns it
        // back on, so one later response without the header re-enables caching.
        if ("false".equals(cacheEnable)) {
            NetCacheModule.setEnableCache(false);
            return false;
        } else {
            NetCacheModule.setEnableCache(true);
        }

        if (!NetCacheModule.getEnable()) return false;

        try {
            CacheStrategyModel model = CacheStrategyStore.query(serviceId);
            if (model == null) return false;

            String bodyStr = DataUtils.generateBody(queryBody);
            // Same lookup order as requestIntercept, so both sides see the same entry.
            NetCacheModel netCacheModel = CacheDBHelper.getInstance().getByCache(serviceId, bodyStr, envTag, model.getMode().getHeaderStr(), model.getMode().getBodyStr());
            if (netCacheModel == null) {
                netCacheModel = CacheDBHelper.getInstance().query(serviceId, bodyStr, envTag, model.getMode().getHeaderStr(), model.getMode().getBodyStr());
            }

            // cacheRefresh is returned on every path that does not throw; it is true only for
            // CACHE_FIRST with an existing entry whose time has run out.
            boolean cacheRefresh = false;
            if (NONE_STRATEGY.equals(model.getMode().getName())) {
                // For NONE, an empty response body is replaced in netCacheMap by the stored body,
                // so the caller and the storing step below both see the cached body.
                if (StringUtils.isEmpty((String) netCacheMap.get("body"))) {
                    cacheRefresh = false;
                    if (netCacheModel != null) {
                        netCacheMap.put("body", netCacheModel.getResponseBody());
                    }
                }
            } else if (CACHE_STRATEGY.equals(model.getMode().getName())) {
                // Uses <=, the complement of the > test in requestIntercept, so a response whose
                // request got code 3 also reports true here.
                if (netCacheModel != null && netCacheModel.getUpdateTime() + model.getMode().getTime() <= System.currentTimeMillis()) {
                    cacheRefresh = true;
                }
            }

            String jsonStr = (String) netCacheMap.get("body");
            // The status is unboxed from the map; a missing value throws, and the catch below
            // returns false.
            int httpStatus = (int) netCacheMap.get("status");
            // With effect limits, three filters run in turn, and each one that fails returns
            // cacheRefresh without storing anything.
            if (model.getMode().isEffectLimit()) {
                /*
                   在此判断是否变更数据库
                   1.判断是否符合httpstatus code
                   2.判断是否符合cacheEffects
                   3.判断是否进行校验静态json值
                   以上均符合，则比对服务器的md5与本地的md5（来自于之前网络请求）
                   不匹配，需更新db中的数据
                       e.g 1.之前数据库中无此条数据，则从db中新增一条数据
                           2.之前数据库中有此条数据，则进行数据更新
                   匹配，不用更新缓存
                 */
                int status = 0;

                // status ends at 0 only if some configured code equals httpStatus. Example: codes
                // [200, 304] and status 304 give 1 on the first code, then 0 and break on the
                // second; a null or empty list skips the check.
                if (model.getMode().getEffectHttpStatusCodes() != null && model.getMode().getEffectHttpStatusCodes().size() > 0) {
                    for (int code : model.getMode().getEffectHttpStatusCodes()) {
                        if (code == httpStatus) {
                            status = 0;
                            break;
                        } else {
                            status = 1;
                        }
                    }
                    if (status == 1) return cacheRefresh;
                }

                if (model.getMode().getEffectHeaders() != null) {
                    for (CacheTemplateModel cacheTemplateModel : model.getMode().getEffectHeaders()) {
                        // Every configured header must be present with an equal value; a missing
                        // header fails the match.
                        if (!cacheTemplateModel.getValue().equals(DataUtils.findMatchValue(map, cacheTemplateModel.getKey())))
                            return cacheRefresh;
                    }
                }

                // An empty body skips the body filter, so it cannot block storing.
                if (!StringUtils.isEmpty(jsonStr)) {
                    if (model.getMode().getEffectBodies() != null) {
                        if (!DataUtils.matchValues(jsonStr, model.getMode().getEffectBodies()))
                            return cacheRefresh;

                    }
                }
            } else {
                // Without effect limits, only status 200 is stored.
                if (httpStatus != 200) {
                    return cacheRefresh;
                }
            }

            NetCacheModel finalNetCacheModel = netCacheModel;
            // Storing runs on a pooled thread, so this method returns before the write; a request
            // made right after may still see the old entry.
            ThreadUtils.getCachedPool().execute(() -> {
                // The server's checksum comes from the "sunmi-sum" response header and is null
                // when that header is absent.
                String MD5 = DataUtils.findMatchValue(map, "sunmi-sum");
                if (finalNetCacheModel != null) {
                    // A missing stored checksum or a different server checksum replaces the stored
                    // response; otherwise only the checksum and query fields are written back with
                    // the old response.
                    if (finalNetCacheModel.getMD5() == null || !finalNetCacheModel.getMD5().equals(MD5)) {
                        // The row is rewritten with the new response and the new checksum, and the
                        // in-memory copy is then set to match it.
                        CacheDBHelper.getInstance().update(serviceId, bodyStr, model.getMode().getHeaderStr(), model.getMode().getBodyStr(), url, envTag, queryHeader,
                                queryBody, MD5, (String) netCacheMap.get("url"), (int) netCacheMap.get("status"), headersStr, jsonStr);
                        NetCacheModel _netCacheModel = updateModel(url, bodyStr, queryHeader, queryBody, MD5, (String) netCacheMap.get("url"), (int) netCacheMap.get("status"), headersStr, jsonStr, finalNetCacheModel, serviceId, envTag, model.getMode().getHeaderStr(), model.getMode().getBodyStr());
                        CacheDBHelper.getInstance().setByCache(serviceId, bodyStr, envTag, model.getMode().getHeaderStr(), model.getMode().getBodyStr(), _netCacheModel);
                    } else {
                        CacheDBHelper.getInstance().update(serviceId, bodyStr, model.getMode().getHeaderStr(), model.getMode().getBodyStr(), url, envTag, queryHeader,
                                queryBody, MD5, finalNetCacheModel.getResponseUrl(), finalNetCacheModel.getResponseStatus(), finalNetCacheModel.getResponseHeaders(), finalNetCacheModel.getResponseBody());
                        // The in-memory copy is built from the stored response, matching the row
                        // written just before.
                        NetCacheModel _netCacheModel = updateModel(url, bodyStr, queryHeader, queryBody, MD5, finalNetCacheModel.getResponseUrl(), finalNetCacheModel.getResponseStatus(), finalNetCacheModel.getResponseHeaders(), finalNetCacheModel.getResponseBody(), finalNetCacheModel, serviceId, envTag, model.getMode().getHeaderStr(), model.getMode().getBodyStr());
                        CacheDBHelper.getInstance().setByCache(serviceId, bodyStr, envTag, model.getMode().getHeaderStr(), model.getMode().getBodyStr(), _netCacheModel);
                    }
                } else {
                    // With no previous entry, a new row is inserted, and the counter row used by
                    // CacheReporter is created only here, so later updates never reset those
                    // counters.
                    CacheDBHelper.getInstance().insert(serviceId, bodyStr, model.getMode().getHeaderStr(), model.getMode().getBodyStr(), url, envTag, queryHeader,
                            queryBody, MD5, (String) netCacheMap.get("url"), (int) netCacheMap.get("status"), headersStr, jsonStr);
                    NetCacheModel _netCacheModel = updateModel(url, bodyStr, queryHeader, queryBody, MD5, (String) netCacheMap.get("url"), (int) netCacheMap.get("status"), headersStr, jsonStr, null, serviceId, envTag, model.getMode().getHeaderStr(), model.getMode().getBodyStr());
                    CacheDBHelper.getInstance().setByCache(serviceId, bodyStr, envTag, model.getMode().getHeaderStr(), model.getMode().getBodyStr(), _netCacheModel);
                    CacheReporter.insertData(serviceId, envTag, bodyStr, model.getMode().getHeaderStr(), model.getMode().getBodyStr());
                }

                // The size limit is checked after every write, and delete trims the store once it
                // is over.
                if (CacheDBHelper.getInstance().getSizeOver())
                    CacheDBHelper.getInstance().delete();
            });
            /*
              清理ramCache记录
            */
            CacheDBHelper.getInstance().deleteRamSize();
            // These steps run on the calling thread at once, not after the background write.
            DataUtils.deleteRelations(serviceId);
            return cacheRefresh;
        } catch (Exception e) {
            // Any failure returns false, even when cacheRefresh had already been set to true.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the in-memory copy of the row just written. An existing entry keeps its id,
     * environment and query keys; a new one takes serviceId, envTag and the mode's header and body
     * strings.
     */
    private NetCacheModel updateModel(String url, String bodyStr, String queryHeader, String queryBody, String MD5,
                                      String responseUrl, int responseStatus, String responseHeaders, String responseBody,
                                      NetCacheModel netCacheModel, String serviceId, String envTag, String headerCache, String bodyCache) {
        NetCacheModel netCache = new NetCacheModel();
        if (netCacheModel != null) {
            netCache.setId(netCacheModel.getId());
            netCache.setEnv(netCacheModel.getEnv());
            netCache.setQueryHeader(netCacheModel.getQueryHeader());
            netCache.setQueryBody(netCacheModel.getQueryBody());
            netCache.setUpdateTime(netCacheModel.getUpdateTime());
        } else {
            netCache.setId(serviceId);
            netCache.setEnv(envTag);
            netCache.setQueryHeader(headerCache);
            netCache.setQueryBody(bodyCache);
        }
        netCache.setUrl(url);
        netCache.setQueryStr(bodyStr);
        netCache.setHeaders(queryHeader);
        netCache.setBody(queryBody);
        netCache.setMD5(MD5);
        netCache.setResponseUrl(responseUrl);
        netCache.setResponseStatus(responseStatus);
        netCache.setResponseHeaders(responseHeaders);
        netCache.setResponseBody(responseBody);
        // Every copy gets the current time, so a cache-first entry's expiry restarts with each
        // store, even when only the checksum was written back.
        netCache.setUpdateTime(System.currentTimeMillis());

        return netCache;
    }
}
