/*
 * Names the tracking events, each pairing the action string sent to TrackTool with a description;
 * ApmWrapper uses APP_START for launches and picks JAVA_CRASH, NATIVE_CRASH or ANR per crash.
 */
package com.sunmi.max.app.apm;

public enum TrackEnum {

    /**
     * 保存埋点标识
     */
    APP_START("app_start", "应用启动埋点，仅主进程打点"),
    JAVA_CRASH("java_crash", "java crash"),
    NATIVE_CRASH("native_crash", "ndk crash"),
    ANR("anr_crash", "anr"),
    ISV_JS_EXC("isv_js_exc", "subscribeJavaScriptException，js异常"),
    MONITOR_EXCEPTION("monitor_exception", "subscribeJavaScriptException，java 异常"),
    ;

    /**
     * 打点标识
     */
    public final String action;

    /**
     * 描述
     */
    public final String describe;

    TrackEnum(String action, String describe) {
        this.action = action;
        this.describe = describe;
    }

}
