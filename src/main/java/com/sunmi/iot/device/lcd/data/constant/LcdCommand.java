/*
 * Item type strings that Lcd matches to pick which LcdApi call to run.
 */
package com.sunmi.iot.device.lcd.data.constant;

public class LcdCommand {
    public static final String WAKE = "wake";
    public static final String SLEEP = "sleep";
    public static final String CLEAR = "clear";
    public static final String SHOW_DIGITAL = "showDigital";
}
