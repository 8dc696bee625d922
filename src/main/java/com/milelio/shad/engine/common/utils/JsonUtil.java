/*
 * Turns objects into JSON text and back through one shared ObjectMapper that skips JSON properties
 * with no matching Java property. Each direction has two forms, which differ only in how a failure
 * comes out.
 */
package com.milelio.shad.engine.common.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Jackson JSON for the engine. The plain forms throw unchecked; the WithoutException forms give
 * null on failure.
 */
public class JsonUtil {

    /**
     * Configured once here and afterwards only used for reads and writes, which lets every thread
     * share it.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    /**
     * Any Jackson failure is rethrown as IllegalArgumentException, with the original kept as its
     * cause.
     */
    public static String toJson(Object obj) {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String toJsonWithoutException(Object obj) {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, TypeReference<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A null result can mean either a parse failure or the JSON text null, so callers cannot tell
     * the two apart.
     */
    public static <T> T fromJsonWithoutException(String json, TypeReference<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}
