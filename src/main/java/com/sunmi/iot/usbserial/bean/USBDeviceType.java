package com.sunmi.iot.usbserial.bean;

/**
 * Kinds of device reached through a USB-to-serial adapter.
 */
public enum USBDeviceType {
    /** Scale sending weight lines at 9600 baud. */
    USB_SCALE_DH
}
