/*
 * Singleton holding whether component-tree info is collected; init reads the flag from the
 * "configuration" shared preferences only in debug apps and sets it to false otherwise.
 */
package com.milelio.core;

import com.blankj.utilcode.util.SPUtils;
import com.milelio.common.utils.MaxAppTool;

public enum MaxUIConfiguration {
    INSTANCE;

    public static MaxUIConfiguration getInstance() {
        return INSTANCE;
    }

    public static final String SPName = "configuration";
    /**
     * 是否Debug模式
     */
    public static boolean isAppDebug;

    public static final String SPKey_collectComponentTreeInfoEnable = "collectComponentTreeInfoEnable";

    /**
     * 是否收集组件树信息
     */
    private boolean collectComponentTreeInfoEnable;

    public void init() {
        if (MaxAppTool.isAppDebug()) {
            collectComponentTreeInfoEnable = SPUtils.getInstance(SPName).getBoolean(SPKey_collectComponentTreeInfoEnable);
        } else {
            collectComponentTreeInfoEnable = false;
        }
    }

    public boolean isCollectComponentTreeInfoEnable() {
        return collectComponentTreeInfoEnable;
    }

    /**
     * Only writes the preference; the value returned by isCollectComponentTreeInfoEnable changes
     * after the next init call.
     */
    public void setCollectComponentTreeInfoEnable(boolean enable) {
        SPUtils.getInstance(SPName).put(SPKey_collectComponentTreeInfoEnable, enable);
    }
}
