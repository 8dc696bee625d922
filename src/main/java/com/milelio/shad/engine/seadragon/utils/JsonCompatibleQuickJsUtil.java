/*
 * Holds one shared Jackson ObjectMapper for both directions: toJson serialises Java values for
 * scripts, and the package-private fromJson parses stringified script values for CommonUtil.
 * Jackson errors are rethrown as unchecked IllegalArgumentException.
 */
package com.milelio.shad.engine.seadragon.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * JSON that QuickJS's JSON.parse reads back: Java values become plain JSON text (no failure on
 * empty beans, dates as numbers).
 */
public class JsonCompatibleQuickJsUtil {

    /**
     * Configured once and never changed afterwards, so the single instance can be used from any
     * thread.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    public static String toJson(Object obj) {
        try {
            // A null obj gives the text "null".
            return MAPPER.writeValueAsString(obj);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    static <T> T fromJson(String json, Class<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
