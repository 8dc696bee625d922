/*
 * Parses an upload response, reading token expiry, remaining flow, flow reset time and the
 * auto-reset flag from data, using the ModelTool getters without explicit defaults.
 */
package com.sunmi.analytics.sdk.network.model.rsp;

import com.sunmi.analytics.sdk.network.model.base.BaseRsp;
import com.sunmi.iot.core.tools.ModelTool;

public class ReportRsp extends BaseRsp{
    public long tokenExpire;//token过期时间
    public long remainingFlow;// 剩余流量值
    public long flowResetTime;// 流量重置时间
    public boolean autoReset;// 自动重置

    public ReportRsp(String content) {
        super(content);
        tokenExpire = ModelTool.getLong(data, "tokenExpire");
        remainingFlow = ModelTool.getLong(data, "remainingFlow");
        flowResetTime = ModelTool.getLong(data, "flowResetTime");
        autoReset = ModelTool.getBoolean(data, "autoReset");
    }
}
