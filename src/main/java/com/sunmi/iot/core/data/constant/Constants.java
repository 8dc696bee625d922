/*
 * Holds shared string constants: the event type names sent for device state changes and scan
 * results, plus three printer model names.
 */
package com.sunmi.iot.core.data.constant;

public class Constants {
    /** 设备状态 event type */
    public static final String EVENT_DEV_STATE = "deviceState";
    /** 扫码数据event type */
    public static final String EVENT_SCAN_RESULT = "scanResult";

    public static final String XP_58IIZ = "XP-58IIZ";
    public static final String XP_356B = "XP-356B";
    public static final String XP_V320N = "XP-V320N";

}
