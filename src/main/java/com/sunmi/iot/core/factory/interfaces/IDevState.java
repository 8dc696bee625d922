package com.sunmi.iot.core.factory.interfaces;

/**
 * Online check for a device; a device that is still connecting may report false.
 */
public interface IDevState {
    /**
     * 判断当前设备是否在线，连接中返回false也可 Determine whether the current device is online
     * @return true for the device is online, false for the device is offline
     */
    boolean isOnline();
}
