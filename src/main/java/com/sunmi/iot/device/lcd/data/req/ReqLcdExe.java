/*
 * Builds an LCD execute request from a generic request: copies the base fields through parse, then
 * turns each element of dataList into an Item holding its type and the value and digit from its
 * params object.
 */
package com.sunmi.iot.device.lcd.data.req;

import com.sunmi.iot.core.data.base.BReq;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReqLcdExe extends BReq {

    public transient List<Item> items = new ArrayList<>();

    public ReqLcdExe(BReq r) {
        super.parse(r);
        if (dataList != null && dataList.length() != 0) {
            for (int i = 0; i < dataList.length(); i++) {
                Item item = new Item();
                try {
                    JSONObject jsonObject = dataList.getJSONObject(i);
                    // A missing type becomes an empty string, while missing params leaves value
                    // and digit null.
                    item.type = jsonObject.optString("type", "");
                    if (jsonObject.has("params")) {
                        JSONObject params = jsonObject.getJSONObject("params");
                        item.value = params.optString("value", "");
                        item.digit = params.optString("digit", "");
                    }
                    items.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static class Item {
        public String type;
        public String value;
        public String digit;

        @Override
        public String toString() {
            return "PrinterItem{" +
                    "type='" + type +
                    ", value='" + value +
                    ", digit='" + digit +
                    '}';
        }
    }
}
