/*
 * Stand-in for the face-pay SDK (not had here): no face-pay camera or service exists on this machine,
 * so it describes the device from what it is given and answers every verification as not done (unpaid).
 */
package com.alipay.zoloz.smile2pay;

import android.content.Context;
import android.os.Build;

import com.alipay.zoloz.smile2pay.verify.Smile2PayResponse;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Zoloz {
    private static Zoloz instance;

    private final Context context;

    private Zoloz(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Zoloz getInstance(Context context) {
        if (instance == null) {
            instance = new Zoloz(context);
        }
        return instance;
    }

    /** The device's meta info (a JSON text) for the merchant's server to open a face-pay session with. */
    public void getMetaInfo(Map<String, Object> params, MetaInfoCallback callback) {
        JSONObject meta = new JSONObject(params);
        try {
            meta.put("deviceModel", Build.MODEL);
            meta.put("deviceBrand", Build.BRAND);
            meta.put("appName", context.getPackageName());
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        callback.onMetaInfo(meta.toString(), new HashMap<>());
    }

    /** Face verification needs the face-pay camera; without it the answer is a failure, never a payment. */
    public void verify(String zimId, Map<String, Object> params, InstallCallback callback) {
        callback.onResponse(new Smile2PayResponse(Smile2PayResponse.CODE_NO_DEVICE, "NO_FACE_CAMERA",
                "no face-pay camera on this device"));
    }

    /** Commands to a running verification (0 = exit); none can be running here. */
    public void command(Map<String, Object> command) {
    }
}
