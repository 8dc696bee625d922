/*
 * Turns a generic request into a list of typed items: after the parent parse fills dataList, the
 * type string of each JSON entry becomes one Item.
 */
package com.sunmi.iot.device.cashbox.data.rep;

import com.sunmi.iot.core.data.base.BReq;

import java.util.ArrayList;
import java.util.List;

/**
 * Request cashbox open or close state command
 */
public class ReqCashExe extends BReq {
    /**
     * transient leaves the list out of default serialization.
     */
    public transient List<Item> items = new ArrayList<>();

    public ReqCashExe(BReq param) {
        super.parse(param);//解析父类
        // With a null or empty dataList, items stays empty.
        if (dataList == null || dataList.length() == 0) {
            return;
        }
        // An entry that is not a JSON object throws and is skipped, so items can hold fewer
        // entries than dataList.
        for (int i = 0; i < dataList.length(); i++) {
            Item item = new Item();
            try {
                //必须有type 若没有则依然置为空
                item.type = dataList.getJSONObject(i).optString("type", "");
                items.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static class Item {
        public String type;

        @Override
        public String toString() {
            return "PrinterItem{" +
                    "type='" + type +
                    '}';
        }
    }
}
