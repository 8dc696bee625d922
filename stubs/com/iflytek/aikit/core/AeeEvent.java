/*
 * Stand-in for the iFlytek AIKit offline speech SDK (not had here). Its licence check stays in force:
 * no licence can be obtained here, so authorisation is always refused and the engine never starts.
 */
package com.iflytek.aikit.core;

public enum AeeEvent {
    AEE_EVENT_UNKNOWN(0), AEE_EVENT_END(2), AEE_EVENT_TIMEOUT(3);

    private final int value;

    AeeEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
