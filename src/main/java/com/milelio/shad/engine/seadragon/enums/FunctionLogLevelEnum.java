/*
 * Maps log level codes to levels, with a sort rank rising from sql at 0 to error at 5.
 */
package com.milelio.shad.engine.seadragon.enums;

import android.text.TextUtils;

public enum FunctionLogLevelEnum {
    SQL("sql", 0),
    DEBUG("debug", 1),
    LOG("log", 2),
    INFO("info", 3),
    WARN("warn", 4),
    ERROR("error", 5);

    private final String code;

    private final Integer sort;

    FunctionLogLevelEnum(String code, Integer sort) {
        this.code = code;
        this.sort = sort;
    }

    public String getCode() {
        return code;
    }

    public Integer getSort() {
        return sort;
    }

    /**
     * Exact, case-sensitive code match. Null, empty or unknown codes such as "Debug" give null.
     */
    public static FunctionLogLevelEnum getByCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        for (FunctionLogLevelEnum flle : FunctionLogLevelEnum.values()) {
            if (code.equals(flle.code)) {
                return flle;
            }
        }
        return null;
    }
}
