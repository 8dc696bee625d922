/*
 * Turns a generic request into a list of ScaleItem entries. Each element of the inherited dataList
 * JSON array gives a type, and also a digital tare value, unit price and unit when it has a params
 * object.
 */
package com.sunmi.iot.device.scale.implement.data.req;

import com.sunmi.iot.core.data.base.BReq;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReqScaleCmd extends BReq {
    /**
     * Starts empty and is filled only by the constructor. Being transient, it is left out of Java
     * serialization of the request.
     */
    public transient List<ScaleItem> items = new ArrayList<>();
    
    public static class ScaleItem {
        public String type;
        public int digitalTareValue;
        public String unitPrice;
        public int unit;
        @Override
        public String toString() {
            return "PrinterItem{" +
                    "type='" + type +
                    ", digitalTareValue='" + digitalTareValue +
                    ", unit='" + unit +
                    ", unitPrice='" + unitPrice +
                    '}';
        }
    }

    /**
     * Copies the base request through parse, then builds one ScaleItem per array element. An
     * element that fails as JSON is logged and skipped, so items can end up shorter than dataList,
     * or empty.
     */
    public ReqScaleCmd(BReq baseReq) {
        super.parse(baseReq);
        if (dataList != null && dataList.length() != 0) {
            for (int i = 0; i < dataList.length(); i++) {
                //每一个item
                ScaleItem item = new ScaleItem();
                try {
                    JSONObject itemData = dataList.getJSONObject(i);
                    item.type = itemData.optString("type", "");
                    //params 可选
                    if (itemData.has("params")) {
                        JSONObject params = itemData.getJSONObject("params");
                        item.digitalTareValue = params.optInt("digitalTareValue", 0);
                        item.unitPrice = params.optString("unitPrice", "");
                        item.unit = params.optInt("unit", 0);
                    }

                    items.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
