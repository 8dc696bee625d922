/*
 * Gson-mapped box settings: working mode, gateway rules and MQTT config. It also holds an
 * available IP that has no SerializedName, so Gson matches it by its field name, and callers can
 * also set it directly.
 */
package com.milelio.mqtt.core.box.bean;

import com.google.gson.annotations.SerializedName;
import com.milelio.mqtt.core.box.BoxManager;

/**
 * Box配置信息，请不要随意修改此类的成员变量名
 */
public class BoxConfig {

    /**
     * 字段名称说明：
     *
     *     availableIP         // 可用IP地址
     *     workingMode         // 模式：edge
     *     gateway             // 分布式网关规则
     *     mqtt                // mqtt配置
     */

    @SerializedName("mqtt")
    private BoxMqttConfig mqtt;

    @SerializedName("workingMode")
    private String workingMode;

    @SerializedName("gateway")
    private BoxGateway gateway;

    private String availableIP;


    public BoxMqttConfig getMqtt() {
        return mqtt;
    }

    public String getWorkingMode() {
        return workingMode;
    }

    public BoxGateway getGateway() {
        return gateway;
    }

    public String getAvailableIP() {
        return availableIP;
    }

    /**
     * Never returns null: a missing gateway yields an empty array, otherwise the gateway splits
     * its hosts string.
     */
    public String[] getIpArray() {
        if (gateway == null) {
            return new String[0];
        }
        return gateway.getIPArray();
    }


    public void setAvailableIP(String availableIP) {
        this.availableIP = availableIP;
    }

    /**
     * The comparison is case-insensitive, so "EDGE" counts, while a null mode compares false.
     */
    public boolean isEdgeMode() {
        return BoxManager.BOX_MODE_EDGE.equalsIgnoreCase(workingMode);
    }

    /**
     * Leaves out availableIP.
     */
    @Override
    public String toString() {
        return "{" +
                "workingMode='" + workingMode + '\'' +
                "gateway='" + gateway + '\'' +
                ", mqtt=" + mqtt +
                '}';
    }
}
