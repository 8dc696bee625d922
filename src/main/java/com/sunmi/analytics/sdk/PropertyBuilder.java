/*
 * Gathers key-value pairs in an insertion-ordered map through chained append calls, then converts
 * them in one step, in toJSONObject, into a JSONObject.
 */
package com.sunmi.analytics.sdk;

import com.sunmi.analytics.sdk.log.SMLog;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects event properties and gives them as a JSONObject. Later values replace earlier ones.
 */
public class PropertyBuilder {

    /**
     * Keeps first-insertion order; replacing a key's value keeps its original position.
     */
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public static PropertyBuilder newInstance() {
        return new PropertyBuilder();
    }

    public PropertyBuilder append(String key, Object value) {
        // A null key is accepted here and dropped only in toJSONObject.
        properties.put(key, value);
        return this;
    }

    /**
     * A null map adds nothing.
     */
    public PropertyBuilder append(Map<String, Object> map) {
        if (map != null) {
            properties.putAll(map);
        }
        return this;
    }

    /**
     * Null keys are left out; maps and lists become JSON objects and arrays.
     */
    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            try {
                // JSONObject.wrap converts collections, maps and arrays. A value that cannot be
                // put is logged and left out, while the other keys still go in.
                object.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
            } catch (Exception e) {
                SMLog.printStackTrace(e);
            }
        }
        return object;
    }
}
