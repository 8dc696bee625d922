/*
 * Callback that BoxManager.onHostChanged invokes with the new BoxConfig.
 */
package com.milelio.mqtt.core.box;

import com.milelio.mqtt.core.box.bean.BoxConfig;

/**
 * 服务地址变更回调
 */
public interface HostChangedListener {

    void onServiceHostChanged(BoxConfig boxConfig);
}
