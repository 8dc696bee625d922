/*
 * Adapts OkHttp's Callback into one success path that carries the response body text and one
 * failure path that carries an error code and message. Subclasses implement onSuccess and may
 * override onFail, which otherwise ignores errors.
 */
package com.sunmi.analytics.sdk.network;

import android.text.TextUtils;
import android.util.Log;

import com.sunmi.analytics.sdk.network.model.rsp.RspCode;
import com.sunmi.analytics.sdk.util.CommonUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class HttpCallback implements Callback {
    protected abstract void onSuccess(String content);
    protected void onFail(int error, String msg) {}
    public void onProgress(float progress, long total) {}

    @Override
    public void onFailure(Call call, IOException e) {
        onFail(RspCode.CODE_ERROR_IO_ERROR, CommonUtil.getStackTraceString(e));
    }

    @Override
    public void onResponse(Call call, Response response) {
        int code = response.code();
        // Any status from 200 to 209 counts as success; other codes reach onFail with the HTTP
        // status itself and its reason phrase.
        if (code >= 200 && code <= 209) {
            //成功返回主体，进一步处理
            ResponseBody body = response.body();
            if (body == null) {
                onFail(RspCode.CODE_BODY_NULL, "body is null!");
                return;
            }
            String temp;
            try {
                temp = body.string();
            } catch (Exception e) {
                onFail(RspCode.CODE_IO_EXCEPTION, Log.getStackTraceString(e));
                return;
            }
            // A null or empty body string is reported as a failure, so onSuccess always receives
            // non-empty text.
            if (TextUtils.isEmpty(temp)) {
                onFail(RspCode.CODE_CONTENT_EMPTY, "content is empty!");
                return;
            }
            onSuccess(temp);
        } else {
            onFail(code, response.message());
        }
    }
}
