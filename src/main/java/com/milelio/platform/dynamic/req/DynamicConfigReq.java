/*
 * A plain bean of four strings. When it goes through JsonUtil.toJson, unset fields are left out,
 * since a default Gson writes no nulls.
 */
package com.milelio.platform.dynamic.req;

/**
 * Body of the dynamic domain config query.
 */
public class DynamicConfigReq {

    private String region;

    private String tenant;

    private String projectCode;

    private String env;

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getTenant() {
        return tenant;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }
}
