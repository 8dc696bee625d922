/*
 * Flattened, string-based copy of a DeviceInfo for local storage; toLocalInfo builds it from a
 * live entry, and DeviceInfo.localToInfo turns it back into one.
 */
package com.sunmi.iot.core.data.bean;

/**
 * Device data class stored in local
 */
public class LocalDeviceInfo {

    public String deviceType;
    public String deviceBrand;
    public String deviceModel;
    public String deviceAbility;

    public String connMethod;
    /**
     * Filled only from an attached UsbDevice, so they stay 0 for other connections.
     */
    public int vid;
    public int pid;

    public String ip;
    /**
     * Kept as text, so a port of 0 is stored as "0".
     */
    public String port;
    public String mac;

    public static LocalDeviceInfo toLocalInfo(DeviceInfo info) {
        LocalDeviceInfo localDeviceInfo = new LocalDeviceInfo();
        // type, brand and ability are dereferenced directly and must be non-null, while model and
        // connection method may be null and are then stored as null.
        localDeviceInfo.deviceType = info.type.type;
        localDeviceInfo.deviceBrand = info.brand.brand;
        localDeviceInfo.deviceModel = info.deviceModel != null ? info.deviceModel.model : null;
        localDeviceInfo.deviceAbility = info.ability.ability;
        localDeviceInfo.connMethod = info.connType != null ? info.connType.method : null;
        localDeviceInfo.ip = info.ipAddress;
        localDeviceInfo.port = String.valueOf(info.port);
        localDeviceInfo.mac = info.bluetoothMac;
        // info.vid and info.pid are not read here; the ids come only from the UsbDevice.
        if (info.usbDevice != null) {
            localDeviceInfo.pid = info.usbDevice.getProductId();
            localDeviceInfo.vid = info.usbDevice.getVendorId();
        }
        return localDeviceInfo;
    }

    @Override
    public String toString() {
        return "LocalDeviceInfo{" +
                "deviceType='" + deviceType + '\'' +
                ", deviceBrand='" + deviceBrand + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", deviceAbility='" + deviceAbility + '\'' +
                ", connMethod='" + connMethod + '\'' +
                ", vid=" + vid +
                ", pid=" + pid +
                ", ip='" + ip + '\'' +
                ", port='" + port + '\'' +
                ", mac='" + mac + '\'' +
                '}';
    }
}
