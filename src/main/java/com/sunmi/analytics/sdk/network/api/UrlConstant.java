package com.sunmi.analytics.sdk.network.api;

public class UrlConstant {

    private static String remoteConfig = "/api/apm/log/config/remoteConfig";
    private static String getToken = "/api/apm/token/getToken";
    private static String reportData = "/api/apm/log/data/reportData";

    public static String getConfigUrl(String host) {
        return checkUrl(host, remoteConfig);
    }

    public static String getTokenUrl(String host) {
        return checkUrl(host, getToken);
    }

    public static String getReportUrl(String host) {
        return checkUrl(host, reportData);
    }

    private static String checkUrl(String host, String url) {
        if (url.startsWith("http")) {
            return url;
        } else {
            String temp = host + url;
            if (!temp.startsWith("http")) {
                temp = "https://" + temp;
            }
            return temp;
        }
    }
}
