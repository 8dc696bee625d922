/*
 * Minimal link contract: callers ask isOpen and call close once finished.
 */
package com.sunmi.iot.usbserial.io.base;

/**
 * An open USB-serial link.
 */
public interface IUsbDriverDelegate {
    boolean isOpen();

    void close();
}
