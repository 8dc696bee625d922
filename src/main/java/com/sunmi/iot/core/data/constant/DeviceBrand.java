/*
 * Enumerates device brands by lowercase key; find resolves a brand name regardless of its letter
 * case.
 */
package com.sunmi.iot.core.data.constant;

import android.text.TextUtils;

/**
 * 设备品牌
 */
public enum DeviceBrand {
    HPRT("hprt"),
    XPRINTER("xprinter"),
    GAINSCHA("gainscha"),
    SUNMI("sunmi"),
    PANDA("panda"),
    STANDARD("standard"),
    DAHUA("dahua"),
    OTHER("other");

    public final String brand;

    DeviceBrand(String brand) {
        this.brand = brand;
    }

    public static DeviceBrand find(String type) {
        // Null or empty input returns null here, before toLowerCase is reached.
        if(TextUtils.isEmpty(type)){
            return null;
        }
        // Every key is lowercase, so "HPRT" becomes "hprt" and matches HPRT.
        String _type = type.toLowerCase();
        for(DeviceBrand func : values()) {
            if(TextUtils.equals(func.brand, _type)) {
                return func;
            }
        }
        return null;
    }
}
