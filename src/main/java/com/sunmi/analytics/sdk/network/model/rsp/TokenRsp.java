/*
 * Parses a token response, taking token and expire from data once BaseRsp has parsed the code,
 * message and data object.
 */
package com.sunmi.analytics.sdk.network.model.rsp;

import com.sunmi.analytics.sdk.network.model.base.BaseRsp;
import com.sunmi.iot.core.tools.ModelTool;

public class TokenRsp extends BaseRsp{
    public String token;
    public long expire;

    public TokenRsp(String content) {
        super(content);
        token = ModelTool.getString(data, "token");
        expire = ModelTool.getLong(data, "expire");
    }
}
