/*
 * Registers the printer factory with FactoryCenter when the class loads and fills shared lists in
 * DeviceCenter: a blacklist of key strings and a whitelist that pairs keys with prebuilt
 * DeviceInfo descriptions. It also maps brand and ability keys, some with a connection method
 * appended, to IPrinter classes. produceDevice resolves a class through find and instantiates it,
 * returning null when no key matches or construction fails. find defaults brand and ability one by
 * one, then tries USB keys, the method key and the plain brand_ability key in that order.
 */
package com.sunmi.iot.device.factory;

import android.hardware.usb.UsbDevice;

import com.sunmi.iot.core.DeviceCenter;
import com.sunmi.iot.core.FactoryCenter;
import com.sunmi.iot.core.data.bean.DeviceInfo;
import com.sunmi.iot.core.data.constant.ConnMethod;
import com.sunmi.iot.core.data.constant.DeviceAbility;
import com.sunmi.iot.core.data.constant.DeviceBrand;
import com.sunmi.iot.core.data.constant.DeviceModel;
import com.sunmi.iot.core.data.constant.DeviceType;
import com.sunmi.iot.core.engine.Factory;
import com.sunmi.iot.core.factory.AbstractFactory;
import com.sunmi.iot.core.factory.interfaces.IDevice;
import com.sunmi.iot.device.print.implement.abstraction.IPrinter;
import com.sunmi.iot.device.print.product.gp.GPEscPrinter;
import com.sunmi.iot.device.print.product.gp.GPLabelPrinter;
import com.sunmi.iot.device.print.product.hy.HYEscPrinter;
import com.sunmi.iot.device.print.product.hy.HYLabelPrinter;
import com.sunmi.iot.device.print.product.panda.PandaPrinter;
import com.sunmi.iot.device.print.product.standard.EscPrinter;
import com.sunmi.iot.device.print.product.standard.TspPrinter;
import com.sunmi.iot.device.print.product.sunmi.CloudPrinter;
import com.sunmi.iot.device.print.product.sunmi.InLabelPrinter;
import com.sunmi.iot.device.print.product.sunmi.InReceiptPrinter;
import com.sunmi.iot.device.print.product.xp.XPEscPrinter;
import com.sunmi.iot.device.print.product.xp.XPLabelPrinter;

import java.util.HashMap;
import java.util.Map;

/**
 * Classes are stored rather than instances, so each produceDevice call builds a fresh printer
 * through its no-argument constructor.
 */
@Factory
public class PrintFactory extends AbstractFactory {
    /**
     * Values must be IPrinter subclasses; the static block puts twelve entries, ten plain
     * brand_ability keys and two SUNMI keys with the integrated method appended.
     */
    private static final Map<String, Class<? extends IPrinter>> productMap = new HashMap<>();

