/*
 * Client contract that BoxManager delegates to for edge mode, box availability, platform message
 * handling and per-service URL lookups.
 */
package com.milelio.mqtt.core.box;

import com.milelio.mqtt.core.box.bean.BoxConfig;
import com.milelio.mqtt.core.box.bean.BoxUrl;

public interface IBoxClient {

    /**
     * 是否处于边缘计算模式
     */
    boolean isEdgeMode();

    /**
     * 获取模式的可用性，例如由于网络不可达等原因，不可用
     */
    boolean isBoxAvailable();


    /**
     * 处理平台消息
     */
    void handleSysMessage(Object content);


    /**
     * 设置Box的id
     */
    BoxConfig setStoreId(String tenant, String storeId);

    /**
     * The result reaches callers unchanged through BoxManager.getServiceUrl.
     */
    BoxUrl getServiceHost(String serviceName);
}
