/*
 * Stand-in for the iFlytek AIKit offline speech SDK (not had here). Its licence check stays in force:
 * no licence can be obtained here, so authorisation is always refused and the engine never starts.
 */
package com.iflytek.aikit.core;

public class BaseLibrary {

    /** The licence credentials and the SDK's working folder. */
    public static class Params {
        final String appId;
        final String apiKey;
        final String apiSecret;
        final String ability;
        final String workDir;
        final int iLogMaxCount;

        private Params(Builder b) {
            appId = b.appId;
            apiKey = b.apiKey;
            apiSecret = b.apiSecret;
            ability = b.ability;
            workDir = b.workDir;
            iLogMaxCount = b.iLogMaxCount;
        }

        public static class Builder {
            private String appId;
            private String apiKey;
            private String apiSecret;
            private String ability;
            private String workDir;
            private int iLogMaxCount;

            public Builder appId(String appId) {
                this.appId = appId;
                return this;
            }

            public Builder apiKey(String apiKey) {
                this.apiKey = apiKey;
                return this;
            }

            public Builder apiSecret(String apiSecret) {
                this.apiSecret = apiSecret;
                return this;
            }

            public Builder ability(String ability) {
                this.ability = ability;
                return this;
            }

            public Builder workDir(String workDir) {
                this.workDir = workDir;
                return this;
            }

            public Builder iLogMaxCount(int count) {
                this.iLogMaxCount = count;
                return this;
            }

            public Params build() {
                return new Params(this);
            }
        }
    }
}
