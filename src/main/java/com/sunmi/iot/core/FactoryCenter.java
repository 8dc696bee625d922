/*
 * Maps a device type string to the factory class that builds devices of that type; find returns
 * null for a null type, an empty type string or a type with no registered class.
 */
package com.sunmi.iot.core;

import android.text.TextUtils;

import com.sunmi.iot.core.data.constant.DeviceType;
import com.sunmi.iot.core.factory.AbstractFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Factory center
 */
public class FactoryCenter {
    public static final Map<String, Class<? extends AbstractFactory>> factoryList = new ConcurrentHashMap<>();

    public static Class<? extends AbstractFactory> find(DeviceType devType) {
        if (devType == null || TextUtils.isEmpty(devType.type)) {
            return null;
        }
        return factoryList.get(devType.type);
    }
}
