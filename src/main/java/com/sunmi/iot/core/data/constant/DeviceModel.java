/*
 * Enumerates supported printer models; the constant names swap hyphens for underscores, while
 * model keeps the exact spelling used for lookup.
 */
package com.sunmi.iot.core.data.constant;

import android.text.TextUtils;

/**
 * 设备型号
 */
public enum  DeviceModel {
    TP582("TP582"),
    D31S("D31S"),
    XP_Q80A("XP-Q80A"),
    XP_58IIA("XP-58IIA"),
    GP_2120TU("GP-2120TU"),
    GP_3120TL("GP-3120TL"),
    GP_SH585("GP-SH585"),
    Cloud_80("Cloud-80"),
    Cloud_58("Cloud-58"),
    PRJ_R58B("PRJ-R58B"),
    STANDARD_80("Standard-80"),
    STANDARD_58("Standard-58");

    public final String model;

    DeviceModel(String model) {
        this.model = model;
    }

    /**
     * The match is exact and case-sensitive: "XP-Q80A" finds XP_Q80A, but "xp-q80a" or "XP_Q80A"
     * returns null.
     */
    public static DeviceModel find(String type) {
        for(DeviceModel func : values()) {
            if(TextUtils.equals(func.model, type)) {
                return func;
            }
        }
        return null;
    }
}
