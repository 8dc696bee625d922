/*
 * Gives scripts a key-value cache with set, get and remove calls backed by CacheAbility. init
 * registers the three handlers through JSApiExecuteTemplate, and clear removes the same three
 * names. Each handler first rejects an empty key and then rewrites the script's key through
 * convertKey, so entries are namespaced by tenant code, store name and, outside production, the
 * environment. set also converts JS arrays and objects into Java lists and maps before storing
 * them.
 */
package com.milelio.shad.engine.seadragon.api.middle.cache;

import com.milelio.shad.engine.common.utils.JsonUtil;
import com.milelio.shad.engine.seadragon.api.ClearApiUtil;
import com.milelio.shad.engine.seadragon.api.JSApiExecuteTemplate;
import com.milelio.shad.engine.seadragon.api.QuickJsApi;
import com.milelio.shad.engine.seadragon.api.enums.CommonApiEnum;
import com.milelio.shad.engine.seadragon.enums.SeaDragonErrorEnum;
import com.milelio.shad.engine.seadragon.integration.ability.middle.cache.CacheAbility;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequest;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequestContext;
import com.milelio.shad.engine.seadragon.utils.CommonUtil;
import com.milelio.shad.engine.seadragon.utils.ValidateUtil;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSObject;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 缓存相关api增强基础类
 *
 */
public abstract class AbstractCacheApi implements QuickJsApi {

    /**
     * Expiry passed to setCache when the script's third argument is null; its unit is whatever
     * setCache expects.
     */
    private final int DEFAULT_CACHE_TIME = 30;

    /**
     * 初始化api
     */
    @Override
    public void init(JSObject mGlobal, ModelFunctionRequest request, ModelFunctionRequestContext context) {
        //缓存写入
        initCacheSet(mGlobal, request);
        //缓存获取
        initCacheGet(mGlobal, request);
        //缓存移除
        initCacheRemove(mGlobal, request);
    }

    @Override
    public void clear(JSObject mGlobal) {
        ClearApiUtil.clearApi(mGlobal,
                CommonApiEnum.DO_CACHE_SET.getName(),
                CommonApiEnum.DO_CACHE_GET.getName(),
                CommonApiEnum.DO_CACHE_REMOVE.getName()
        );
    }

    /*region 缓存 set,get*/

    protected void initCacheSet(JSObject mGlobal, ModelFunctionRequest request) {

        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.DO_CACHE_SET.getName(), (thisObj, args) -> {
            // Both the key and the data must be non-empty, each failing with its own error code,
            // while the expiry argument is optional.
            ValidateUtil.notEmpty(args[0], SeaDragonErrorEnum.CACHE_KEY_EMPTY);
            ValidateUtil.notEmpty(args[1], SeaDragonErrorEnum.CACHE_DATA_EMPTY);

            // Keys are namespaced before every call, so set, get and remove given the same script
            // key and request address the same stored entry.
            String key = convertKey((String) args[0], request);

            Object value = args[1];
            //如果data是JSArray或JSObject类型需要特殊处理下
            if (value instanceof JSArray) {
                // Arrays are tested before plain objects, so an array gets the list conversion.
                // Any other value, such as a string or a number, is stored unchanged.
                value = CommonUtil.toMapListAndCollect((JSArray) value);
            } else if (value instanceof JSObject) {
                value = CommonUtil.toMapAndCollect((JSObject) value);
            }
            //过期时间
            Object timeObj = args[2];

            // A null third argument falls back to 30. A non-null one is cast straight to int, so
            // it must arrive as an Integer.
            int cacheTime = timeObj != null
                    ? (int) timeObj
                    : DEFAULT_CACHE_TIME;

            // The return value of setCache goes back to the script as it is, unlike get, which
            // converts its result first.
            return CacheAbility.getInstance().setCache(key, value, cacheTime);
        }, request);
    }

    protected void initCacheGet(JSObject mGlobal, ModelFunctionRequest request) {

        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.DO_CACHE_GET.getName(), (thisObj, args) -> {
            ValidateUtil.notEmpty(args[0], SeaDragonErrorEnum.CACHE_KEY_EMPTY);

            String key = convertKey((String) args[0], request);

            // Unlike set, get tests its optional second argument with isEmpty, so null, a blank
            // string or an empty collection or map all yield 0.
            int cacheTime = !isEmpty(args[1]) ? (int) args[1] : 0;

            Object result = CacheAbility.getInstance().getCache(key, cacheTime);
            // The cached value is round-tripped through JSON and parsed in the script's context,
            // so stored maps and lists come back as JS objects and arrays.
            return thisObj.getContext().parse(JsonUtil.toJson(result));
        }, request);
    }

    protected void initCacheRemove(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.DO_CACHE_REMOVE.getName(), (thisObj, args) -> {
            ValidateUtil.notEmpty(args[0], SeaDragonErrorEnum.CACHE_KEY_EMPTY);

            String key = convertKey((String) args[0], request);

            // Only the namespaced key is needed, and CacheAbility's result is returned to the
            // script directly.
            return CacheAbility.getInstance().remove(key);
        }, request);
    }

    /**
     * 按租户、门店和环境拼接缓存key,生产环境不带环境名
     */
    private String convertKey(String key, ModelFunctionRequest request) {
        String cacheKey;
        // Any env containing the substring PRODUCTION leaves out the env part. For example, tenant
        // T1, store S1 and key k give CACHE_T1_S1_k in production and CACHE_T1_S1_TEST_k when env
        // is TEST.
        if (request.getEnv().contains("PRODUCTION")) {
            cacheKey = String.format("CACHE_%s_%s_%s", request.getTntInstCode(), request.getStoreName(), key);
        } else {
            cacheKey = String.format("CACHE_%s_%s_%s_%s", request.getTntInstCode(), request.getStoreName(),
                    request.getEnv(), key);
        }
        return cacheKey;
    }

    /**
     * Treats null, blank strings and empty collections or maps as empty; any other value,
     * including 0 or false, counts as present.
     */
    private static boolean isEmpty(Object param) {
        return param == null ||
                (param instanceof String && StringUtils.isBlank((String) param)) ||
                (param instanceof Collection && CollectionUtils.isEmpty((Collection) param)) ||
                (param instanceof List && CollectionUtils.isEmpty((List) param)) ||
                (param instanceof Map && MapUtils.isEmpty((Map) param));
    }

    /*endregion*/


}
