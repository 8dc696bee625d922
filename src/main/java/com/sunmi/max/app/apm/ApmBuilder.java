/*
 * Settings that ApmWrapper.init fills and BuglyTool.init reads; fields start null or false.
 */
package com.sunmi.max.app.apm;

public class ApmBuilder {

    public String appId;
    public String tenantCode;
    public String deviceSn;
    public String env;
    public String userId;

    public String appVersion;
    public boolean isDebug;

}
