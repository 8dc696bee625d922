/*
 * Maps each event property to the JSON key TrackTool writes; init registers the sn, app, user and
 * tenant keys once, while the others, including $process_name, are set per event.
 */
package com.sunmi.analytics;

public enum KeyEnum {
    ACTION("action", "事件名称"),
    ACTION_VALUE("action_value", "事件内容"),
    DATA_FINGER("data_finger", "数据唯一标识"),
    TOPIC("topic", "数据主题:用户行为--AUT，异常--EXC，日志--LOG"),
    LEVEL("level", "数据的等级，0是崩溃日志 1自定义异常或业务数据 2 其他监控数据 3运行日志 4只打印的日志"),
    SN("$sn", "设备sn"),
    APP_ID("$app_id", "平台分配的APP ID"),
    USER_ID("$user_id", "租户ID"),
    PROCESS_NAME("$process_name", "进程名称"),
    TENANT_CODE("$tenant_code", "租户code");

    public String getKey() {
        return key;
    }

    private String key, describe;

    KeyEnum(String key, String describe) {
        this.key = key;
        this.describe = describe;
    }
}
