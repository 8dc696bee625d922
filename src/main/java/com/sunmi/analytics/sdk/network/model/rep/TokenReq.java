/*
 * Request body for getting a token with the same identity fields as the config request. clientType
 * is fixed to "2", and timestamp records the construction time in epoch milliseconds.
 */
package com.sunmi.analytics.sdk.network.model.rep;

/*
* token 网络模块
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class TokenReq {
    public String sn;
    public String packageName;
    public String appId;
    public String clientType;//"默认2;1:android for pos;2 normal android phone",
    public long timestamp;

    public TokenReq(String sn, String packageName, String appId) {
        this.sn = sn;
        this.packageName = packageName;
        this.appId = appId;
        this.clientType = "2";
        this.timestamp = System.currentTimeMillis();
    }
}
