/*
 * Request envelope holding a serial number, a type string and a payload that is either a JSON
 * object or a JSON array; it can be built from fields or parsed from a JSON string.
 */
package com.sunmi.iot.core.data.base;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class BReq {

    public String sn;
    public String type;
    public JSONObject data;
    public JSONArray dataList;


    public BReq() {

    }

    public BReq(String sn, String type, JSONObject data) {
        this.sn = sn;
        this.type = type;
        this.data = data;
    }

    public BReq(String sn, String type, JSONArray data) {
        this.sn = sn;
        this.type = type;
        this.dataList = data;
    }

    public BReq(String sn, String type) {
        this.sn = sn;
        this.type = type;
    }

    public BReq(String data) {
        parse(data);
    }

    /**
     * An empty or null string leaves every field null; malformed JSON is caught and printed, and
     * any fields set before the failure are kept.
     */
    protected void parse(String data) {
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject jObj = new JSONObject(data);
                sn = jObj.optString("sn", "");
                type = jObj.optString("type", "");

                this.data = jObj.optJSONObject("data");
                // The array is read only when "data" is not an object, so at most one of data and
                // dataList is set.
                if (this.data == null)
                    this.dataList = jObj.optJSONArray("data");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void parse(BReq rsp) {
        this.data = rsp.data;
        this.dataList = rsp.dataList;
        this.type = rsp.type;
        this.sn = rsp.sn;
    }

    @Override
    public String toString() {
        return "BReq{" +
                " sn='" + sn +
                ", type='" + type +
                ", data=" + (dataList == null ? data : dataList) +
                '}';
    }
}
