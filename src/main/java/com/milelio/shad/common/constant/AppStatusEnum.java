/*
 * Enumerates application online states and resolves a status code string back to its constant
 * through a map built from every constant when the class loads.
 */
package com.milelio.shad.common.constant;

import java.util.HashMap;
import java.util.Map;

public enum AppStatusEnum {

    ONLINE("online", "online"),
    OFFLINE("offline", "offline"),
    UNKNOWN("unknown", "unknown");

    private static final Map<String, AppStatusEnum> map = new HashMap<String, AppStatusEnum>();

    static {
        for (AppStatusEnum type : AppStatusEnum.values()) {
            map.put(type.getCode(), type);
        }
    }

    private String code;
    private String desc;

    AppStatusEnum() {
    }

    AppStatusEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * The lookup is case-sensitive, and an unknown or null code yields null rather than UNKNOWN.
     */
    public static AppStatusEnum of(String code) {
        return map.get(code);
    }

    public String getCode() {
        return code;
    }
}
