/*
 * LCD status entries, each with a code string, two messages and an integer constant, indexed by
 * code in a static map.
 */
package com.sunmi.iot.device.lcd.data.constant;

import java.util.HashMap;
import java.util.Map;

public enum StatusEnum {

    NORMAL("lcd_0001", "lcd normal", "设备正常", 0),
    OFFLINE("lcd_0002", "lcd offline", "设备离线", -1),
    ERROR("lcd_0003", "init error", "lcd初始化失败", -2),
    ;

    //编码
    public final String code;
    //含义
    private final String desc;
    //默认消息
    public final String msg;

    public final int constant;

    //将code码和它的枚举类映射起来
    private static final Map<String, StatusEnum> map = new HashMap<>();

    static {
        for (StatusEnum statusCodes : StatusEnum.values()) {
            map.put(statusCodes.code, statusCodes);
        }
    }

    /**
     * Argument order is code, msg, desc, so NORMAL's English text becomes msg, the value Lcd
     * reports, and its Chinese text becomes desc.
     */
    StatusEnum(String code, String msg, String desc, int constant) {
        this.code = code;
        this.desc = desc;
        this.msg = msg;
        this.constant = constant;
    }

}
