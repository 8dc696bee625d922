/*
 * Holds one process-wide map of collected properties; values are stored and read by key, and
 * toJson serializes the whole map through GsonUtils.
 */
package com.milelio.core;

import com.blankj.utilcode.util.GsonUtils;

import java.util.HashMap;
import java.util.Map;

public enum CollectComponentDataUtils {
    INSTANCE;
    private Map propList = new HashMap(0);

    public Object get(String str) {
        return propList.get(str);
    }

    public void put(String str, Object obj) {
        propList.put(str, obj);
    }

    public String toJson() {
        return GsonUtils.toJson(propList);
    }
}
