/*
 * Immutable carrier of one configuration change: an integer type plus the gateway domain, MQTT
 * endpoint and APM domain. All four are set once in the constructor, and there are no setters.
 * Events compare and hash by all four values, so two events with the same type and addresses are
 * equal.
 */
package com.milelio.platform.dynamic.listener;

import java.util.Objects;

public class ConfigChangeEvent {

    /**
     * Boxed and not checked by the constructor, so it may be null.
     */
    private Integer type;

    private String gwDomain;

    private String mqttEndpoint;

    private String apmDomain;

    public ConfigChangeEvent(Integer type, String gwDomain, String mqttEndpoint, String apmDomain) {
        this.type = type;
        this.gwDomain = gwDomain;
        this.mqttEndpoint = mqttEndpoint;
        this.apmDomain = apmDomain;
    }

    public Integer getType() {
        return type;
    }

    public String getGwDomain() {
        return gwDomain;
    }

    public String getMqttEndpoint() {
        return mqttEndpoint;
    }

    public String getApmDomain() {
        return apmDomain;
    }

    @Override
    public String toString() {
        // Labels the three domain values gwHost, mqttHost and apmHost instead of their field
        // names, and quotes each value, which matters when searching logs.
        return "ConfigChangeEvent{" +
                "type=" + type +
                ", gwHost='" + gwDomain + '\'' +
                ", mqttHost='" + mqttEndpoint + '\'' +
                ", apmHost='" + apmDomain + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConfigChangeEvent that = (ConfigChangeEvent) o;

        // Uses Objects.equals throughout, so null fields on both sides match.
        if (!Objects.equals(type, that.type)) return false;
        if (!Objects.equals(gwDomain, that.gwDomain)) return false;
        if (!Objects.equals(mqttEndpoint, that.mqttEndpoint)) return false;
        return Objects.equals(apmDomain, that.apmDomain);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, gwDomain, mqttEndpoint, apmDomain);
    }
}
