/*
 * Callbacks for printer connection changes: a connected device, an offline error code, connecting,
 * interrupted printing, a command check, and received bytes.
 */
package com.sunmi.iot.device.print.implement.data.bean;

public interface PrinterStateListener {

    void onSuccess(PrinterDevice printerDevice);

    void onOffline(int errorCode);

    void onConnecting();

    void onInterruptPrinting();

    void onCheckCommand();

    void onReceive(byte[] data);
}
