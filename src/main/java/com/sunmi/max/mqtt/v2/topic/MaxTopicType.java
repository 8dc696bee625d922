/*
 * Kinds of MQTT topic, split into ISV topics and platform topics.
 */
package com.sunmi.max.mqtt.v2.topic;

/**
 * @description 类型
 */
public enum MaxTopicType {
    /**
     * isv广播类型
     */
    ISV_BROADCAST,
    ISV_CUSTOM,
    /**
     * 平台默认所有设备Topic (订阅)
     */
    PLATFORM_ALL,

    /**
     * 平台默认单设备Topic
     */
    PLATFORM_SN,
    ;

    /**
     * 是否是平台Topic
     */
    public static boolean isPlatformTopic(MaxTopicType type) {
        if (type == null) {
            return false;
        }
        // Any constant other than the two ISV ones counts as platform, so a newly added constant
        // is platform by default; null is not platform.
        return !(type == ISV_BROADCAST || type == ISV_CUSTOM);
    }
}
