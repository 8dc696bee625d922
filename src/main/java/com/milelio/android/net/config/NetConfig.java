/*
 * Holds the SDK's global settings as plain mutable fields with getters and setters, with no
 * validation or synchronization. Two setters derive other fields: setRuntimeEnv overwrites apiEnv
 * and setHost overwrites domain. Call order therefore matters, since a later setApiEnv or
 * setDomain replaces the derived value and an earlier one is lost.
 */
package com.milelio.android.net.config;

import java.util.List;

/**
 * SDK全局配置
 */
public class NetConfig {

    /**
     * App ID
     */
    private String maxAppId;

    /**
     * Android包名
     */
    private String pkgName;

    /**
     * 地域
     */
    private String region;

    /**
     * 租户标识
     */
    private String tenantCode;

    /**
     * 项目标识
     */
    private String projectCode;

    /**
     * IDE环境
     */
    private String ideEnv;

    /**
     * API环境
     */
    private String apiEnv;

    /**
     * 运行环境,prod, pre
     */
    private String runtimeEnv;

    /**
     * 请求域 包含协议
     */
    private String domain;

    /**
     * 服务器Host
     */
    private String host;

    /**
     * 备用域名
     */
    private List<String> bakDomains;

    public String getMaxAppId() {
        return maxAppId;
    }

    public void setMaxAppId(String maxAppId) {
        this.maxAppId = maxAppId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public String getIdeEnv() {
        return ideEnv;
    }

    public void setIdeEnv(String ideEnv) {
        this.ideEnv = ideEnv;
    }

    public String getApiEnv() {
        return apiEnv;
    }

    public void setApiEnv(String apiEnv) {
        this.apiEnv = apiEnv;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getRuntimeEnv() {
        return runtimeEnv;
    }

    public void setRuntimeEnv(String runtimeEnv) {
        this.runtimeEnv = runtimeEnv;
        // "prod" maps to "production", "pre" to "pre", and any other value, including null, to
        // "sandbox"; for example "test" gives "sandbox".
        if ("prod".equals(runtimeEnv)) {
            apiEnv = "production";
        } else if ("pre".equals(runtimeEnv)) {
            apiEnv = "pre";
        } else {
            apiEnv = "sandbox";
        }
    }

    public String getHost() {
        return host;
    }

    public String getDomain() {
        return domain;
    }

    public void setHost(String host) {
        this.host = host;
        this.domain = "https://" + host;
    }

    public List<String> getBakDomains() {
        return bakDomains;
    }

    public void setBakDomains(List<String> bakHosts) {
        // The caller's list is stored as is, so later changes to it show through getBakDomains.
        this.bakDomains = bakHosts;
    }
}
