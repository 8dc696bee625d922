/*
 * Reads two values from an event JSON object: its level, which falls back to LEVEL_1, and a
 * fingerprint string. Both methods catch exceptions and log them through SMLog rather than
 * throwing.
 */
package com.sunmi.analytics.sdk.core.business.instantevent;

import android.text.TextUtils;

import com.sunmi.analytics.EventLevel;
import com.sunmi.analytics.sdk.log.SMLog;
import com.sunmi.analytics.sdk.util.CommonUtil;

import org.json.JSONObject;

public class InstantEventUtils {

    public static int getDataLevel(JSONObject data) {
        try {
            if (data == null) {
                return EventLevel.LEVEL_1.level;
            }
            // optInt also returns the LEVEL_1 default when "level" is absent or not numeric.
            return data.optInt("level",EventLevel.LEVEL_1.level);
        }catch (Exception e){
            SMLog.printStackTrace(e);
        }
        return EventLevel.LEVEL_1.level;
    }

    // Uses the explicit finger if present, otherwise the MD5 of the action value, then of the action.
    public static String getDataFinger(JSONObject data) {
        if (data == null) {
            return "";
        }
        try {
            String dataFinger = data.optString("data_finger", "");
            if (!TextUtils.isEmpty(dataFinger)){
                return dataFinger;
            }
            String dataValue = data.optString("action_value", "");
            if (!TextUtils.isEmpty(dataValue)){
                return CommonUtil.getStrMd5(dataValue);
            }
            String dataAction = data.optString("action", "");
            if (!TextUtils.isEmpty(dataAction)){
                return CommonUtil.getStrMd5(dataAction);
            }
        } catch (Exception e){
            SMLog.printStackTrace(e);
        }
        // Reached when all three fields are empty or hashing threw, so callers get the same empty
        // string as for null data.
        return "";
    }
}
