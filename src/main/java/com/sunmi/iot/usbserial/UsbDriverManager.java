/*
 * Connects to a USB serial device: it finds the first bulk IN endpoint among the interfaces, opens
 * the device, claims that interface and starts a reader thread. The thread polls the endpoint,
 * splits the bytes into CR- or LF-terminated lines and passes each line to a decoder chosen by the
 * device type. Only USB_SCALE_DH lines are decoded and handed to the callback; other types' lines
 * are dropped. USB permission must already be granted. Closing the returned delegate stops the
 * thread and closes the connection.
 */
package com.sunmi.iot.usbserial;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.sunmi.iot.core.tools.Consumer;
import com.sunmi.iot.core.tools.log.SMLog;
import com.sunmi.iot.usbserial.bean.USBDeviceType;
import com.sunmi.iot.usbserial.io.base.IUsbDriverDelegate;
import com.sunmi.iot.usbserial.io.scale_dh.DHWeightData;


/**
 * Opens a USB-to-serial adapter (first interface with a bulk IN endpoint), reads its byte stream on
 * a thread of its own and hands each complete line, decoded for the device type, to the callback.
 */
public class UsbDriverManager {

    /**
     * The open link, or null when the device cannot be opened.
     */
    @SuppressWarnings("unchecked")
    public static <T> IUsbDriverDelegate connectUsbSerial(Context context, UsbDevice device, USBDeviceType type, Consumer<T> callback) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // No permission request is made here. Without granted permission the result is null.
        if (device == null || manager == null || !manager.hasPermission(device)) {
            return null;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    // The first matching endpoint wins; later interfaces are not examined.
                    UsbDeviceConnection connection = manager.openDevice(device);
                    // With force set to true, the claim disconnects any kernel driver bound to the
                    // interface.
                    if (connection == null || !connection.claimInterface(usbInterface, true)) {
                        return null;
                    }
                    // The callback runs on the reader thread, not the calling thread. The cast to
                    // T is unchecked, so the caller's T must match what DHWeightData.parse
                    // returns.
                    return new Link(connection, endpoint, line -> {
                        if (type == USBDeviceType.USB_SCALE_DH) {
                            callback.accept((T) DHWeightData.parse(line));
                        }
                    });
                }
            }
        }
        return null;
    }

    public static void disConnectUsbSerial(IUsbDriverDelegate delegate) {
        if (delegate != null) {
            delegate.close();
        }
    }

    private static class Link extends Thread implements IUsbDriverDelegate {
        private final UsbDeviceConnection connection;
        private final UsbEndpoint in;
        private final Consumer<String> lines;
        /**
         * Volatile so that close, called from another thread, is seen by the read loop.
         */
        private volatile boolean open = true;

        Link(UsbDeviceConnection connection, UsbEndpoint in, Consumer<String> lines) {
            super("usb-serial");
            this.connection = connection;
            this.in = in;
            this.lines = lines;
            // Reading begins as soon as the link is constructed.
            start();
        }

        @Override
        public void run() {
            byte[] buffer = new byte[64];
            StringBuilder line = new StringBuilder();
            while (open) {
                // Waits up to 200 ms. A timeout or error gives n ≤ 0, which skips the byte loop
                // and sleeps 50 ms before polling again.
                int n = connection.bulkTransfer(in, buffer, buffer.length, 200);
                for (int i = 0; i < n; i++) {
                    // Each byte becomes one char on its own, so multi-byte encodings are not
                    // decoded.
                    char c = (char) (buffer[i] & 0xFF);
                    // A CR LF pair yields only one line, because empty lines are skipped.
                    if (c == '\n' || c == '\r') {
                        if (line.length() > 0) {
                            try {
                                lines.accept(line.toString());
                            } catch (Exception e) {
                                SMLog.e("usb-serial line " + line + " " + e);
                            }
                            line.setLength(0);
                        }
                    } else {
                        line.append(c);
                    }
                }
                if (n <= 0) {
                    try {
                        sleep(50);
                    } catch (InterruptedException e) {
                        // An interrupt from close ends the thread while it sleeps.
                        return;
                    }
                }
            }
        }

        @Override
        public boolean isOpen() {
            return open;
        }

        @Override
        public void close() {
            open = false;
            // The interrupt wakes a sleeping loop. During a read, the loop ends when the transfer
            // returns and it sees open is false.
            interrupt();
            connection.close();
        }
    }
}
