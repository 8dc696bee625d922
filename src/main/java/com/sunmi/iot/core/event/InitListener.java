/*
 * Callback reporting whether initialization succeeded, along with the list of devices.
 */
package com.sunmi.iot.core.event;

import com.sunmi.iot.core.data.bean.DeviceInfo;

import java.util.List;

/**
 * InitListener 初始化监听
 **/
public interface InitListener {
    void init(boolean isSuccess, List<DeviceInfo> devices);
}
