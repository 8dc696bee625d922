/*
 * Each constant carries a code string equal to its own name, read through getCode.
 */
package com.milelio.shad.common.constant;

/**
 * Tags under which the offline engine writes to the app's log recorder.
 */
public enum ApmTagEnum {

    MAX_SHAD_STARTED("MAX_SHAD_STARTED"),
    MAX_SHAD_FINISHED("MAX_SHAD_FINISHED"),
    MAX_SHAD_INFO("MAX_SHAD_INFO"),
    MAX_SHAD_ERROR("MAX_SHAD_ERROR");

    private final String code;

    ApmTagEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
