/*
 * Turns a DeviceInfo into a device object by choosing a factory for its type. Factory classes come
 * from FactoryCenter's registry, and each one is instantiated once and then cached per DeviceType
 * for reuse.
 */
package com.sunmi.iot.core;

import android.text.TextUtils;

import com.sunmi.iot.core.data.bean.DeviceInfo;
import com.sunmi.iot.core.data.constant.DeviceType;
import com.sunmi.iot.core.factory.AbstractFactory;
import com.sunmi.iot.core.factory.interfaces.IDevice;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 工厂类的生产工厂
 */
public class FactoryProducer {


    private static final ConcurrentHashMap<DeviceType, AbstractFactory> mapFactory = new ConcurrentHashMap<>();

    private static AbstractFactory getFactory(DeviceType dev) {
        if (dev == null || TextUtils.isEmpty(dev.type)) {
            return null;
        }
        //取出可复用的工厂
        AbstractFactory factory = mapFactory.get(dev);
        if (factory != null) {
            return factory;
        }
        //没有可复用的继续创建
        try {
            Class<? extends AbstractFactory> cls = FactoryCenter.find(dev);
            // If no class is registered or instantiation throws, the exception is printed and
            // factory stays null, so createDevice returns null.
            factory = cls.newInstance();
            // A factory is cached only after it is instantiated successfully, so a failed type is
            // tried again on the next call.
            mapFactory.put(dev, factory);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //不存在该类型工厂
        return factory;
    }

    public static IDevice createDevice(DeviceInfo devInfo) {
        if (devInfo == null || devInfo.type == null) {
            return null;
        }
        AbstractFactory factory = getFactory(devInfo.type);
        return factory == null ? null : factory.produceDevice(devInfo);
    }

}
