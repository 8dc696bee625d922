/*
 * Adds a signature header to request params. getSignParams reads httpData from the JSON body,
 * picks a host, and signs that host, the app id and the serialized httpData.body through
 * SecuritySDK. It then writes MAX-SIGN and MAX-SIGN-TYPE into httpData.header. Callers share one
 * instance through getInstance.
 */
package com.milelio.module.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ThrowableUtils;
import com.google.gson.JsonObject;
import com.max.security.SecuritySDK;
import com.milelio.common.log.MaxUILogger;
import com.milelio.core.dsl.model.ProjectJson;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignVerifyInterceptor {
    private Pattern pattern;
    /**
     * Checked with matches(), so the whole string must fit, which suits bare host names:
     * "api-foo.bar.cloud-host.example" matches, but a full url with a scheme does not.
     */
    private final static String regex = "api-[a-zA-Z0-9]+(\\.[a-zA-Z0-9]+)?\\.cloud-host\\.example";

    public static SignVerifyInterceptor getInstance() {
        return InstanceHolder.instance;
    }

    public static class InstanceHolder {
        public static final SignVerifyInterceptor instance = new SignVerifyInterceptor();
    }

    private boolean needSign(String httpUrl) {
        // The pattern is compiled on the first check and reused afterward.
        if (pattern == null) {
            pattern = Pattern.compile(regex);
        }
        Matcher matcher = pattern.matcher(httpUrl);
        return matcher.matches();
    }

    /**
     * 签名
     *
     * @param url  地址
     * @param body body参数
     * @return 签名字符串
     */
    private String sign(boolean boxSign, String url, String appId, String body) {
        // Box-routed requests are signed whatever the host; an empty string means no signature is
        // added.
        boolean needSign = boxSign || needSign(url);
        return needSign ? SecuritySDK.sign(url, appId, body) : "";
    }

    /**
     * Returns body unchanged when no signature is produced or when any step throws, for example
     * when the body is not JSON or httpData or uri is missing.
     */
    public String getSignParams(String originUrl, String body) {
        String baseUrlStr = "";
        try {
            JsonObject jsonObject = GsonUtils.fromJson(body, JsonObject.class);
            baseUrlStr = jsonObject.getAsJsonObject("httpData").get("uri").getAsString();
            JsonObject bodyJson = jsonObject.getAsJsonObject("httpData").getAsJsonObject("body");
            // Only the presence of the key counts, not its value.
            boolean boxSign = jsonObject.getAsJsonObject("httpData").get("boxSign") != null;
            String bodyParams = GsonUtils.toJson(bodyJson);
            Uri url = Uri.parse(baseUrlStr);
            Uri originUri = Uri.parse(originUrl);
            String hostname = url.getHost();
            String originHost = originUri.getHost();
            // When the uri's host does not match the pattern, the origin url's host is signed
            // instead, and sign checks that host again.
            if (!needSign(hostname)) {
                hostname = originHost;
            }
            String appId = ProjectJson.getProjectJsonObj().getAppId();
            String signString = sign(boxSign, hostname, appId, bodyParams);
            if (!TextUtils.isEmpty(signString)) {
                JsonObject head = jsonObject.getAsJsonObject("httpData").getAsJsonObject("header");
                // Creates the header object when it is absent so the signature can still be added.
                if (head == null) {
                    head = new JsonObject();
                }
                head.addProperty("MAX-SIGN", signString);
                head.addProperty("MAX-SIGN-TYPE", "2");
                jsonObject.getAsJsonObject("httpData").add("header", head);
                return GsonUtils.toJson(jsonObject);
            }
        } catch (Exception e) {
            MaxUILogger.e("tiny-logger.NET", "Sign Error == " + ThrowableUtils.getFullStackTrace(e));
            e.printStackTrace();
        }
        return body;
    }

    public void initSecuritySDK(Context context) {
        SecuritySDK.initialize(context);
    }

}
