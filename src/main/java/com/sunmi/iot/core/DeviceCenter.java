/*
 * Holds two shared, thread-safe registries of USB devices keyed by product id and vendor id: a
 * white list that maps keys to DeviceInfo templates and a black list that holds keys only.
 * findDeviceInfo looks up a connected device and returns a copy of its template, while isBlackDev
 * tests the black list.
 */
package com.sunmi.iot.core;

import android.hardware.usb.UsbDevice;
import android.text.TextUtils;

import com.sunmi.iot.core.data.bean.DeviceInfo;
import com.sunmi.iot.core.tools.ConnectTool;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Device white list
 */
public class DeviceCenter {

    public static final Map<String, DeviceInfo> whiteList = new ConcurrentHashMap<>();
    public static final Map<String, String> blackList = new ConcurrentHashMap<>();

    public static DeviceInfo findDeviceInfo(UsbDevice device) {
        if (device == null) {
            return null;
        }
        String productName = ConnectTool.getUsbProductName(device);
        if (!TextUtils.isEmpty(productName)) {
            // The key with the product name is tried first. For pid 1234, vid 5678 and name "P" it
            // is "1234_5678_P"; on a miss the lookup falls back to "1234_5678".
            String key = device.getProductId() + "_"
                    + device.getVendorId() + "_"
                    + productName;
            DeviceInfo result = whiteList.get(key);
            if (result != null) {
                // A copy is returned so callers cannot alter the shared white-list template.
                return result.cloneObj();
            }
        }
        String key = device.getProductId() + "_"
                + device.getVendorId();
        DeviceInfo result = whiteList.get(key);
        if (result != null) {
            return result.cloneObj();
        }
        return null;
    }


    public static boolean isBlackDev(UsbDevice device) {
        if (device == null) {
            return false;
        }
        // Black-list keys use only "pid_vid", so the product name plays no part here.
        return blackList.containsKey(device.getProductId() + "_" + device.getVendorId());
    }

}
