/*
 * Carries four string context values, orgId, projectCode, appId and modelDataEnv, as a
 * serializable bean with plain getters and setters. Nothing is checked, so each field stays null
 * until its setter runs, and every setter simply overwrites the previous value.
 */
package com.milelio.shad.integration.dto;

import java.io.Serializable;

public class ContextDTO implements Serializable {
    private String orgId;
    private String projectCode;
    private String appId;
    private String modelDataEnv;


    public String getOrgId() {
        return orgId;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public String getAppId() {
        return appId;
    }

    public String getModelDataEnv() {
        return modelDataEnv;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setModelDataEnv(String modelDataEnv) {
        this.modelDataEnv = modelDataEnv;
    }
}
