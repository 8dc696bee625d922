/*
 * Stand-in for the iFlytek AIKit offline speech SDK (not had here). Its licence check stays in force:
 * no licence can be obtained here, so authorisation is always refused and the engine never starts.
 */
package com.iflytek.aikit.core;

public class AiHandle {
    private final int code;

    AiHandle(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
