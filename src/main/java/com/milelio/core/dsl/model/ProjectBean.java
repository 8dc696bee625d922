/*
 * Typed model of the project configuration file: top-level identifiers and host strings, a
 * SystemConfigBean of display and startup settings, and an ApiBean. parse builds it through
 * ProjectJson's manual org.json walk, so the SerializedName annotations are not consulted on that
 * path. The top-level field names match the ConfigContext.Constants keys that the parser switches
 * on.
 */
package com.milelio.core.dsl.model;

import com.google.gson.annotations.SerializedName;

public class ProjectBean {

    @SerializedName("projectCode")
    private String projectCode;
    /**
     * Public, unlike the other fields, so it can be written directly as well as through setRegion.
     */
    @SerializedName("region")
    public String region;
    @SerializedName("country")
    private String country;
    @SerializedName("tenantCode")
    private String tenantCode;
    @SerializedName("appId")
    private String appId;
    @SerializedName("systemConfig")
    private SystemConfigBean systemConfig;
    @SerializedName("api")
    private ApiBean api;
    @SerializedName("platformHost")
    private String platformHost;
    /**
     * Stored as one string exactly as read from the JSON; nothing here splits it into separate
     * hosts.
     */
    @SerializedName("bakHosts")
    private String bakHosts;

    /**
     * Does not return null: malformed JSON makes the JSONObject constructor fail before any field
     * is set, so the result is an empty bean, while valid JSON sets every recognised key that is
     * present.
     */
    public static ProjectBean parse(String projectJson) {
        return ProjectJson.extracted(projectJson);
    }

    public ApiBean getApi() {
        return api;
    }

    public void setApi(ApiBean api) {
        this.api = api;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public SystemConfigBean getSystemConfig() {
        return systemConfig;
    }

    public void setSystemConfig(SystemConfigBean systemConfig) {
        this.systemConfig = systemConfig;
    }

    public String getPlatformHost() {
        return platformHost;
    }

    public void setPlatformHost(String platformHost) {
        this.platformHost = platformHost;
    }

    public String getBakHosts() {
        return bakHosts;
    }

    public void setBakHosts(String bakHosts) {
        this.bakHosts = bakHosts;
    }

    /**
     * Display and startup settings from systemConfig; it stays null on the ProjectBean when the
     * JSON has no systemConfig object, and string fields missing from a present object become
     * empty strings.
     */
    public static class SystemConfigBean {
        // 子项目分辨率
        @SerializedName("subResolution")
        private String subResolution;
        /**
         * Read verbatim as a string; nothing here resolves it against a router table.
         */
        @SerializedName("launcherRouter")
        private String launcherRouter;
        // 项目分辨率
        @SerializedName("resolution")
        private String resolution;
        // 项目默认字体
        @SerializedName("defaultTypeface")
        private String defaultTypeface;
        /**
         * Read verbatim as a string with no check against known animation names.
         */
        @SerializedName("pageAnimation")
        private String pageAnimation;
        // 项目启动屏图片显示持续时间
        @SerializedName("splashShowDuration")
        private int splashShowDuration;

        public String getSubResolution() {
            return subResolution;
        }

        public void setSubResolution(String subResolution) {
            this.subResolution = subResolution;
        }

        public String getLauncherRouter() {
            return launcherRouter;
        }

        public void setLauncherRouter(String launcherRouter) {
            this.launcherRouter = launcherRouter;
        }

        public String getResolution() {
            return resolution;
        }

        public void setResolution(String resolution) {
            this.resolution = resolution;
        }

        public String getDefaultTypeface() {
            return defaultTypeface;
        }

        public void setDefaultTypeface(String defaultTypeface) {
            this.defaultTypeface = defaultTypeface;
        }

        public String getPageAnimation() {
            return pageAnimation;
        }

        public void setPageAnimation(String pageAnimation) {
            this.pageAnimation = pageAnimation;
        }

        /**
         * The parser uses optInt, so a missing or non-numeric value gives 0 and a numeric string
         * such as "3000" is coerced to 3000.
         */
        public int getSplashShowDuration() {
            return splashShowDuration;
        }

        public void setSplashShowDuration(int splashShowDuration) {
            this.splashShowDuration = splashShowDuration;
        }
    }
}
