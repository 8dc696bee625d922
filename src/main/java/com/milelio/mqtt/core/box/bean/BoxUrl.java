/*
 * Immutable pair of a base URL and a full URL for one service, as returned by
 * IBoxClient.getServiceHost and passed on by BoxManager.getServiceUrl.
 */
package com.milelio.mqtt.core.box.bean;

/**
 * Box服务对应的域名，和映射路径
 */
public class BoxUrl {

    private final String baseUrl;
    private final String fullUrl;

    public BoxUrl(String baseUrl, String fullUrl) {
        this.baseUrl = baseUrl;
        this.fullUrl = fullUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    @Override
    public String toString() {
        return "BoxUrl{" +
                "base='" + baseUrl + '\'' +
                ", full='" + fullUrl + '\'' +
                '}';
    }
}
