package com.milelio.core.engine;

import com.whl.quickjs.wrapper.QuickJSContext;

/**
 * 脚本能力扩展
 */
public interface ScriptExtension {

    /**
     * 加载脚本
     */
    void loadScript(String script, QuickJSContext quickJSContext);
}
