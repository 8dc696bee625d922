/*
 * Fastjson-based helpers that serialize objects to text, convert lists of maps into beans, and
 * parse text into a given class.
 */
package com.milelio.shad.engine.mdrs.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class JsonUtil {
    public static String toJson(Object objectMap) {
        return JSON.toJSONString(objectMap);
    }

    /**
     * A null list yields an empty immutable list; otherwise each map is wrapped in a JSONObject
     * and converted to tClass, keeping list order.
     */
    public static <T> List<T> fromMap(List<Map<String, Object>> maps, Class<T> tClass) {
        if (Objects.isNull(maps)) {
            return Collections.emptyList();
        }
        List<T> list = new ArrayList<>();
        for (Map<String, Object> map : maps) {
            list.add(new JSONObject(map).toJavaObject(tClass));
        }
        return list;
    }

    /**
     * No exception is caught here, and no naming strategy is set, so keys bind by Fastjson's own
     * defaults.
     */
    public static <T> T fromSnackJsonWithoutException(String json, Class<T> tClass) {
        return JSONObject.parseObject(json, tClass);
    }

    public static <T> T snackMapToBean(Object obj, Class<T> clazz) {
        return fromSnackJsonWithoutException(toJson(obj), clazz);
    }
}
