/*
 * Converts QuickJS values passed into the API into plain Java collections and builds app
 * identifiers. Each converter stringifies the JS value to JSON, parses it with JsonUtil using a
 * Jackson type reference, then registers the JS value with JsObjectRecoveryWorker so that a later
 * clear on the same thread releases it.
 */
package com.milelio.shad.engine.seadragon.utils;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.milelio.shad.engine.common.exception.PlatformException;
import com.milelio.shad.engine.common.utils.JsonUtil;
import com.milelio.shad.engine.seadragon.enums.SeaDragonErrorEnum;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSObject;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * seadragon通用工具类
 */
public class SeadragonCommonUtil {
    /**
     * MessageFormat placeholders for tntInstCode, appName and appEnv, in that order.
     */
    private static final String APP_ID_PATTERN = "{0}_{1}_{2}";

    public static List<Object> toObjectList(JSArray jsArray) {
        try {
            List<Object> data = JsonUtil.fromJson(jsArray.stringify(), new TypeReference<List<Object>>(){});
            // Only reached on success; if stringify or parsing fails, the JS value is not
            // registered and the caller stays responsible for releasing it.
            JsObjectRecoveryWorker.collect(jsArray);
            return data;
        } catch (Exception e) {
            Log.e(SeadragonCommonUtil.class.getName(), "api 输入参数转换 List<Object> 失败");
            // The original exception is not attached, so only the log line and the error code
            // remain.
            throw new PlatformException(SeaDragonErrorEnum.INPUT_PARAM_CONVERT_ERROR);
        }
    }

    public static List<Map<String, Object>> toMapList(JSArray jsArray) {
        try {
            List<Map<String, Object>> data = JsonUtil.fromJson(jsArray.stringify(), new TypeReference<List<Map<String, Object>>>(){});
            JsObjectRecoveryWorker.collect(jsArray);
            return data;
        } catch (Exception e) {
            Log.e(SeadragonCommonUtil.class.getName(), "api 输入参数转换 List<Map<String, Object>> 失败");
            throw new PlatformException(SeaDragonErrorEnum.INPUT_PARAM_CONVERT_ERROR);
        }
    }

    public static Map<String, Object> toMap(JSObject jsObject) {
        try {
            // LinkedHashMap keeps the key order of the JSON text.
            Map<String, Object> data = JsonUtil.fromJson(jsObject.stringify(), new TypeReference<LinkedHashMap<String, Object>>(){});
            JsObjectRecoveryWorker.collect(jsObject);
            return data;
        } catch (Exception e) {
            Log.e(SeadragonCommonUtil.class.getName(), "api 输入参数转换 Map<String, Object> 失败");
            throw new PlatformException(SeaDragonErrorEnum.INPUT_PARAM_CONVERT_ERROR);
        }
    }

    public static String convertAppId(String tntInstCode, String appName, String appEnv) {
        // For example, "T1", "shop" and "prod" give "T1_shop_prod"; a null argument appears as the
        // text null.
        return MessageFormat.format(APP_ID_PATTERN, tntInstCode, appName, appEnv);
    }
}
