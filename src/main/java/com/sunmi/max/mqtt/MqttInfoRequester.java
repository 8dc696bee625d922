/*
 * Fetches MQTT connection settings from a platform endpoint and reports the result through
 * MqttInfoCallback. start waits for the app manifest to initialize, then runs requestConfig on the
 * message center's handler thread. requestConfig reads the host, tenant, app id and environment,
 * initializes the security SDK, builds an ObtainInfoReq with device details, and posts it
 * synchronously. Once a response has been stored, later calls return at once. A non-null response
 * resets the attempt counter and calls onInfo; a null body or an exception calls onError.
 */
package com.sunmi.max.mqtt;

import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.max.security.SecuritySDK;
import com.milelio.core.config.ConfigContext;
import com.milelio.core.dsl.util.JsonUtils;
import com.milelio.manifest.AppManifestManager;
import com.milelio.manifest.Extras;
import com.milelio.module.request.PlatformApiUtils;
import com.sunmi.max.mqtt.model.MqttInfoResp;
import com.sunmi.max.mqtt.model.ObtainInfoReq;

import java.util.LinkedHashMap;

/**
 * @Description: 用于获取mqtt的配置信息
 */
public class MqttInfoRequester {
    private static final String TAG = "ConfigRequester";
    private final MqttInfoCallback callBack;
    /**
     * Counts attempts since the last good response; the count appears in log lines and failure
     * messages.
     */
    private int reconnectTimes = 0;
    private String requestUrl;
    /**
     * Once this is non-null, requestConfig returns immediately, so at most one successful fetch
     * happens per instance.
     */
    private MqttInfoResp lastInfo;
    private static final String OBTAIN_INFO_URL_FORMAT = "https://%s/client/auth/obtainInfo";

    public MqttInfoRequester(MqttInfoCallback callBack) {
        this.callBack = callBack;
    }

    private void requestConfig() {
        if (lastInfo != null) {
            MqttLog.print(TAG, "requester config != null, return");
            return;
        }
        // The counter is bumped before the request so failure messages report which attempt
        // failed.
        reconnectTimes++;
        MqttLog.print(TAG, "requester start, reconnect times = " + reconnectTimes);

        // Extras is parsed lazily so that the getters below have an instance to read from.
        if (Extras.getInstance() == null) {
            Extras.parse();
        }
        String runtimeEnv = ConfigContext.get("runtimeEnv", String.class);
        String platformHost = Extras.getInstance().getPlatformHost();
        String tenantId = Extras.getInstance().getTenantCode();
        String appId = Extras.getInstance().getMaxAppId();
        String packageName = Utils.getApp().getPackageName();

        SecuritySDK.initialize(Utils.getApp(), platformHost, appId);

        MqttLog.print(TAG, "config env=" + runtimeEnv);

        String env;
        // Maps runtimeEnv to the request's env name: prod gives production, pre stays pre, and
        // anything else, including null, gives sandbox.
        if ("prod".equals(runtimeEnv)) {
            env = "production";
        } else if ("pre".equals(runtimeEnv)) {
            env = "pre";
        } else {
            env = "sandbox";
        }

        MqttLog.print(TAG, "appId=" + appId + " ,env=" + env + " ,tenantId="
                + tenantId);

        // The map is passed to getDeviceId and then sent inside the request.
        LinkedHashMap<String, Object> deviceInfo = new LinkedHashMap<>(0);
        String deviceId = DeviceUtils.getDeviceId(Utils.getApp(), deviceInfo);
        ObtainInfoReq req = new ObtainInfoReq(1, env, deviceId, packageName, appId, tenantId, deviceInfo);
        req.setLocalIp("");

        if (TextUtils.isEmpty(platformHost)) {
            platformHost = "api.mqtt-platform.example";
        }
        // A host already starting with http is used as the URL prefix; a bare host is put into
        // OBTAIN_INFO_URL_FORMAT, which adds the https scheme.
        if (!TextUtils.isEmpty(platformHost))
            requestUrl = String.format(platformHost.startsWith("http") ? "%s/client/auth/obtainInfo" : OBTAIN_INFO_URL_FORMAT, platformHost);
        try {
            // The post blocks the handler thread until it returns; the result is stored before the
            // callbacks run.
            MqttInfoResp data = PlatformApiUtils.postSync(requestUrl, req, MqttInfoResp.class);
            lastInfo = data;
            onRequestSuccess(data);
        } catch (Exception err) {
            onRequestFailure(err);
        }
    }

    public void start() {
        // Nothing is requested until the manifest init callback fires, and the request then runs
        // on the message center thread rather than the caller's.
        AppManifestManager.init(() -> {
            MqttMessageCenter.getInstance().getHandler().post(this::requestConfig);
        });
    }

    private void onRequestSuccess(MqttInfoResp data) {
        MqttLog.print(TAG, "onRequestSuccess : data = " + JsonUtils.toJson(data));

        // A null body is logged and reported to observers through onError.
        if (data == null) {
            MqttLog.logRecord(TAG, "request mqtt config error : null data", null);
            if (callBack != null)
                callBack.onError("request mqtt config error : null data");
            return;
        }
        // A good response resets the attempt count, so a later failure restarts counting from one.
        reconnectTimes = 0;
        if (callBack != null)
            callBack.onInfo(data);
    }

    private void onRequestFailure(Exception err) {
        // The message carries the attempt number and, when present, the exception text.
        String msg = "request api failed, " + reconnectTimes;
        if (err != null) {
            msg += ",err:" + err.getMessage();
        }
        MqttLog.logRecord(TAG, msg, err);
        if (callBack != null)
            callBack.onError(msg);
    }

    public interface MqttInfoCallback {
        void onInfo(MqttInfoResp info);

        void onError(String err);
    }
}