    static {
        //注册产品工厂
        FactoryCenter.factoryList.put(DeviceType.PRINTER.type, PrintFactory.class);
        //不需要添加黑名单
        DeviceCenter.blackList.put("30016_-1", "");
        // Each blacklist entry maps a key string to a short label, left empty for several keys;
        // this class only fills the list.
        DeviceCenter.blackList.put("28689_8401", "D2s");
        DeviceCenter.blackList.put("353_12879", "S2CC");
        DeviceCenter.blackList.put("225_12879", "D2sPlus");
        DeviceCenter.blackList.put("28691_8401", "baku");
        DeviceCenter.blackList.put("30016_0", "");
        DeviceCenter.blackList.put("369_12879", "");
        DeviceCenter.blackList.put("417_12879", "");

        //强制设置一些老的外置打印机
        DeviceCenter.whiteList.put("21892_17224", //HPRT TP582
            new DeviceInfo(DeviceType.PRINTER, DeviceBrand.HPRT, DeviceAbility.RECEIPT, ConnMethod.USB, DeviceModel.TP582));
        // Each whitelist entry pairs a key with a prebuilt DeviceInfo giving printer type, brand,
        // ability, USB connection and model; some add an array of model name strings.
        DeviceCenter.whiteList.put("28680_8401", //HPRT D31S
            new DeviceInfo(DeviceType.PRINTER, DeviceBrand.HPRT, DeviceAbility.LABEL, ConnMethod.USB, DeviceModel.D31S));
        DeviceCenter.whiteList.put("8214_8137",
            new DeviceInfo(DeviceType.PRINTER, DeviceBrand.XPRINTER, DeviceAbility.RECEIPT, ConnMethod.USB, DeviceModel.XP_Q80A, new String[]{"XP-V320N"}));
        // Shares the key of the entry above plus a suffix, and resolves to LABEL ability where the
        // plain key gives RECEIPT.
        DeviceCenter.whiteList.put("8214_8137_Printer-BAR",
            new DeviceInfo(DeviceType.PRINTER, DeviceBrand.XPRINTER, DeviceAbility.LABEL, ConnMethod.USB, DeviceModel.XP_Q80A, new String[]{"XP-356B"}));
        DeviceCenter.whiteList.put("1803_1155", //XP-58IIZ
            new DeviceInfo(DeviceType.PRINTER, DeviceBrand.XPRINTER, DeviceAbility.RECEIPT, ConnMethod.USB, DeviceModel.XP_58IIA, new String[]{"XP-58IIZ"}));
        DeviceCenter.whiteList.put("1280_26728", //GP-2120TU
            new DeviceInfo(DeviceType.PRINTER, DeviceBrand.GAINSCHA, DeviceAbility.LABEL, ConnMethod.USB, DeviceModel.GP_2120TU));
        DeviceCenter.whiteList.put("85_1137", //GP-3120TL
            new DeviceInfo(DeviceType.PRINTER, DeviceBrand.GAINSCHA, DeviceAbility.LABEL, ConnMethod.USB, DeviceModel.GP_3120TL));
        DeviceCenter.whiteList.put("512_26728", //GP-SH585
            new DeviceInfo(DeviceType.PRINTER, DeviceBrand.GAINSCHA, DeviceAbility.RECEIPT, ConnMethod.USB, DeviceModel.GP_SH585));
        DeviceCenter.whiteList.put("210_12879",
            new DeviceInfo(DeviceType.PRINTER, DeviceBrand.SUNMI, DeviceAbility.RECEIPT, ConnMethod.USB, DeviceModel.Cloud_80));
        DeviceCenter.whiteList.put("2_12879",
            new DeviceInfo(DeviceType.PRINTER, DeviceBrand.SUNMI, DeviceAbility.RECEIPT, ConnMethod.USB, DeviceModel.Cloud_58));
        DeviceCenter.whiteList.put("33054_4070", //朋达R58B
            new DeviceInfo(DeviceType.PRINTER, DeviceBrand.PANDA, DeviceAbility.RECEIPT, ConnMethod.USB, DeviceModel.PRJ_R58B));

        //注册产品，标识：产品品牌_产品系列
        productMap.put(DeviceBrand.STANDARD.brand + "_" + DeviceAbility.RECEIPT.ability, EscPrinter.class);
        // Because find defaults a missing brand to STANDARD, a printer with no brand resolves
        // through these two entries to EscPrinter or TspPrinter by ability.
        productMap.put(DeviceBrand.STANDARD.brand + "_" + DeviceAbility.LABEL.ability, TspPrinter.class);

        productMap.put(DeviceBrand.PANDA.brand + "_" + DeviceAbility.RECEIPT.ability, PandaPrinter.class);

        productMap.put(DeviceBrand.GAINSCHA.brand + "_" + DeviceAbility.RECEIPT.ability, GPEscPrinter.class);
        productMap.put(DeviceBrand.GAINSCHA.brand + "_" + DeviceAbility.LABEL.ability, GPLabelPrinter.class);

        productMap.put(DeviceBrand.HPRT.brand + "_" + DeviceAbility.RECEIPT.ability, HYEscPrinter.class);
        productMap.put(DeviceBrand.HPRT.brand + "_" + DeviceAbility.LABEL.ability, HYLabelPrinter.class);

        productMap.put(DeviceBrand.XPRINTER.brand + "_" + DeviceAbility.RECEIPT.ability, XPEscPrinter.class);
        productMap.put(DeviceBrand.XPRINTER.brand + "_" + DeviceAbility.LABEL.ability, XPLabelPrinter.class);

        // SUNMI receipt falls back to CloudPrinter; the entry below wins first when connType is
        // INTEGRATED, because find tries the method key before the plain tag.
        productMap.put(DeviceBrand.SUNMI.brand + "_" + DeviceAbility.RECEIPT.ability, CloudPrinter.class);
        productMap.put(DeviceBrand.SUNMI.brand + "_" + DeviceAbility.RECEIPT.ability + "_" + ConnMethod.INTEGRATED.method, InReceiptPrinter.class);
        // No plain SUNMI label key exists, so a SUNMI label device with any other connection
        // method gets no class and produceDevice returns null.
        productMap.put(DeviceBrand.SUNMI.brand + "_" + DeviceAbility.LABEL.ability + "_" + ConnMethod.INTEGRATED.method, InLabelPrinter.class);
    }

    /**
     * 创建打印实例
     *
     * @param deviceInfo 设备描述
     * @return 打印实例
     */
    @Override
    public IDevice produceDevice(DeviceInfo deviceInfo) {
        // A null from find and a failed constructor both end as a null return, the first through
        // the exception newInstance raises on null.
        Class<? extends IPrinter> product = find(deviceInfo);
        try {
            return product.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Class<? extends IPrinter> find(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return null;
        }
        // Unlike the other factories, brand and ability default separately: HPRT with no ability
        // keeps HPRT and becomes HPRT_RECEIPT, which maps to HYEscPrinter.
        if (deviceInfo.brand == null) {
            deviceInfo.brand = DeviceBrand.STANDARD;
        }
        if (deviceInfo.ability == null) {
            deviceInfo.ability = DeviceAbility.RECEIPT;
        }
        String productTag = deviceInfo.brand.brand + "_" + deviceInfo.ability.ability;
        Class<? extends IPrinter> result;
        UsbDevice usbDevice = deviceInfo.usbDevice;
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
        // Example: SUNMI, RECEIPT and INTEGRATED build the InReceiptPrinter key here; the same
        // device over USB misses and gets CloudPrinter from the plain tag.
        ConnMethod connMethod = deviceInfo.connType;
        if (connMethod != null) {
            result = productMap.get(productTag + "_" + connMethod.method);
            if (result != null) {
                return result;
            }
        }
        return productMap.get(productTag);
    }

}
