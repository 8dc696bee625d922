/*
 * Request payload for the latest-deploy query, carrying tenantCode, storeName, buildCode, env,
 * deviceSn and shadVersion as strings. The migrate service wraps it in a request envelope with an
 * empty context and posts it as JSON. Nothing here is checked, so unset fields are sent as null.
 */
package com.milelio.shad.integration.request;

import java.io.Serializable;

public class ModelLatestDeployInfoReq implements Serializable {
    private String tenantCode;
    private String storeName;
    /**
     * Sent in the query, while the reply's ModelLatestDeployInfoDTO carries its own separate
     * buildCode.
     */
    private String buildCode;
    private String env;
    private String deviceSn;
    private String shadVersion;

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getBuildCode() {
        return buildCode;
    }

    public void setBuildCode(String buildCode) {
        this.buildCode = buildCode;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String getShadVersion() {
        return shadVersion;
    }

    public void setShadVersion(String shadVersion) {
        this.shadVersion = shadVersion;
    }
}
