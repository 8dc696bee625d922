/*
 * Holds the enableLog switch, which can be read and written through ConfigContext and is persisted
 * in the Max preferences.
 */
package com.sunmi.max.sdk.config;

import com.blankj.utilcode.util.SPUtils;
import com.milelio.common.utils.MaxAppTool;
import com.milelio.core.config.ConfigContext;

public class MaxLogConfig implements ConfigContext.ConfigProvider {

    /**
     * Debug builds start enabled whatever was saved, and release builds use the saved flag.
     */
    private static boolean enableLog = MaxAppTool.isAppDebug() || SPUtils.getInstance("Max").getBoolean("enableLog", false);

    @Override
    public Object get(String key) {
        if ("enableLog".equals(key)) {
            return enableLog;
        }
        return null;
    }

    @Override
    public boolean set(String key, Object value) {
        if ("enableLog".equals(key)) {
            // A null value is stored as false.
            enableLog = value != null && (boolean) value;
            SPUtils.getInstance("Max").put("enableLog", enableLog, true);
            return true;
        }
        return false;
    }
}
