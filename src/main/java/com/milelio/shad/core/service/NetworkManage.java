/*
 * Builds the health-check URL used by the network probe from a platform domain and the tenant, app
 * and environment stored by registerHealthCheckApp. The domain comes from PlatformHostManager,
 * with ShadContext's fallback host when that lookup fails or gives an empty value.
 */
package com.milelio.shad.core.service;

import com.milelio.android.net.host.PlatformHostManager;
import com.milelio.common.log.MaxUILogger;
import com.milelio.core.apm.LogRecorder;
import com.milelio.shad.ShadService;
import com.milelio.shad.common.constant.ApmTagEnum;
import com.milelio.shad.core.engine.ShadContext;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class NetworkManage {
    private String tenantCode;
    private String appName;
    private String appEnv;

    private static NetworkManage instance;

    public static NetworkManage getInstance() {
        if (instance == null) {
            synchronized (NetworkManage.class) {
                if (instance == null) {
                    instance = new NetworkManage();
                }
            }
        }
        return instance;
    }

    public void registerHealthCheckApp(String tenantCode, String appName, String appEnv) {
        this.tenantCode = tenantCode;
        this.appName = appName;
        this.appEnv = appEnv;
    }

    /**
     * With no probe URI the path is /getTime?reqTime=<now ms>; otherwise probeUri is a format
     * filled, in order, with tenant, app, environment and current time. Values never registered
     * appear as "null" in the formatted path.
     */
    public String getHealthCheckUrl() {
        String probePath = "";
        String probeUri = ShadContext.getInstance().getProbeUri();
        if (StringUtils.isEmpty(probeUri)) {
            probePath = "/getTime?reqTime=" + System.currentTimeMillis();
        } else {
            probePath = String.format(probeUri, tenantCode, appName, appEnv, System.currentTimeMillis());
        }
        return getPlatformDomain() + probePath;
    }

    public String getPlatformDomain() {
        String domain = null;
        try {
            domain = PlatformHostManager.getPlatformDomain();
        } catch (Exception e) {
            // An exception without a message is logged as null, and the fallback below still
            // applies in that case.
            MaxUILogger.d(ShadService.class.getName(), "shad::" + e.getMessage());
            e.printStackTrace();
            LogRecorder.reportError(ApmTagEnum.MAX_SHAD_ERROR.getCode(), String.format("%s;%s;",
                    ShadContext.getShardingStore(), "NetworkManage getPlatformDomain failed"), e);

        }
        // Covers both an exception above and an empty result from the lookup.
        return StringUtils.isEmpty(domain) ? ShadContext.getAmoebaHost() : domain;
    }
}
