/*
 * postSync serialises the body with JsonUtils and posts it through the client that RequestClient
 * gives for TIMEOUT. It parses the reply with JsonUtil into a Result of dataClass. The calling
 * thread blocks until the answer arrives or the timeout ends.
 */
package com.milelio.module.request;

import com.milelio.core.dsl.util.JsonUtils;
import com.milelio.module.request.impl.okhttp.RequestClient;
import com.milelio.platform.dynamic.dto.Result;
import com.milelio.platform.dynamic.utils.JsonUtil;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking JSON calls to the platform's API: the body goes out as JSON, and the "data" of the
 * platform's answer ({success, code, msg, data}) comes back.
 */
public class PlatformApiUtils {

    private static final int TIMEOUT = 10_000;

    /**
     * Throws on a transport error, a non-2xx answer or an answer that is not a success.
     */
    public static <T> T postSync(String url, Object body, Class<T> dataClass) throws IOException {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(JsonUtils.toJson(body), MediaType.parse("application/json; charset=utf-8")))
                .build();
        // try-with-resources closes the response and its body on every path, the throws included.
        try (Response response = RequestClient.getByTimeout(TIMEOUT).newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + url);
            }
            // An empty body parses to a failed Result, so it throws below instead of returning
            // null.
            Result<T> result = JsonUtil.fromJsonToResult(response.body().string(), dataClass);
            if (!result.isSuccess()) {
                throw new IOException("request failed, code=" + result.getCode() + ", msg=" + result.getMsg());
            }
            // A success with no data returns null.
            return result.getData();
        }
    }
}
