/*
 * The declaration order ONLINE, OFFLINE, RECOVERY, TWO_WAY fixes each constant's ordinal.
 */
package com.sunmi.max.mudskipper.enums;

/**
 * Sync mode of an app: ONLINE pulls cloud data down, RECOVERY pushes local changes up, TWO_WAY
 * does both (up first), OFFLINE does neither.
 */
public enum ModeEnum {
    ONLINE,
    OFFLINE,
    RECOVERY,
    TWO_WAY
}
