/*
 * Lists the four printer command languages that PrinterState.resolveData switches on.
 */
package com.sunmi.iot.device.print.implement.command;

public enum Command {
    ESC,
    TSC,
    CPCL,
    ZPL
}
