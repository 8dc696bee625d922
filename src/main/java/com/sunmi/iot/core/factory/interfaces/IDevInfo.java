package com.sunmi.iot.core.factory.interfaces;

/**
 * Supplies the identifier that a device is registered under.
 */
public interface IDevInfo {
    /**
     * 生成设备ID 需保证唯一 Create deviceId, must guarantee uniqueness
     * @return the unique deviceId
     */
    String generateDevId();
}
