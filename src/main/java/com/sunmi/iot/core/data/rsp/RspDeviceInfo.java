/*
 * Flat view of one device used in add and query responses; the USB, IP, Bluetooth and model
 * strings start empty, so unset connection details read as "" rather than null.
 */
package com.sunmi.iot.core.data.rsp;

public class RspDeviceInfo {
    public RspDeviceInfo() {
    }

    public String sn;
    public String deviceType;
    public String deviceBrand;
    public String deviceModel = "";
    public String deviceAbility;

    public int online;
    public String stateCode;
    public String stateMsg;

    public String connMethod;

    public String usbName = "";
    public String usbPath = "";
    public int vid;
    public int pid;

    public String ip = "";
    public String port = "";

    public String bluetoothName = "";
    public String bluetoothMac = "";


}
