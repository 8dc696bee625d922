/*
 * Holds the connection settings of one printer, built through the nested Build class and then read
 * or changed through getters and setters. Only the fields that match connMethod matter: ip and
 * port for network links, name and MAC for Bluetooth, a UsbDevice for USB, and path and baud rate
 * for serial. toString picks among them the same way. The object also carries the command
 * language, a state listener for connection callbacks, a safety flag and a retry count.
 */
package com.sunmi.iot.device.print.implement.data.bean;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.sunmi.iot.core.data.constant.ConnMethod;
import com.sunmi.iot.device.print.implement.command.Command;

/**
 * 设备属性
 */
public class PrinterDevice {
    private ConnMethod connMethod;
    private String macAddress;
    private String blueName;
    private UsbDevice usbDevice;
    private String ip;
    private int port;
    private String serialPortPath;
    private int baudRate;
    private int ble;
    private int id;
    private Context context;
    private PrinterStateListener callbackListener;
    private Command command;
    private boolean isSafety;
    /**
     * Starts at 1, but the constructor overwrites it with the builder's value, which also defaults
     * to 1 unless setRetryCount is called.
     */
    private int retryCount = 1;

    /**
     * Private, so instances come only from Build.build. It copies every builder field, and any
     * field the caller never set stays null, zero or false, except retryCount.
     */
    private PrinterDevice(Build builder) {
        connMethod = builder.connMethod;
        macAddress = builder.macAddress;
        blueName = builder.blueName;
        port = builder.port;
        ip = builder.ip;
        usbDevice = builder.usbDevice;
        context = builder.context;
        serialPortPath = builder.serialPortPath;
        baudRate = builder.baudrate;
        id = builder.id;
        callbackListener = builder.callbackListener;
        command = builder.command;
        ble = builder.ble;
        isSafety = builder.isSafety;
        retryCount = builder.retryCount;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ConnMethod getConnMethod() {
        return connMethod;
    }

    public void setConnMethod(ConnMethod connMethod) {
        this.connMethod = connMethod;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getBlueName() {
        return blueName;
    }

    public void setBlueName(String blueName) {
        this.blueName = blueName;
    }

    public UsbDevice getUsbDevice() {
        return usbDevice;
    }

    public void setUsbDevice(UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getSerialPortPath() {
        return serialPortPath;
    }

    public void setSerialPortPath(String serialPortPath) {
        this.serialPortPath = serialPortPath;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public int getBle() {
        return ble;
    }

    public void setBle(int ble) {
        this.ble = ble;
    }

    public Command getCommand() {
        return command;
    }

    public void setCommand(Command command) {
        this.command = command;
    }

    public boolean isSafety() {
        return isSafety;
    }

    public void setSafety(boolean safety) {
        isSafety = safety;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public PrinterStateListener getCallbackListener() {
        return callbackListener;
    }

    public void setCallbackListener(PrinterStateListener listener) {
        this.callbackListener = listener;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // connMethod must be set: a null value throws here, before the switch is reached.
        stringBuilder.append(connMethod.toString()).append("\n");
        // Only the settings of the chosen link are printed; a ConnMethod with no case here yields
        // just its name line.
        switch (connMethod) {
            case LAN:
            case UDP:
            case WIFI:
                stringBuilder.append("ip:\t").append(ip).append("\n");
                stringBuilder.append("port:\t").append(port).append("\n");
                break;
            case BLUETOOTH:
            case BLE_BLUETOOTH:
                stringBuilder.append("Name:\t").append(blueName).append("\n");
                stringBuilder.append("Mac:\t").append(macAddress).append("\n");
                break;
            case USB:
                // usbDevice must be set for USB, since its getters are called on it directly.
                stringBuilder.append(usbDevice.getDeviceName()).append("\n");
                // IDs print as four hex digits and then the decimal value; for example, a product
                // id of 1155 gives "0483 (1155)".
                stringBuilder.append("pid:\t").append(String.format("%04x", usbDevice.getProductId()))
                        .append(" (").append(usbDevice.getProductId()).append(")").append("\n");
                stringBuilder.append("vid:\t").append(String.format("%04x", usbDevice.getVendorId()))
                        .append(" (").append(usbDevice.getVendorId()).append(")").append("\n");
                break;
            case SERIALPORT:
                stringBuilder.append("Path:\t").append(serialPortPath).append("\n");
                stringBuilder.append("BaudRate:\t").append(baudRate).append("\n");
                break;
        }

        return stringBuilder.toString();
    }

    /**
     * Fluent builder: each setter stores one value and returns this, so calls chain and end with
     * build(). The serial path and the listener are filled by setSerialPort and setStateListener,
     * whose names differ from the fields they set.
     */
    public static final class Build {
        private ConnMethod connMethod;
        private String macAddress;
        private String blueName;
        private UsbDevice usbDevice;
        private int port;
        private String ip;
        private int baudrate;
        private String serialPortPath;
        private int ble;
        private int id;
        private Context context;
        private PrinterStateListener callbackListener;
        private Command command;
        private boolean isSafety;
        private int retryCount = 1;

        public Build setContext(Context context) {
            this.context = context;
            return this;
        }

        public Build setId(int id) {
            this.id = id;
            return this;
        }

        public Build setConnMethod(ConnMethod val) {
            connMethod = val;
            return this;
        }

        public Build setMacAddress(String val) {
            macAddress = val;
            return this;
        }

        public Build setBlueName(String blueName) {
            this.blueName = blueName;
            return this;
        }

        public Build setUsbDevice(UsbDevice val) {
            usbDevice = val;
            return this;
        }

        public Build setIp(String val) {
            ip = val;
            return this;
        }

        public Build setPort(int val) {
            port = val;
            return this;
        }

        public Build setSerialPort(String val) {
            serialPortPath = val;
            return this;
        }

        public Build setBaudrate(int val) {
            baudrate = val;
            return this;
        }

        public Build setCommand(Command val) {
            command = val;
            return this;
        }

        public Build setBle(int val) {
            ble = val;
            return this;
        }

        public Build setRetryCount(int val) {
            retryCount = val;
            return this;
        }

        public Build setStateListener(PrinterStateListener listener) {
            this.callbackListener = listener;
            return this;
        }

        public Build setSafety(boolean isSafety) {
            this.isSafety = isSafety;
            return this;
        }

        /**
         * Each call makes a new PrinterDevice from the builder's current values. One builder can
         * therefore produce several devices, and later setter calls do not touch devices already
         * built.
         */
        public PrinterDevice build() {
            return new PrinterDevice(this);
        }
    }
}
