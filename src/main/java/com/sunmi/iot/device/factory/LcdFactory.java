/*
 * Registers itself under the LCD device type in FactoryCenter at class load and maps the SUNMI
 * brand with LCD ability to Lcd. produceDevice gets a class from find and builds it through its
 * no-argument constructor, returning null on no match or failure. find fills defaults into the
 * given DeviceInfo and tries USB, connection-method and plain brand_ability keys in that order.
 */
package com.sunmi.iot.device.factory;

import android.hardware.usb.UsbDevice;

import com.sunmi.iot.core.FactoryCenter;
import com.sunmi.iot.core.data.bean.DeviceInfo;
import com.sunmi.iot.core.data.constant.ConnMethod;
import com.sunmi.iot.core.data.constant.DeviceAbility;
import com.sunmi.iot.core.data.constant.DeviceBrand;
import com.sunmi.iot.core.data.constant.DeviceType;
import com.sunmi.iot.core.engine.Factory;
import com.sunmi.iot.core.factory.AbstractFactory;
import com.sunmi.iot.core.factory.interfaces.IDevice;
import com.sunmi.iot.device.lcd.product.Lcd;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 描述:Lcd生产工厂
 */
@Factory
public class LcdFactory extends AbstractFactory {
    /**
     * Holds one registration, SUNMI with LCD ability mapped to Lcd; since the map is private and
     * only filled in the static block, every other key find builds misses.
     */
    private static final Map<String, Class<? extends IDevice>> productMap = new HashMap<>();

    static {
        //注册产品工厂
        FactoryCenter.factoryList.put(DeviceType.LCD.type, LcdFactory.class);
        //注册产品，标识：产品品牌_产品系列
        productMap.put(DeviceBrand.SUNMI.brand + "_" + DeviceAbility.LCD.ability, Lcd.class);
    }

    /**
     * 根据{@code deviceInfo}创建Lcd屏实例
     *
     * @param deviceInfo 设备描述
     * @return Lcd屏实例
     */
    @Override
    public IDevice produceDevice(DeviceInfo deviceInfo) {
        // When find yields null, newInstance throws on it and the catch returns null, the same
        // outcome as a constructor that fails.
        Class<? extends IDevice> product = find(deviceInfo);
        try {
            return product.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据设备描述自动查找注册过的Lcd类
     *
     * @param deviceInfo 设备描述
     * @return Lcd类
     */
    private static Class<? extends IDevice> find(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return null;
        }
        // The defaults are SUNMI and LCD, the registered key. A device with no brand or ability
        // therefore resolves to the default Lcd unless a USB or method key matches first.
        if (deviceInfo.brand == null || deviceInfo.ability == null) {
            deviceInfo.brand = DeviceBrand.SUNMI;
            deviceInfo.ability = DeviceAbility.LCD;
        }
        String productTag = deviceInfo.brand.brand + "_" + deviceInfo.ability.ability;
        Class<? extends IDevice> result;
        UsbDevice usbDevice = deviceInfo.usbDevice;
        if (usbDevice != null) {
            // This key joins product ID and vendor ID with no separator, while the next one puts
            // the tag and underscores before them; both are tried before the connection method.
            result = productMap.get(usbDevice.getProductId() + "" + usbDevice.getVendorId());
            if (result != null) {
                return result;
            }
            result = productMap.get(productTag + "_" + usbDevice.getProductId() + "_" + usbDevice.getVendorId());
            if (result != null) {
                return result;
            }
        }
        ConnMethod connMethod = deviceInfo.connType;
        if (connMethod != null) {
            // With connType set the key is tag, underscore, method; a miss falls through to the
            // plain tag, so a SUNMI LCD device still resolves whatever its method.
            result = productMap.get(productTag + "_" + connMethod.method);
            if (result != null) {
                return result;
            }
        }
        return productMap.get(productTag);
    }
}
