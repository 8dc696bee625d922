/*
 * Integer link-state codes: zero means the printer connection is up, and each negative value marks
 * a separate IP, socket, Bluetooth or USB failure.
 */
package com.sunmi.iot.device.print.implement.data.constant;

public class IoCodeStatus {

    public static final int CODE_ONLINE = 0;
    public static final int CODE_PING_IP_ERROR = -1;
    public static final int CODE_SOCKET_SERVER_CLOSE = -2;
    public static final int CODE_SOCKET_IO_ERROR = -3;
    public static final int CODE_BT_IO_ERROR = -4;
    public static final int CODE_USB_IO_ERROR = -5;
    public static final int CODE_USB_REMOVE = -6;
}
