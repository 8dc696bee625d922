package com.milelio.shad.engine.common.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;

public class FastJsonUtil {

    /**
     * 对象转json不抛异常
     *
     * @param objectMap 需要转为json的目标对象
     */
    public static String toJsonWithoutException(Object objectMap) {
        try {
            // On a JSONException this prints the stack and returns null, so callers must handle
            // null.
            return JSON.toJSONString(objectMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从对象转json,抛异常
     */
    public static String toJson(Object objectMap) {
        try {
            return JSON.toJSONString(objectMap);
        } catch (JSONException e) {
            e.printStackTrace();
            // The JSONException is wrapped in an unchecked RuntimeException, so callers need not
            // declare it.
            throw new RuntimeException(e);
        }
    }

    /**
     * 从json转对象，抛异常  (推荐)
     *
     * @param json   待转换的json字符串
     * @param tClass 目标class由于泛型擦除问题，需要自己指定
     * @param <T>    目标类型
     * @return 目标类型
     */
    public static <T> T fromJson(String json, TypeReference<T> tClass) {
        try {
            // Use the TypeReference overload for generic targets such as List<Foo>, whose element
            // type a Class cannot carry.
            return JSON.parseObject(json, tClass);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * 从json转对象，不抛异常 (推荐)
     *
     * @param json   待转换的json字符串
     * @param tClass 目标class由于泛型擦除问题，需要自己指定
     * @param <T>    目标类型
     * @return 目标类型
     */
    public static <T> T fromJsonWithoutException(String json, TypeReference<T> tClass) {
        try {
            return JSON.parseObject(json, tClass);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从json转对象，不抛异常 (推荐) 无泛型入参的用这个
     *
     * @param json   待转换的json字符串
     * @param tClass 目标class由于泛型擦除问题，需要自己指定
     * @param <T>    目标类型
     * @return 目标类型
     */
    public static <T> T fromJsonWithoutException(String json, Class<T> tClass) {
        // Returns null on a parse failure; only JSONException is caught, other runtime errors
        // still propagate.
        try {
            return JSON.parseObject(json, tClass);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
