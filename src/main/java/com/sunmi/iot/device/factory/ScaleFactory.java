/*
 * Registers this factory as the builder for scale devices, whitelists one USB id pair as a Dahua
 * USB-to-serial scale, and maps lookup keys to scale classes. produceDevice asks find for a class
 * and instantiates it through its no-argument constructor. find tries keys from most to least
 * specific: the concatenated USB ids, then brand_ability plus the USB ids, then brand_ability plus
 * the connection method, and finally brand_ability alone.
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
import com.sunmi.iot.core.tools.log.SMLog;
import com.sunmi.iot.device.scale.product.dh.DHScale;
import com.sunmi.iot.device.scale.product.sm.SMScale;

import java.util.HashMap;
import java.util.Map;

@Factory
public class ScaleFactory extends AbstractFactory {

    static {
        // Static blocks run when the class is loaded, so the factory registration and the
        // whitelist entry exist only after ScaleFactory has been loaded.
        FactoryCenter.factoryList.put(DeviceType.SCALE.type, ScaleFactory.class);

        //白名单 key = product_id _ vendor_id
        DeviceCenter.whiteList.put(8963 + "_" + 1659,
                new DeviceInfo(DeviceType.SCALE, DeviceBrand.DAHUA, DeviceAbility.SCALE, ConnMethod.USB_TO_SERIAL));

    }

    private static final Map<String, Class<? extends IDevice>> productMap = new HashMap<>();

    static {
        //注册设备 key = brand_ability_connType
        productMap.put(DeviceBrand.SUNMI.brand + "_" + DeviceAbility.SCALE.ability + "_" + ConnMethod.INTEGRATED.method, SMScale.class);

        //大华标准 usb-to-serial
        productMap.put(DeviceBrand.DAHUA.brand + "_" + DeviceAbility.SCALE.ability + "_" + ConnMethod.USB_TO_SERIAL.method, DHScale.class);
    }

    @Override
    public IDevice produceDevice(DeviceInfo connectInfo) {
        Class<? extends IDevice> productClass = find(connectInfo);
        try {
            // When find returns null, newInstance throws NullPointerException, which is caught
            // here like any instantiation failure, so the method logs and returns null.
            return productClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SMLog.i("Not found IDevice DeviceInfo: " + connectInfo);
        return null;
    }

    private static Class<? extends IDevice> find(DeviceInfo connectInfo) {
        if (connectInfo == null) return null;
        // If either field is missing, both are overwritten on the caller's object, so an info with
        // a null brand and a known ability still becomes STANDARD with SCALE.
        if (connectInfo.brand == null || connectInfo.ability == null) {
            connectInfo.brand = DeviceBrand.STANDARD;
            connectInfo.ability = DeviceAbility.SCALE;
        }
        String proBase = connectInfo.brand.brand + "_" + connectInfo.ability.ability;
        UsbDevice usbDevice = connectInfo.usbDevice;
        if (usbDevice != null) {
            // The ids are joined with no separator, e.g. product 8963 and vendor 1659 give the key
            // 89631659.
            Class<? extends IDevice> usbProduct = productMap.get("" + usbDevice.getProductId() + usbDevice.getVendorId());
            if (usbProduct != null) {
                return usbProduct;
            }
            Class<? extends IDevice> brandUsbProduct = productMap.get(proBase + "_" + usbDevice.getProductId() + "_" + usbDevice.getVendorId());
            if (brandUsbProduct != null) {
                return brandUsbProduct;
            }
        }
        if (connectInfo.connType != null) {
            // With the entries registered above, an info with brand DAHUA, ability SCALE and
            // connection USB_TO_SERIAL matches here and yields DHScale.
            Class<? extends IDevice> connProdect = productMap.get(proBase + "_" + connectInfo.connType.method);
            if (connProdect != null) {
                return connProdect;
            }
        }
        return productMap.get(proBase);
    }

}
