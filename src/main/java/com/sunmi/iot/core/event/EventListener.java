/*
 * Callback through which the app is told of device state events and their device.
 */
package com.sunmi.iot.core.event;

import com.sunmi.iot.core.data.bean.DeviceInfo;
import com.sunmi.iot.core.data.rsp.RspEvent;

/**
 * EventListener 收到设备上发消息时通知apk
 **/
public interface EventListener {
    void onEventCenter(DeviceInfo device, RspEvent event);
}
