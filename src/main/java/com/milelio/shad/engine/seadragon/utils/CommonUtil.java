/*
 * Converts QuickJS objects and arrays into Java maps and lists. The plain forms stringify the
 * value inside the script engine and parse that JSON back through
 * JsonCompatibleQuickJsUtil.fromJson; the *AndCollect forms only delegate to SeadragonCommonUtil.
 */
package com.milelio.shad.engine.seadragon.utils;

import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSObject;

import java.util.List;
import java.util.Map;

/**
 * Turns script values into Java data for the APIs. The *AndCollect forms hand the JS value to the
 * recovery worker once converted (see SeadragonCommonUtil); the plain forms leave it to the
 * caller and give null for null.
 */
public class CommonUtil {

    public static Map<String, Object> toMapAndCollect(JSObject jsObject) {
        return SeadragonCommonUtil.toMap(jsObject);
    }

    public static List<Map<String, Object>> toMapListAndCollect(JSArray jsArray) {
        return SeadragonCommonUtil.toMapList(jsArray);
    }

    public static List<Object> toObjectListAndCollect(JSArray jsArray) {
        return SeadragonCommonUtil.toObjectList(jsArray);
    }

    /**
     * The value goes through JSON text, so only what JSON.stringify keeps survives; functions and
     * undefined properties are dropped.
     */
    public static Map<String, Object> toMap(JSObject jsObject) {
        return jsObject == null ? null : JsonCompatibleQuickJsUtil.fromJson(jsObject.stringify(), Map.class);
    }

    /**
     * The element type is not checked: the list holds whatever Jackson makes of each element, so
     * the array is expected to hold only objects.
     */
    public static List<Map<String, Object>> toMapList(JSArray jsArray) {
        return jsArray == null ? null : JsonCompatibleQuickJsUtil.fromJson(jsArray.stringify(), List.class);
    }

    public static List<Object> toObjectList(JSArray jsArray) {
        return jsArray == null ? null : JsonCompatibleQuickJsUtil.fromJson(jsArray.stringify(), List.class);
    }

    /**
     * The parameters of a submitted function, as the request carries them.
     */
    public static Object[] requestParamToArray(List<Object> params) {
        // A null list gives an empty array rather than null.
        return params == null ? new Object[0] : params.toArray();
    }
}
