/*
 * Lists cashbox states, each holding a code, an English message, a Chinese description and an int
 * constant: NORMAL is 0 and OFFLINE is -1.
 */
package com.sunmi.iot.device.cashbox.data.constant;

import java.util.HashMap;
import java.util.Map;

public enum StatusEnum {
    /**
     * 正常
     */
    NORMAL("cash_0001", "cash normal", "设备正常",0),
    OFFLINE("cash_0002", "cash offline", "设备离线",-1);

    public final String code;
    /**
     * msg 为非编码业务逻辑信息
     */
    public final String msg;
    /**
     * desc message的描述
     */
    private final String desc;

    public final int constant;
    private static final Map<String, StatusEnum> map = new HashMap<>();

    static {
        // The map is filled in declaration order when the enum class loads; if two constants
        // shared a code, the later one would win.
        for (StatusEnum e : values()) {
            map.put(e.code, e);
        }
    }

    StatusEnum(String code, String msg, String desc,int constant) {
        this.code = code;
        this.desc = desc;
        this.msg = msg;
        this.constant = constant;
    }
}
