/*
 * Enumerates the abilities a device can offer, each paired with a lowercase key; find maps a key
 * string back to its ability.
 */
package com.sunmi.iot.core.data.constant;

import android.text.TextUtils;

/**
 * 设备能力
 */
public enum DeviceAbility {
    RECEIPT("receipt"),
    LABEL("label"),
    LASER("laser"),
    SCAN("scan"),
    CASHBOX("cashbox"),
    SCALE("scale"),
    LCD("lcd");

    public final String ability;

    DeviceAbility(String ability) {
        this.ability = ability;
    }
    /**
     * The match is exact and case-sensitive, so "Receipt", null or an unknown key all return null.
     */
    public static DeviceAbility find(String type) {
        for (DeviceAbility func : values()) {
            if (TextUtils.equals(func.ability, type)) {
                return func;
            }
        }
        return null;
    }
}
