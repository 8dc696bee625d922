package com.sunmi.printerx.enums;

/**
 * Stand-in for the printer SDK's enum of the same name.
 */
public enum PrinterInfo {
    TYPE, PAPER
}
