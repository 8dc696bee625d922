/*
 * Holds one set of endpoint settings (a gateway domain, an MQTT endpoint, an APM domain and an
 * enabled flag) as a mutable bean. Its equality and hash cover all four fields, so two sets
 * compare by value.
 */
package com.milelio.platform.dynamic.dto;

import java.util.Objects;

public class DynamicConfigDTO {

    private String gwDomain;

    private String mqttEndpoint;

    private String apmDomain;

    /**
     * Boxed, so besides true and false it can be null, and nothing here gives it a default.
     */
    private Boolean enabled;


    public String getGwDomain() {
        return gwDomain;
    }

    public void setGwDomain(String gwDomain) {
        this.gwDomain = gwDomain;
    }

    public String getMqttEndpoint() {
        return mqttEndpoint;
    }

    public void setMqttEndpoint(String mqttEndpoint) {
        this.mqttEndpoint = mqttEndpoint;
    }

    public String getApmDomain() {
        return apmDomain;
    }

    public void setApmDomain(String apmDomain) {
        this.apmDomain = apmDomain;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DynamicConfigDTO that = (DynamicConfigDTO) o;

        // Fields are compared in declaration order with Objects.equals, so two nulls count as
        // equal and the first mismatch returns false.
        if (!Objects.equals(gwDomain, that.gwDomain)) return false;
        if (!Objects.equals(mqttEndpoint, that.mqttEndpoint)) return false;
        if (!Objects.equals(apmDomain, that.apmDomain)) return false;
        return Objects.equals(enabled, that.enabled);
    }

    @Override
    public int hashCode() {
        return Objects.hash(gwDomain, mqttEndpoint, apmDomain, enabled);
    }
}
