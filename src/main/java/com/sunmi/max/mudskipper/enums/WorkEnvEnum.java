/*
 * Two-value switch; declaration order gives TERMINAL ordinal 0 and EDGE ordinal 1.
 */
package com.sunmi.max.mudskipper.enums;

/**
 * Where the sync library runs: on a terminal (local data cleanup) or on an edge server (platform
 * job and route tables).
 */
public enum WorkEnvEnum {
    TERMINAL,
    EDGE
}
