/*
 * Request for updating a device, built from JSON or from a serial number plus data; only
 * deviceAbility is extracted, defaulting to an empty string.
 */
package com.sunmi.iot.core.data.req;

import android.text.TextUtils;

import com.sunmi.iot.core.data.base.BReq;

import org.json.JSONObject;

/**
 * ReqUpdate 更新设备请求参数
 **/
public class ReqUpdate extends BReq {

    public ReqUpdate(String mJson) {
        super.parse(mJson);
        parseData(data);
    }

    public ReqUpdate(String sn, JSONObject data) {
        // An empty sn leaves the inherited value in place.
        if (!TextUtils.isEmpty(sn)) {
            this.sn = sn;
        }
        parseData(data);
    }

    private void parseData(JSONObject data) {
        if (data != null) {
            this.data = data;
            deviceAbility = data.optString("deviceAbility", "");
        }
    }

    public String deviceAbility;

}
