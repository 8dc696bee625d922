/*
 * One shared Gson serves both directions. fromJsonToResult builds the parameterised Result type
 * from dataClass, so data is read as that class rather than as a map.
 */
package com.milelio.platform.dynamic.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.milelio.platform.dynamic.dto.Result;

/**
 * JSON conversion of the config query and its answer envelope.
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> Result<T> fromJsonToResult(String json, Class<T> dataClass) {
        Result<T> result = GSON.fromJson(json, TypeToken.getParameterized(Result.class, dataClass).getType());
        // Gson gives null for empty input, which becomes a failed Result, so callers need no null
        // check.
        return result == null ? Result.failed() : result;
    }
}
