/*
 * Exposes the Zoloz smile-to-pay SDK to JavaScript. deviceInfo and verify read their arguments
 * from a JS object, call the SDK asynchronously and deliver its answer to a JS callback. exit
 * sends a stop command, and signature computes a digest and returns it at once. Both asynchronous
 * paths hold the callback before calling the SDK. When the SDK answers, they post the JS call to
 * the engine handler and drop it if the module instance has been released.
 */
package com.sunmi.android.elephant.pay;

import com.alipay.zoloz.smile2pay.InstallCallback;
import com.alipay.zoloz.smile2pay.MetaInfoCallback;
import com.alipay.zoloz.smile2pay.Zoloz;
import com.alipay.zoloz.smile2pay.verify.Smile2PayResponse;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.core.MaxUIModule;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

import java.util.HashMap;
import java.util.Map;

public class FaceSDKModule extends MaxUIModule {
    /**
     * These are map keys in the verify options, filled from the JS fields protocol, mode and
     * number.
     */
    private static final String KEY_INIT_RESP_NAME = "zim.init.resp";
    private static final String KEY_SMILE_MODE = "smile_mode";
    private static final String KEY_PHONE_NUMBER = "phone_number";

    private static final String KEY_APP_ID = "appId";

    @MaxUIMethodAnnotation
    public void deviceInfo(@MaxUIParamsAnnotation JSObject params) {
        if (params == null) {
            return;
        }
        String merchantId = params.getString("merchantId");
        String partnerId = params.getString("partnerId");
        String appId = params.getString("appId");
        String deviceNum = params.getString("deviceNum");
        JSFunction callback = params.getJSFunction("callback");
        if (callback == null) {
            return;
        }

        // merchantId and deviceNum are both required. If either is empty the SDK is not called and
        // the callback is never invoked. partnerId and appId are passed even when null.
        if (!StringUtils.isEmpty(merchantId) && !StringUtils.isEmpty(deviceNum)) {
            // Holding the function keeps it usable until the asynchronous SDK answer arrives.
            callback.hold();
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("merchantId", merchantId);
            hashMap.put("partnerId", partnerId);
            hashMap.put("appId", appId);
            hashMap.put("deviceNum", deviceNum);

            Zoloz.getInstance(getAndroidContext()).getMetaInfo(hashMap, new MetaInfoCallback() {
                @Override
                public void onMetaInfo(String metaInfo, Map<String, Object> reserved) {
                    getEngineHandler().post(() -> {
                        if (getInstanceContext().isReleased()) {
                            return;
                        }
                        // The raw metaInfo string and the reserved map are passed to JS unchanged.
                        callback.call(metaInfo, reserved);
                    });
                }
            });
        }
    }

    @MaxUIMethodAnnotation
    public void verify(@MaxUIParamsAnnotation JSObject params) {
        if (params == null) {
            return;
        }
        String zimId = params.getString("zimId");
        String protocol = params.getString("protocol");
        Integer smileMode = params.getInteger("mode");
        String phoneNumber = params.getString("number");
        JSFunction callback = params.getJSFunction("callback");

        if (callback == null) {
            return;
        }

        // zimId and protocol are required. smileMode may be null, and a null value is stored in
        // the map as it is.
        if (!StringUtils.isEmpty(zimId) && !StringUtils.isEmpty(protocol)) {
            callback.hold();
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put(KEY_INIT_RESP_NAME, protocol);
            hashMap.put(KEY_SMILE_MODE, smileMode);
            hashMap.put(KEY_PHONE_NUMBER, phoneNumber);

            Zoloz.getInstance(getAndroidContext()).verify(zimId, hashMap,
                    new InstallCallback() {
                        @Override
                        public void onResponse(Smile2PayResponse response) {
                            getEngineHandler().post(() -> {
                                if (getInstanceContext().isReleased()) {
                                    return;
                                }
                                // The response is serialized to JSON with Gson and parsed again in
                                // the JS context, so JS receives a plain object built from the
                                // response's fields.
                                callback.call(getJSContext().parseJSON(GsonUtils.toJson(response)));
                            });
                        }
                    });
        }
    }

    @MaxUIMethodAnnotation
    public void exit() {
        Map<String, Object> commandMap = new HashMap<>();
        // Only commandCode 0 is sent, and nothing is reported back to JS.
        commandMap.put("commandCode", 0);
        Zoloz.getInstance(getAndroidContext()).command(commandMap);
    }

    @MaxUIMethodAnnotation
    public String signature(@MaxUIParamsAnnotation JSObject params) {
        if (params == null) {
            return null;
        }
        String content = params.getString("contents");
        String privateKeyPEM = params.getString("key");
        // Base64-encodes the contents and passes them through decryptBase64RSA with
        // RSA/ECB/NoPadding and a 1024-bit key decoded from the base64 key text. It returns the
        // SHA-256 of that output as a hex string. If "key" is missing, getBytes throws
        // NullPointerException.
        return EncryptUtils.encryptSHA256ToString(EncryptUtils.decryptBase64RSA(EncodeUtils.base64Encode(content), EncodeUtils.base64Decode(privateKeyPEM.getBytes()), 1024, "RSA/ECB/NoPadding"));
    }

}
