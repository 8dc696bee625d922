/*
 * Immutable snapshot of the gateway the platform should use: its status type, bare host, full
 * domain and MQTT endpoint. It is built either from a bare default host or from a dynamic config
 * event, in which case the host is derived from the domain.
 */
package com.milelio.android.net.host;

import android.net.Uri;

import com.milelio.platform.dynamic.listener.ConfigChangeEvent;

import java.util.Objects;

public class PlatformHostChangeEvent {

    private final HostStatus type;
    private final String gwHost;
    private final String gwDomain;

    private final String mqttEndpoint;

    public PlatformHostChangeEvent(String gwHost) {
        this.type = HostStatus.INITIALIZED;
        this.gwHost = gwHost;
        this.gwDomain = "https://" + gwHost;
        this.mqttEndpoint = "";
    }

    public PlatformHostChangeEvent(ConfigChangeEvent configChangeEvent) {
        this.type = HostStatus.getHostStatus(configChangeEvent.getType());
        this.gwDomain=configChangeEvent.getGwDomain();
        // 将gwDomain转换为gwHost
        Uri uri = Uri.parse(this.gwDomain);
        this.gwHost=uri.getHost();
        this.mqttEndpoint = configChangeEvent.getMqttEndpoint();
    }


    public HostStatus getType() {
        return type;
    }

    public String getGwHost() {
        return gwHost;
    }

    public String getGwDomain() {
        return gwDomain;
    }

    public String getMqttEndpoint() {
        return mqttEndpoint;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PlatformHostChangeEvent that = (PlatformHostChangeEvent) o;
        return type == that.type
                && Objects.equals(gwHost, that.gwHost)
                && Objects.equals(gwDomain, that.gwDomain)
                && Objects.equals(mqttEndpoint, that.mqttEndpoint);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, gwHost, gwDomain, mqttEndpoint);
    }

    /**
     * Leaves out gwDomain.
     */
    @Override
    public String toString() {
        return "{" +
                "type=" + type +
                ", gwHost='" + gwHost + '\'' +
                ", mqtt='" + mqttEndpoint + '\'' +
                '}';
    }
}
