/*
 * Pairs each service response code with a Chinese description and an English message; callers read
 * the number through getCode and the English text through getMsg.
 */
package com.sunmi.iot.core.data.constant;

/**
 * Service Response code description
 */
public enum RspCode {
    /** 执行成功 */
    CODE_200(200, "执行成功", "Success"),
    /** 设备已在线请勿重复添加 */
    CODE_210(210, "设备已在线，请勿重复添加",
            "The device already exists and online, please do not add it again."),
    /** 请求参数异常 */
    CODE_400(400, "请求参数异常", "Request parameter exception"),
    /** 暂不支持的连接方式 */
    CODE_401(401, "暂不支持的连接方式", "The connection mode is not supported"),
    /** 指令执行异常 */
    CODE_500(500, "指令执行异常", "Execution exception"),
    /** 设备繁忙 */
    CODE_501(501, "设备繁忙", "Device busy"),
    /** 设备离线 */
    CODE_502(502, "设备离线", "The device exists but is offline"),
    /** 设备类型不存在 */
    CODE_503(503, "设备类型不存在", "The device type does not exist "),
    /** 设备连接失败 */
    CODE_504(504, "设备连接失败", "Connect device error"),
    /** 设备状态异常 */
    CODE_505(505, "设备状态异常", "Device status abnormal"),
    /** 设备不存在或未连接 */
    CODE_506(506, "设备不存在或未连接", "Device does not exist or is not connected"),
    /** sn或type不能为空 */
    CODE_507(507, "sn或type不能为空", "sn or type cannot be empty"),
    /** 查询的设备为空 */
    CODE_508(508, "查询的设备为空", "The query device is empty"),
    /** 不支持此功能 */
    CODE_509(509, "不支持此功能", "This function is not supported"),
    /** 未开启蓝牙权限 */
    CODE_510(510, "未开启蓝牙权限", "The Bluetooth permission is not enable");

    /**
     * 200 means success and 210 an already-online device; 4xx codes cover bad requests and
     * unsupported connection modes, and 5xx codes cover device and execution failures.
     */
    private final int code;
    private final String desc;
    private final String msg;

    RspCode(int code, String desc, String msg) {
        this.code = code;
        this.desc = desc;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the English text, so CODE_502 gives "The device exists but is offline".
     */
    public String getMsg() {
        return msg;
    }
}
