/*
 * Listener contract: implementations must define subscribe, while onFail is optional and returns
 * true unless overridden.
 */
package com.milelio.platform.dynamic.listener;

public interface ConfigChangeListener {

    default Boolean onFail(ConfigQueryFailEvent event){
        return true;
    }

    Boolean subscribe(ConfigChangeEvent configChangeEvent);
}
