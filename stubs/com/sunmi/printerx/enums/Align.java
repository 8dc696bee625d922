package com.sunmi.printerx.enums;

/**
 * Stand-in for the printer SDK's enum of the same name.
 */
public enum Align {
    LEFT, CENTER, RIGHT
}
