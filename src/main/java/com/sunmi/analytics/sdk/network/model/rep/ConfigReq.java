/*
 * Request body for fetching remote configuration, naming the device by sn, package and app id.
 * clientType is fixed to "2", and libVersion takes the SDK version argument.
 */
package com.sunmi.analytics.sdk.network.model.rep;

/*
 * 配置 网络模块
 */
@SuppressWarnings("WeakerAccess")
public class ConfigReq {
    public String sn;
    public String packageName;
    public String appId;
    public String clientType;//"默认2;1:android for pos;2 normal android phone",
    public String libVersion;

    public ConfigReq(String sn, String packageName, String appId, String sdkVersion) {
        this.sn = sn;
        this.packageName = packageName;
        this.appId = appId;
        this.clientType = "2";
        libVersion = sdkVersion;
    }
}
