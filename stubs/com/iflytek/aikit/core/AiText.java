/*
 * Stand-in for the iFlytek AIKit offline speech SDK (not had here). Its licence check stays in force:
 * no licence can be obtained here, so authorisation is always refused and the engine never starts.
 */
package com.iflytek.aikit.core;

/** A text input of a request, named by its key. */
public class AiText {
    final String key;
    String data;

    private AiText(String key) {
        this.key = key;
    }

    public static AiText get(String key) {
        return new AiText(key);
    }

    public AiText data(String data) {
        this.data = data;
        return this;
    }

    public AiText valid() {
        return this;
    }
}
