/*
 * Answers only the isByteCode key, which is true exactly when the app is not a debug build. Every
 * other key reads as null, and nothing can be set.
 */
package com.sunmi.max.sdk.config;

import com.milelio.common.utils.MaxAppTool;
import com.milelio.core.config.ConfigContext;

public class MaxByteCodeConfig implements ConfigContext.ConfigProvider {
    @Override
    public Object get(String key) {
        if("isByteCode".equals(key)){
            return !MaxAppTool.isAppDebug();
        }
        return null;
    }

    @Override
    public boolean set(String key, Object value) {
        return false;
    }
}
