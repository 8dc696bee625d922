/*
 * Describes one peripheral: its type, brand, ability, model and connection method, the connection
 * details for USB, network or Bluetooth, its state and the device object built for it.
 * generateDevId derives an id from the hub serial and the connection details and caches it. Static
 * helpers build an entry from an add request or stored LocalDeviceInfo and merge one DeviceInfo
 * into another, while cloneObj copies only the descriptive fields of a white-list template.
 */
package com.sunmi.iot.core.data.bean;

import android.hardware.usb.UsbDevice;
import android.text.TextUtils;

import com.sunmi.iot.core.data.constant.ConnMethod;
import com.sunmi.iot.core.data.constant.DeviceAbility;
import com.sunmi.iot.core.data.constant.DeviceBrand;
import com.sunmi.iot.core.data.constant.DeviceModel;
import com.sunmi.iot.core.data.constant.DeviceType;
import com.sunmi.iot.core.data.req.ReqAdd;
import com.sunmi.iot.core.factory.interfaces.IDevInfo;
import com.sunmi.iot.core.factory.interfaces.IDevice;
import com.sunmi.iot.core.tools.CommonTool;
import com.sunmi.iot.core.tools.ConnectTool;
import com.sunmi.iot.core.tools.MD5Tool;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Device Info
 */
public class DeviceInfo implements IDevInfo {

    public DeviceType type;
    public DeviceBrand brand;
    public DeviceAbility ability;
    public DeviceModel deviceModel;
    /**
     * Extra model names for the same device, built from the array passed to the constructor.
     */
    public HashSet<String> aliasModel;
    public ConnMethod connType;

    // USB CONNECT FIELD
    public String subSN;
    public UsbDevice usbDevice;
    public boolean hasPermission;
    public int vid;
    public int pid;

    // Ethernet connect
    public String ipAddress;
    public int port;

    // bluetooth connect
    public String blueToothName;
    public String bluetoothMac;

    public String hubSN;
    /**
     * Starts offline, because DeviceState's no-argument constructor sets OFF_LINE.
     */
    public DeviceState deviceState = new DeviceState();

    public IDevice device;
    public String devId;
    // Retry times
    public int retryCount = 1;

    public boolean hasAdd = false;//是否自定义添加

    public DeviceInfo() {
    }

    public DeviceInfo(DeviceType devType, DeviceBrand brand, DeviceAbility ability,
                      ConnMethod connType) {
        this.type = devType;
        this.brand = brand;
        this.ability = ability;
        this.connType = connType;
    }

    public DeviceInfo(DeviceType devType, DeviceBrand brand, DeviceAbility ability,
                      ConnMethod connType, DeviceModel deviceModel) {
        this.type = devType;
        this.brand = brand;
        this.ability = ability;
        this.deviceModel = deviceModel;
        this.connType = connType;
    }

    public DeviceInfo(DeviceType devType, DeviceBrand brand, DeviceAbility ability,
                      ConnMethod connType, DeviceModel deviceModel, String[] aliasModel) {
        this.type = devType;
        this.brand = brand;
        this.ability = ability;
        this.deviceModel = deviceModel;
        this.connType = connType;
        this.aliasModel = new HashSet<>(Arrays.asList(aliasModel));
    }


    @Override
    public String generateDevId() {
        // Once the id is computed or set, it is reused, so later changes to the connection fields
        // do not change it.
        if (!TextUtils.isEmpty(devId)) {
            return devId;
        }

        switch (connType) {
            case USB_TO_SERIAL:
            case USB:
                // pid and vid are refreshed from the attached UsbDevice when there is one;
                // otherwise the stored values are used. For hubSN "H1", pid 8224 and vid 1155, the
                // hashed string is "H182241155".
                if (usbDevice != null) {
                    pid = usbDevice.getProductId();
                    vid = usbDevice.getVendorId();
                }
                devId = MD5Tool.getStringMD5(hubSN + pid + vid);
                break;
            case WIFI:
            case LAN:
                // Network devices are identified by hub serial, IP address and port, so the same
                // address on another port gets a different id.
                devId = MD5Tool.getStringMD5(hubSN + ipAddress + port);
                break;
            case BLUETOOTH:
                devId = MD5Tool.getStringMD5(hubSN + bluetoothMac);
                break;
            case INTEGRATED:
                // Integrated devices use the hub serial alone, so they get one id per hub.
                devId = MD5Tool.getStringMD5(hubSN);
                break;
            // Any other connection method leaves devId unchanged, so the method returns it as it
            // was.
            default:
                break;
        }
        return devId;
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "devType=" + type +
                ", brand=" + brand +
                ", devAbility=" + ability +
                ", connType=" + connType +
                " vid " + vid +
                " pid " + pid +
                " , usbDevice=" + ConnectTool.getConnectInfoByUsbDevice(usbDevice) +
                " hasAdd= " + hasAdd +
                ", ip='" + ipAddress + '\'' +
                ", port=" + port +

                ", hubSN='" + hubSN + '\'' +
                ", subSN='" + subSN + '\'' +
                '}';
    }

