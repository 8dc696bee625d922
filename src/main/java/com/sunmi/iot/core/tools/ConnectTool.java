/*
 * Builds connection descriptions and device records for Bluetooth, LAN and USB devices, and
 * guesses what kind of device a USB device is. The getConnectInfo methods put their arguments, or
 * the USB device's attributes, into string maps under fixed keys. isYourDevice rejects null,
 * unnamed and blacklisted devices, then prefers a record DeviceCenter already holds, and otherwise
 * asks findDevType. findDevType checks the interface classes, then the device class, then the
 * manufacturer and product names. getDeviceInfo reuses or creates a DeviceInfo and refreshes its
 * permission, ids, connection type and state. The private helpers turn a device's configurations,
 * interfaces and endpoints into nested lists of maps.
 */
package com.sunmi.iot.core.tools;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.text.TextUtils;

import com.sunmi.iot.core.DeviceCenter;
import com.sunmi.iot.core.data.bean.DeviceInfo;
import com.sunmi.iot.core.data.bean.DeviceState;
import com.sunmi.iot.core.data.constant.ConnMethod;
import com.sunmi.iot.core.data.constant.DeviceType;
import com.sunmi.iot.device.print.implement.data.constant.StatusEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ConnectTool {

    public static Map<String, String> getConnectInfoByBlue(String bluetoothMac, String bluetoothName) {
        Map<String, String> info = new HashMap<>();
        info.put("bluetoothMac", bluetoothMac);
        info.put("bluetoothName", bluetoothName);
        return info;
    }


    public static Map<String, String> getConnectInfoByLan(String ip, String port) {
        Map<String, String> info = new HashMap<>();
        info.put("ipAddress", ip);
        info.put("port", port);
        return info;
    }

    /**
     * Returns null for a null device, and returns a null or empty name unchanged. Otherwise the
     * name is trimmed and cut to 15 characters; for a 20-character name only characters 0 to 14
     * are kept.
     */
    public static String getUsbProductName(UsbDevice usbDevice) {
        if (usbDevice == null) {
            return null;
        }
        // productName 有的是火星文,最长名称为15
        String productName = usbDevice.getProductName();
        if (productName == null || TextUtils.isEmpty(productName)) {
            return productName;
        }
        productName = productName.trim();
        if (productName.length() > 15) {
            productName = productName.substring(0, 15);
        }
        return productName;
    }

    /**
     * Numeric fields are stored as decimal strings. usbName and manufacturerName can be null if
     * the device reports none.
     */
    public static Map<String, String> getConnectInfoByUsbDevice(UsbDevice usbDevice) {
        if (usbDevice == null) {
            return null;
        }
        Map<String, String> info = new HashMap<>();
        info.put("usbPath", usbDevice.getDeviceName());
        info.put("usbName", getUsbProductName(usbDevice));
        info.put("vendorId", String.valueOf(usbDevice.getVendorId()));
        info.put("productId", String.valueOf(usbDevice.getProductId()));
        info.put("deviceClass", String.valueOf(usbDevice.getDeviceClass()));
        info.put("deviceSubclass", String.valueOf(usbDevice.getDeviceSubclass()));
        info.put("deviceProtocol", String.valueOf(usbDevice.getDeviceProtocol()));
        info.put("manufacturerName", usbDevice.getManufacturerName());
        info.put("deviceId", String.valueOf(usbDevice.getDeviceId()));
        return info;
    }

    /**
     * Each configuration map holds its interface list, and each interface map holds its endpoint
     * list, so the result is a three-level tree of maps with string leaf values.
     */
    private static List<Object> getUsbConfigurations(UsbDevice usbDevice) {
        List<Object> configurations = new ArrayList<>();
        for (int i = 0; i < usbDevice.getConfigurationCount(); i++) {
            UsbConfiguration configuration = usbDevice.getConfiguration(i);
            HashMap<Object, Object> map = new HashMap<>();
            map.put("id", String.valueOf(configuration.getId()));
            map.put("name", configuration.getName());
            map.put("maxPower", String.valueOf(configuration.getMaxPower()));
            map.put("interfaces", getInterfaces(configuration));
            configurations.add(map);
        }
        return configurations;
    }


    private static List<Object> getInterfaces(UsbConfiguration configuration) {
        List<Object> interfaces = new ArrayList<>();
        for (int i = 0; i < configuration.getInterfaceCount(); i++) {
            HashMap<Object, Object> map = new HashMap<>();
            UsbInterface usbInterface = configuration.getInterface(i);
            map.put("id", String.valueOf(usbInterface.getId()));
            map.put("alternateSetting", String.valueOf(usbInterface.getAlternateSetting()));
            map.put("name", usbInterface.getName());
            map.put("class", String.valueOf(usbInterface.getInterfaceClass()));
            map.put("subclass", String.valueOf(usbInterface.getInterfaceSubclass()));
            map.put("protocol", String.valueOf(usbInterface.getInterfaceProtocol()));
            map.put("endPoints", getEndPoint(usbInterface));
            interfaces.add(map);
        }
        return interfaces;
    }

    private static List<Object> getEndPoint(UsbInterface usbInterface) {
        List<Object> endpoints = new ArrayList<>();
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            HashMap<Object, Object> map = new HashMap<>();
            UsbEndpoint usbEndpoint = usbInterface.getEndpoint(i);
            map.put("address", String.valueOf(usbEndpoint.getAddress()));
            map.put("attributes", String.valueOf(usbEndpoint.getAttributes()));
            map.put("maxPacketSize", String.valueOf(usbEndpoint.getMaxPacketSize()));
            map.put("interval", String.valueOf(usbEndpoint.getInterval()));
            endpoints.add(map);
        }
        return endpoints;
    }


    /**
     * usbDevice must not be null, because its ids are read directly. A record DeviceCenter already
     * holds is changed in place and keeps its own type; the type argument is used only for a new
     * record. An existing connType is kept, USB is only the default, and deviceState is always
     * reset to offline.
     */
    public static DeviceInfo getDeviceInfo(Context context, UsbDevice usbDevice, DeviceType type) {
        DeviceInfo devInfo = DeviceCenter.findDeviceInfo(usbDevice);
        // 无找到信息，按传入的类型实例化
        if (devInfo == null) {
            devInfo = new DeviceInfo();
            devInfo.type = type;
        }
        // 检查并更新权限
        boolean hasPermission = UsbPermissionX.get().checkHasUsbPermission(context, usbDevice, devInfo.type);
        devInfo.hasPermission = hasPermission;
        devInfo.usbDevice = usbDevice;
        devInfo.vid = usbDevice.getVendorId();
        devInfo.pid = usbDevice.getProductId();
        if (devInfo.connType == null) {
            devInfo.connType = ConnMethod.USB;
        }
        devInfo.deviceState = new DeviceState(0, StatusEnum.OFFLINE);
        return devInfo;
    }

    /**
     * Returns null when the device or its name is missing or the device is blacklisted. A known
     * record's type wins over the class and name heuristics.
     */
    public static DeviceType isYourDevice(UsbDevice usbDevice) {
        if ((usbDevice == null) || TextUtils.isEmpty(usbDevice.getDeviceName())) {
            return null;
        }
        if (DeviceCenter.isBlackDev(usbDevice)) {
            return null;
        }
        DeviceInfo devInfo = DeviceCenter.findDeviceInfo(usbDevice);
        if (devInfo != null) {
            return devInfo.type;
        }
        DeviceType type = findDevType(usbDevice);
        if (type != null) {
            return type;
        }
        return null;
    }

    private static DeviceType findDevType(UsbDevice usbDevice) {
        if (usbDevice == null) {
            return null;
        }
        // findDevType repeats this lookup on its own, so it also prefers a known record when
        // called directly.
        DeviceInfo devInfo = DeviceCenter.findDeviceInfo(usbDevice);
        if (devInfo != null) {
            return devInfo.type;
        }

        int interfaceClass = -1;
        if (usbDevice.getInterfaceCount() > 0) {
            // The first interface with class 3 or 7 decides. A device whose HID interface comes
            // before a printer interface is reported as SCAN.
            for (int i = 0; i < usbDevice.getInterfaceCount(); ++i) {
                interfaceClass = usbDevice.getInterface(i).getInterfaceClass();
                if (interfaceClass == 3) {
                    // 设备为HID设备
                    return DeviceType.SCAN;
                }
                if (interfaceClass == 7) {
                    // 设备为打印设备
                    return DeviceType.PRINTER;
                }
            }
        }
        // The value is still -1 only when the device has no interfaces, and then the device class
        // is used. If interfaces exist but none is 3 or 7, the last interface's class remains, so
        // the name check decides.
        if (interfaceClass == -1) {
            interfaceClass = usbDevice.getDeviceClass();
        }
        if (interfaceClass == 3) {// 设备为HID设备
            return DeviceType.SCAN;
        } else if (interfaceClass == 7) {// 设备为打印设备
            return DeviceType.PRINTER;
        } else {
            String manufacturerName = usbDevice.getManufacturerName();
            String productName = usbDevice.getProductName();
            // The match ignores case and looks for "print" anywhere in either name; for example, a
            // product named "Thermal Printer" gives PRINTER.
            if ((!TextUtils.isEmpty(manufacturerName) && manufacturerName.toLowerCase(Locale.ROOT).contains("print"))
                    || (!TextUtils.isEmpty(productName) && productName.toLowerCase(Locale.ROOT).contains("print"))) {
                return DeviceType.PRINTER;
            } else {
                return null;
            }
        }

    }

}
