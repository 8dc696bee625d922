/*
 * OkHttp interceptor that, for requests to the configured platform host only, adds six MAX-*
 * context headers and rewrites the URL host when the host manager reports a switch. After the call
 * it asks the host manager to refresh on a 502, 503 or 504, on an OPEN forward-switch header, or
 * on an unknown-host, connect or timeout failure. The current response or exception still reaches
 * the caller, so only later requests see the refreshed host.
 */
package com.milelio.android.net.interceptor;

import android.text.TextUtils;

import com.milelio.android.net.MaxNet;
import com.milelio.android.net.config.NetConfig;
import com.milelio.android.net.host.PlatformHostManager;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class PlatformInterceptor implements Interceptor {
    private static final String TAG = "MAX.NET.PlatInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl httpUrl = request.url();

        NetConfig netConfig = MaxNet.getNetConfig();
        // The match uses the incoming host. A request already carrying another host, or any call
        // made before a config exists, passes through untouched.
        if (netConfig == null || !TextUtils.equals(httpUrl.host(), netConfig.getHost())) {//只处理平台的域名
            return chain.proceed(request);
        }

        Request.Builder builder = request.newBuilder();
        // addHeader appends rather than replaces, and OkHttp throws on a null header value, so
        // every config field used here must be non-null.
        builder.addHeader("MAX-REGION", netConfig.getRegion());
        builder.addHeader("MAX-TENANT", netConfig.getTenantCode());
        builder.addHeader("MAX-PROJECT", netConfig.getProjectCode());
        builder.addHeader("MAX-PACKAGE", netConfig.getPkgName());
        builder.addHeader("MAX-MODEL-ENV", netConfig.getApiEnv());
        builder.addHeader("MAX-APP-ENV", netConfig.getIdeEnv());
        if (PlatformHostManager.isHostChanged()) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            urlBuilder.host(PlatformHostManager.getPlatformHost());
            builder.url(urlBuilder.build());
        }

        try {
            Response response = chain.proceed(builder.build());
            if (response.code() == 502 || response.code() == 503 || response.code() == 504) {
                PlatformHostManager.refresh();
            } else if ("OPEN".equalsIgnoreCase(response.header("MAX-FORWARD-SWITCH"))) {
                PlatformHostManager.refresh();
            }
            return response;
        } catch (IOException e) {
            if (e instanceof UnknownHostException
                    || e instanceof ConnectException
                    || e instanceof SocketTimeoutException) {
                PlatformHostManager.refresh();
            }
            throw e;
        }
    }
}
