/*
 * Registers this factory for scan devices, blacklists one USB id pair labelled as a keyboard,
 * whitelists several id pairs as Sunmi USB scanners, and maps brand_ability keys to
 * StandardScanner. produceDevice resolves a class through find and instantiates it, returning null
 * when nothing matches or construction fails. find uses the same four-step key order as the scale
 * factory, defaulting a missing brand or ability to STANDARD and SCAN.
 */
package com.sunmi.iot.device.factory;

import android.hardware.usb.UsbDevice;

import com.sunmi.iot.core.DeviceCenter;
import com.sunmi.iot.core.FactoryCenter;
import com.sunmi.iot.core.data.bean.DeviceInfo;
import com.sunmi.iot.core.data.constant.ConnMethod;
import com.sunmi.iot.core.data.constant.DeviceAbility;
import com.sunmi.iot.core.data.constant.DeviceBrand;
import com.sunmi.iot.core.data.constant.DeviceType;
import com.sunmi.iot.core.engine.Factory;
import com.sunmi.iot.core.factory.AbstractFactory;
import com.sunmi.iot.core.factory.interfaces.IDevice;
import com.sunmi.iot.device.scan.product.StandardScanner;

import java.util.HashMap;
import java.util.Map;

@Factory
public class ScanFactory extends AbstractFactory {

    static {
        //注册该父工厂类型
        FactoryCenter.factoryList.put(DeviceType.SCAN.type, ScanFactory.class);

        //过滤掉键盘
        DeviceCenter.blackList.put(24580 + "_" + 6700, "键盘");
        //白名单
        DeviceCenter.whiteList.put(6659 + "_" + 7851,
                new DeviceInfo(DeviceType.SCAN, DeviceBrand.SUNMI, DeviceAbility.SCAN, ConnMethod.USB));

        // These three entries share the second id and differ only in the first, each describing a
        // Sunmi scanner over plain USB.
        DeviceCenter.whiteList.put(51 + "_" + 12879,
                new DeviceInfo(DeviceType.SCAN, DeviceBrand.SUNMI, DeviceAbility.SCAN, ConnMethod.USB));
        DeviceCenter.whiteList.put(65 + "_" + 12879,
                new DeviceInfo(DeviceType.SCAN, DeviceBrand.SUNMI, DeviceAbility.SCAN, ConnMethod.USB));
        DeviceCenter.whiteList.put(67 + "_" + 12879,
                new DeviceInfo(DeviceType.SCAN, DeviceBrand.SUNMI, DeviceAbility.SCAN, ConnMethod.USB));

        DeviceCenter.whiteList.put(57382 + "_" + 6790,
                new DeviceInfo(DeviceType.SCAN, DeviceBrand.SUNMI, DeviceAbility.SCAN, ConnMethod.USB));


    }

    /**
     * Keys here are brand_ability only, so for the two registered brands any lookup that reaches
     * the final proBase step finds StandardScanner.
     */
    private static final Map<String, Class<? extends IDevice>> productMap = new HashMap<>();

    static {
        //注册设备 key = brand_ability
        productMap.put(DeviceBrand.STANDARD.brand + "_" + DeviceAbility.SCAN.ability, StandardScanner.class);
        productMap.put(DeviceBrand.SUNMI.brand + "_" + DeviceAbility.SCAN.ability, StandardScanner.class);
    }

    @Override
    public IDevice produceDevice(DeviceInfo connectInfo) {
        Class<? extends IDevice> productClass = find(connectInfo);
        try {
            // A null class from find makes newInstance throw NullPointerException, which is caught
            // here, so the method returns null without logging.
            return productClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Class<? extends IDevice> find(DeviceInfo connectInfo) {
        if (connectInfo == null) return null;
        // Defaulting writes into the caller's DeviceInfo; because STANDARD with SCAN is
        // registered, an info lacking a brand or an ability still resolves to StandardScanner.
        if (connectInfo.brand == null || connectInfo.ability == null) {
            connectInfo.brand = DeviceBrand.STANDARD;
            connectInfo.ability = DeviceAbility.SCAN;
        }
        String proBase = connectInfo.brand.brand + "_" + connectInfo.ability.ability;
        UsbDevice usbDevice = connectInfo.usbDevice;
        if (usbDevice != null) {
            Class<? extends IDevice> usbProduct = productMap.get("" + usbDevice.getProductId() + usbDevice.getVendorId());
            if (usbProduct != null) {
                return usbProduct;
            }
            // Appends the product and vendor ids, e.g. a scanner with ids 51 and 12879 looks up
            // proBase_51_12879.
            Class<? extends IDevice> brandUsbProduct = productMap.get(proBase + "_" + usbDevice.getProductId() + "_" + usbDevice.getVendorId());
            if (brandUsbProduct != null) {
                return brandUsbProduct;
            }
        }
        if (connectInfo.connType != null) {
            Class<? extends IDevice> connProdect = productMap.get(proBase + "_" + connectInfo.connType.method);
            if (connProdect != null) {
                return connProdect;
            }
        }
        return productMap.get(proBase);
    }
}
