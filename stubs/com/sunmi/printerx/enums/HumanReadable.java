package com.sunmi.printerx.enums;

/**
 * Stand-in for the printer SDK's enum of the same name.
 */
public enum HumanReadable {
    HIDE, POS_ONE, POS_TWO, POS_THREE
}
