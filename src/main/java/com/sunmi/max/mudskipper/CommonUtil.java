/*
 * Shares one Jackson ObjectMapper across the sync library. toJsonString wraps serialization
 * failures in an unchecked RuntimeException, so callers need no checked exception handling.
 */
package com.sunmi.max.mudskipper;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON helpers of the sync library.
 */
public class CommonUtil {

    /**
     * Unknown JSON properties are skipped instead of failing, so responses with extra fields still
     * map onto the DTOs.
     */
    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    public static String toJsonString(Object obj) {
        try {
            return OBJECT_MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }
}
