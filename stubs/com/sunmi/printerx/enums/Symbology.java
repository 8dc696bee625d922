package com.sunmi.printerx.enums;

/**
 * Stand-in for the printer SDK's enum of the same name.
 */
public enum Symbology {
    UPCA, UPCE, EAN13, EAN8, CODE39, ITF, CODABAR, CODE93, CODE128
}
