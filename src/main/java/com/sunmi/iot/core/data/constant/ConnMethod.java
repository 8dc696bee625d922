package com.sunmi.iot.core.data.constant;

import android.text.TextUtils;

/**
 * Device Connection method
 */
public enum  ConnMethod {
    /** Bluetooth */
    BLUETOOTH("bluetooth"),
    /** Bluetooth LE */
    BLE_BLUETOOTH("ble_bluetooth"),
    /** USB */
    USB("usb"),
    /** WIFI */
    WIFI("wifi"),
    /** LAN */
    LAN("lan"),
    /** serial_port */
    SERIALPORT("serial_port"),
    /** udp */
    UDP("udp"),
    /** usb to serial */
    USB_TO_SERIAL("usb_to_serial"),
    /** integrated */
    INTEGRATED("integrated");

    /**
     * Wire name matched by find; it is compared exactly, so case and underscores must match the
     * incoming string.
     */
    public final String method;

    ConnMethod(String method) {
        this.method = method;
    }

    /**
     * Find the connection method matching the given name
     * @param type Device connection method name
     * @return matching connection method, or null if none matches
     */
    public static ConnMethod find(String type) {
        // Linear scan over all constants; a null or unknown name falls through and yields null,
        // never an exception.
        for(ConnMethod func : values()) {
            if(TextUtils.equals(func.method, type)) {
                return func;
            }
        }
        return null;
    }
}
