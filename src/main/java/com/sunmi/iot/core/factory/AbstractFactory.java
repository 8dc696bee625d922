/*
 * Declares the abstract factory whose single method turns a DeviceInfo description into an
 * IDevice.
 */
package com.sunmi.iot.core.factory;

import com.sunmi.iot.core.data.bean.DeviceInfo;
import com.sunmi.iot.core.factory.interfaces.IDevice;

/**
 * <p>抽象工厂的总接口</p>
 * <p>暂时只有一个方法，所有功能的生成入口</p>
 */

public abstract class AbstractFactory {

    public abstract IDevice produceDevice(DeviceInfo deviceInfo);
}
