/*
 * Parses a raw JSON response into code, msg and a data object, keeping the original text.
 * Subclasses read their own fields from data after super(content) returns. isSuccess and
 * isTokenExpired only compare code with fixed values.
 */
package com.sunmi.analytics.sdk.network.model.base;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sunmi.iot.core.tools.ModelTool;

/**
 * 网络请求的返回json解析
 */
@SuppressWarnings({"WeakerAccess", "unused", "CanBeFinal"})
public class BaseRsp {
    /*
     * 网络请求返回的原始内容
     */
    public transient String mContent;
    /*
     * code不为1代表请求错误
     * code为::MID00735006为token过期
     */
    private static final String DATA_PARSE_ERROR = "-9899";
    // Transient, so Gson and Java serialization leave these parsed fields out.
    public transient String code;
    public transient String msg;
    public transient JsonObject data;

    private static final String OKAY = "1";//"默认!在第一步进行判断是否正常",
    private static final String TOKEN_EXPIRED = "MID00735006";//"三方服务适配&提供接口--token到期",

    public BaseRsp(String content) {
        mContent = content;
        parse(content);
    }

    private void parse(String content){
        // When ModelTool.dataobj yields null, code becomes DATA_PARSE_ERROR and msg and data stay
        // null, so isSuccess is false.
        JsonObject jsonObject = ModelTool.dataobj(content);
        if (jsonObject != null) {
            code = ModelTool.getString(jsonObject, "code");
            msg = ModelTool.getString(jsonObject, "msg");
            // If data is present but is an array or primitive, getAsJsonObject throws; the catch
            // swallows it and data stays null.
            try {
                JsonElement dataEle = jsonObject.get("data");
                if (dataEle != null && !dataEle.isJsonNull()) {
                    data = dataEle.getAsJsonObject();
                }
            } catch (Throwable ignored) {
            }
        } else {
            code = DATA_PARSE_ERROR;
        }
    }

    public boolean isSuccess() {
        // TextUtils.equals handles null, so a missing code gives false, not an exception.
        return TextUtils.equals(code, OKAY);
    }

    /*
     * token过期
     */
    public boolean isTokenExpired() {
        return TextUtils.equals(code, TOKEN_EXPIRED);
    }
}
