/*
 * Fixed scanner status codes that StandardScanner copies into DeviceState, each also indexed by
 * its code string.
 */
package com.sunmi.iot.device.scan.implement.data.constant;

import java.util.HashMap;
import java.util.Map;

public enum StatusEnum {
    NORMAL("scanner_0001", "scanner normal", "扫码设备正常", 0x0),
    OFFLINE("scanner_0002", "scanner offline", "扫码设备离线", -0x1),
    NOT_SUPPORT_CONN("scanner_0022", "not support conn method ", "不支持的通讯方式", -0x2),;

    public final String code;
    private final String desc;
    public final String msg;
    public final int constant;

    private static final Map<String, StatusEnum> map = new HashMap<>();

    static {
        for (StatusEnum statusEnum : values()) {
            map.put(statusEnum.code, statusEnum);
        }
    }

    /**
     * msg is the second argument and desc the third, the reverse of field order, so the English
     * text lands in msg.
     */
    StatusEnum(String code, String msg, String desc, int constant) {
        this.code = code;
        this.desc = desc;
        this.msg = msg;
        this.constant = constant;
    }

}