    /**
     * Copies only the descriptive fields; connection details, state, device and devId start fresh,
     * and aliasModel is the same set rather than a copy. vid and pid come from usbDevice, so they
     * stay 0 when the source has none.
     */
    public DeviceInfo cloneObj() {
        DeviceInfo info = new DeviceInfo();
        info.type = type;
        info.brand = brand;
        info.ability = ability;
        info.deviceModel = deviceModel;
        info.aliasModel = aliasModel;
        info.connType = connType;
        if (usbDevice != null) {
            info.vid = usbDevice.getVendorId();
            info.pid = usbDevice.getProductId();
        }
        return info;
    }

    /**
     * Builds an entry from an add request, converting its strings through each enum's find method
     * and the port text through CommonTool.parseInt; USB fields and hubSN are left unset.
     */
    public static DeviceInfo reqToInfo(ReqAdd req) {
        DeviceInfo info = new DeviceInfo();
        info.type = DeviceType.find(req.deviceType);
        info.brand = DeviceBrand.find(req.deviceBrand);
        info.ability = DeviceAbility.find(req.deviceAbility);
        info.deviceModel = DeviceModel.find(req.deviceModel);
        info.connType = ConnMethod.find(req.connMethod);
        info.ipAddress = req.ip;
        info.port = CommonTool.parseInt(req.port);
        info.bluetoothMac = req.bluetoothMac;
        return info;
    }

    /**
     * Rebuilds an entry from stored data and marks it hasAdd, so it counts as a user-added device;
     * unlike reqToInfo, it also restores vid and pid.
     */
    public static DeviceInfo localToInfo(LocalDeviceInfo localInfo) {
        DeviceInfo info = new DeviceInfo();
        info.type = DeviceType.find(localInfo.deviceType);
        info.brand = DeviceBrand.find(localInfo.deviceBrand);
        info.ability = DeviceAbility.find(localInfo.deviceAbility);
        info.deviceModel = DeviceModel.find(localInfo.deviceModel);
        info.connType = ConnMethod.find(localInfo.connMethod);
        info.ipAddress = localInfo.ip;
        info.port = CommonTool.parseInt(localInfo.port);
        info.bluetoothMac = localInfo.mac;
        info.vid = localInfo.vid;
        info.pid = localInfo.pid;
        info.hasAdd = true;
        return info;
    }

    /**
     * Overlays only ability and model from stored data onto an existing entry, and each only when
     * its stored string resolves to a non-null value.
     */
    public static void cloneLocalInfo(DeviceInfo info, LocalDeviceInfo localInfo) {
        if (info == null || localInfo == null) {
            return;
        }
        DeviceAbility ability = DeviceAbility.find(localInfo.deviceAbility);
        if (ability != null) {
            info.ability = ability;
        }
        DeviceModel deviceModel = DeviceModel.find(localInfo.deviceModel);
        if (deviceModel != null) {
            info.deviceModel = deviceModel;
        }
    }

    /**
     * Merges newInfo into oldInfo field by field and skips nulls, so a partial update never clears
     * existing values; address, port, MAC, ids and state are not merged.
     */
    public static void cloneInfo(DeviceInfo oldInfo, DeviceInfo newInfo) {
        if (oldInfo == null || newInfo == null) {
            return;
        }
        if (newInfo.hubSN != null) {
            oldInfo.hubSN = newInfo.hubSN;
        }
        if (newInfo.type != null) {
            oldInfo.type = newInfo.type;
        }
        if (newInfo.brand != null) {
            oldInfo.brand = newInfo.brand;
        }
        if (newInfo.ability != null) {
            oldInfo.ability = newInfo.ability;
        }
        if (newInfo.connType != null) {
            oldInfo.connType = newInfo.connType;
        }
        if (newInfo.usbDevice != null) {
            oldInfo.usbDevice = newInfo.usbDevice;
        }
        if (newInfo.deviceModel != null) {
            oldInfo.deviceModel = newInfo.deviceModel;
        }
        if (newInfo.aliasModel != null) {
            oldInfo.aliasModel = newInfo.aliasModel;
        }
        if (newInfo.device != null) {
            oldInfo.device = newInfo.device;
        }
    }

}
