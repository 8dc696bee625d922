/*
 * Stand-in for the iFlytek AIKit offline speech SDK (not had here). Its licence check stays in force:
 * no licence can be obtained here, so authorisation is always refused and the engine never starts.
 */
package com.iflytek.aikit.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Engine parameters and text inputs of one start or write call. */
public class AiRequest {
    final Map<String, Object> params;
    final List<AiText> payload;

    private AiRequest(Map<String, Object> params, List<AiText> payload) {
        this.params = params;
        this.payload = payload;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<String, Object> params = new LinkedHashMap<>();
        private final List<AiText> payload = new ArrayList<>();

        public Builder param(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Builder param(String key, int value) {
            params.put(key, value);
            return this;
        }

        public Builder payload(AiText text) {
            payload.add(text);
            return this;
        }

        public AiRequest build() {
            return new AiRequest(new LinkedHashMap<>(params), new ArrayList<>(payload));
        }

        public void clear() {
            params.clear();
            payload.clear();
        }
    }
}
