package com.sunmi.printerx.enums;

/**
 * Stand-in for the printer SDK's enum of the same name.
 */
public enum Status {
    READY, WARN_STANDARD_PAPER, WARN_THERMAL_PAPER, WARN_CARTRIDGE, WARN_PICK_PAPER, WARN_SPECIAL_PAPER,
    OFFLINE, ERR_PAPER_OUT, ERR_PRINTER_HOT, ERR_MOTOR_HOT, ERR_COVER, ERR_COVER_INCOMPLETE, ERR_CUTTER, COMM
}
