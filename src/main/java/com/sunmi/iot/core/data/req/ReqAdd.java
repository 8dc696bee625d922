/*
 * Request that carries the parameters for binding a device, built from a JSON string or from a
 * type plus a JSON object; both paths end in parseData, which copies the data object into public
 * fields with fixed defaults.
 */
package com.sunmi.iot.core.data.req;

import android.text.TextUtils;

import com.sunmi.iot.core.data.base.BReq;

import org.json.JSONObject;

/**
 * ReqAdd 绑定设备请求参数
 **/
public class ReqAdd extends BReq {
    public ReqAdd(String mJson) {
        super.parse(mJson);
        // parseData reads the inherited data field, so whatever parse leaves there is what gets
        // unpacked.
        parseData(data);
    }

    public ReqAdd(String type, JSONObject data) {
        if (!TextUtils.isEmpty(type)) {
            this.type = type;
        }
        parseData(data);
    }

    /**
     * With null data nothing is set: the strings stay null and vid and pid stay 0, not -1.
     */
    private void parseData(JSONObject data) {
        if (data != null) {
            this.data = data;
            deviceType = data.optString("deviceType", "");
            if (TextUtils.isEmpty(deviceType))
                deviceType = this.type;
            deviceBrand = data.optString("deviceBrand", "");
            deviceModel = data.optString("deviceModel", "");
            deviceAbility = data.optString("deviceAbility", "");

            connMethod = data.optString("connMethod", "");
            bluetoothMac = data.optString("bluetoothMac", "");
            ip = data.optString("ip", "");
            // optString falls back only when the key is absent, so an explicit empty port such as
            // {"port":""} is reset to 9100 below.
            port = data.optString("port", "9100");
            if (TextUtils.isEmpty(port))
                port = "9100";
            vid = data.optInt("vid", -1);
            pid = data.optInt("pid", -1);
        }
    }


    public String deviceType;
    public String deviceBrand;
    public String deviceModel;
    public String deviceAbility;

    public String connMethod;
    public String bluetoothMac;

    public String ip;
    public String port;

    public int vid;
    public int pid;


}
