/*
 * Registers itself under the cash box device type in FactoryCenter when the class loads, and maps
 * one product key to CashBox. produceDevice asks find for a class and instantiates it
 * reflectively, returning null when nothing matches or construction fails. find writes default
 * brand and ability into the caller's DeviceInfo, then tries USB-based keys, a connection-method
 * key and finally the plain brand_ability key.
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
import com.sunmi.iot.device.cashbox.product.CashBox;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 描述:钱箱生产工厂
 */
@Factory
public class CashBoxFactory extends AbstractFactory {
    /**
     * Maps product keys to device classes; the static block registers a single key, brand SUNMI,
     * an underscore, then cash box ability, pointing at CashBox.
     */
    private static final Map<String, Class<? extends IDevice>> productMap = new HashMap<>();

    static {
        //注册产品工厂
        FactoryCenter.factoryList.put(DeviceType.CASHBOX.type, CashBoxFactory.class);
        //注册产品，标识：产品品牌_产品系列
        productMap.put(DeviceBrand.SUNMI.brand + "_" + DeviceAbility.CASHBOX.ability, CashBox.class);
    }

    /**
     * 根据{@code deviceInfo}创建钱箱实例
     *
     * @param deviceInfo 设备描述
     * @return 钱箱实例
     */
    @Override
    public IDevice produceDevice(DeviceInfo deviceInfo) {
        // A null class from find makes newInstance throw, and the catch turns that into a null
        // return, just as it does for a failed constructor.
        Class<? extends IDevice> product = find(deviceInfo);
        try {
            return product.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据设备描述自动查找注册过的钱箱类
     *
     * @param deviceInfo 设备描述
     * @return 钱箱类
     */
    private static Class<? extends IDevice> find(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return null;
        }
        // Both fields are replaced when either is null, so a DeviceInfo with some brand but no
        // ability becomes SUNMI with cash box ability, and the change stays in the caller's
        // object.
        if (deviceInfo.brand == null || deviceInfo.ability == null) {
            deviceInfo.brand = DeviceBrand.SUNMI;
            deviceInfo.ability = DeviceAbility.CASHBOX;
        }
        String productTag = deviceInfo.brand.brand + "_" + deviceInfo.ability.ability;
        Class<? extends IDevice> result;
        UsbDevice usbDevice = deviceInfo.usbDevice;
        // Lookup order is bare product and vendor IDs, then the tag with both IDs, then the tag
        // with the connection method, then the plain tag; the first registered match wins.
        if (usbDevice != null) {
            result = productMap.get(usbDevice.getProductId() + "" + usbDevice.getVendorId());
            if (result != null) {
                return result;
            }
            result = productMap.get(productTag + "_" + usbDevice.getProductId() + "_" + usbDevice.getVendorId());
            if (result != null) {
                return result;
            }
        }
        ConnMethod connType = deviceInfo.connType;
        if (connType != null) {
            result = productMap.get(productTag + "_" + connType.method);
            if (result != null) {
                return result;
            }
        }
        return productMap.get(productTag);
    }

}
