package com.tencent.bugly.library;

import com.tencent.feedback.eup.CrashHandleListener;

/**
 * Stand-in for the crash SDK's start options (the SDK is not served): the fields the app sets.
 */
public class BuglyBuilder {

    public final String appId;
    public final String appKey;
    public String userId;
    public String uniqueId;
    public String appVersion;
    public String buildNumber;
    public String appVersionType;
    public boolean debugMode;
    public boolean enableCrashProtect;
    public boolean enableAllThreadStackAnr;
    public boolean enableAllThreadStackCrash;
    CrashHandleListener crashHandleListener;

    public BuglyBuilder(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void setCrashHandleListener(CrashHandleListener listener) {
        this.crashHandleListener = listener;
    }
}
