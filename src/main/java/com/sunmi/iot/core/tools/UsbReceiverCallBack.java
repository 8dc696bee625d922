package com.sunmi.iot.core.tools;

import android.hardware.usb.UsbDevice;

import com.sunmi.iot.core.data.constant.DeviceType;

/**
 * 监听USB设备连接与断开接口
 */
public interface UsbReceiverCallBack {
    /**
     * 设备连接监听
     */
    void addDevice(UsbDevice usbDevice);

    /**
     * 设备断开监听
     */
    void removeDevice(UsbDevice usbDevice);

    /**
     * 是否是我们的设备
     */
    DeviceType isYourDevice(UsbDevice newUsbDevice);
}
