/*
 * Enumerates device categories by lowercase key; find maps a key string back to its category.
 */
package com.sunmi.iot.core.data.constant;

import android.text.TextUtils;

public enum DeviceType {
    /**
     * The key is "print", so find("printer") returns null.
     */
    PRINTER("print"),
    SCAN("scan"),
    KEYBOARD("keyboard"),
    SCALE("scale"),
    LCD("lcd"),
    CASHBOX("cashbox"),
    CARD("card");

    public final String type;

    DeviceType(String type) {
        this.type = type;
    }
    public static DeviceType find(String type) {
        for(DeviceType func : values()) {
            if(TextUtils.equals(func.type, type)) {
                return func;
            }
        }
        return null;
    }
}
