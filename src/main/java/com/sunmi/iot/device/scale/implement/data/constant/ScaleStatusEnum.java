/*
 * Lists the scale's connection states. Each state carries a string code and message, which are
 * copied into DeviceState or RspScaleCmd.Device, plus an integer constant.
 */
package com.sunmi.iot.device.scale.implement.data.constant;

import java.util.HashMap;
import java.util.Map;

public enum ScaleStatusEnum {
    NORMAL("scale_0001", "scale normal", "设备正常", 0),
    OFFLINE("scale_0002", "scale offline", "设备离线", -1),
    ERROR("scale_0003", "scale init error", "scale初始化失败", -2);

    public final String code;

    private final String desc;

    public final String msg;

    public final int constant;

    /**
     * The parameter order is (code, msg, desc), so the second text in each constant is stored in
     * msg and the third in desc.
     */
    ScaleStatusEnum(String code, String msg, String desc, int constant) {
        this.code = code;
        this.desc = desc;
        this.msg = msg;
        this.constant = constant;
    }

    private static final Map<String, ScaleStatusEnum> map = new HashMap<>();

    static {
        for (ScaleStatusEnum e : ScaleStatusEnum.values()) {
            map.put(e.code, e);
        }
    }
}
