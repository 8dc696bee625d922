/*
 * Callback that receives a function name with a JSON object of extra data.
 */
package com.sunmi.analytics.sdk.listener;

import org.json.JSONObject;

public interface SAFunctionListener {

    void call(String functionName, JSONObject extObj);
}
