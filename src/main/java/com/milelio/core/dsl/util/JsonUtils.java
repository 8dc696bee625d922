/*
 * Wraps one shared Gson instance that serializes objects to JSON text and parses text back, either
 * into a Class or into a generic Type.
 */
package com.milelio.core.dsl.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON text to and from Java objects (Gson).
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /**
     * Use this overload for targets such as parameterized lists, where a Class cannot carry the
     * type arguments.
     */
    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
