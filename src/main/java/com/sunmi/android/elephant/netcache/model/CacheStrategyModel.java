/*
 * Data holder for one service's cache strategy: a serviceId plus a ModeModel with timing, matching
 * templates, API and status-code lists, and header/body strings. ModeModel's getters convert the
 * stored time to milliseconds and turn null strings into empty ones.
 */
package com.sunmi.android.elephant.netcache.model;

import java.util.List;

public class CacheStrategyModel {

    private String serviceId;
    private ModeModel mode;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public ModeModel getMode() {
        return mode;
    }

    public void setMode(ModeModel mode) {
        this.mode = mode;
    }

    /**
     * A non-static inner class, so each ModeModel belongs to an enclosing CacheStrategyModel
     * instance. Building one by hand needs outer.new ModeModel().
     */
    public class ModeModel {

        private int time;
        private String timeUnit;
        private String name;
        private boolean effectLimit;
        private List<CacheTemplateModel> effectHeaders;
        private List<CacheTemplateModel> effectBodies;
        private List<String> invalidApis;
        private List<Integer> effectHttpStatusCodes;
        private String headerStr;
        private String bodyStr;

        /**
         * Always multiplies by 60000, whatever timeUnit says, so 5 gives 300000. Values above
         * 35791 overflow int.
         */
        public int getTime() {
            return time * 60 * 1000;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public String getTimeUnit() {
            return timeUnit;
        }

        public void setTimeUnit(String timeUnit) {
            this.timeUnit = timeUnit;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isEffectLimit() {
            return effectLimit;
        }

        public void setEffectLimit(boolean effectLimit) {
            this.effectLimit = effectLimit;
        }

        public List<CacheTemplateModel> getEffectHeaders() {
            return effectHeaders;
        }

        public void setEffectHeaders(List<CacheTemplateModel> effectHeaders) {
            this.effectHeaders = effectHeaders;
        }

        public List<CacheTemplateModel> getEffectBodies() {
            return effectBodies;
        }

        public void setEffectBodies(List<CacheTemplateModel> effectBodies) {
            this.effectBodies = effectBodies;
        }

        public List<String> getInvalidApis() {
            return invalidApis;
        }

        public void setInvalidApis(List<String> invalidApis) {
            this.invalidApis = invalidApis;
        }

        public List<Integer> getEffectHttpStatusCodes() {
            return effectHttpStatusCodes;
        }

        public void setEffectHttpStatusCodes(List<Integer> effectHttpStatusCodes) {
            this.effectHttpStatusCodes = effectHttpStatusCodes;
        }

        public String getHeaderStr() {
            // Never returns null; an unset value reads as an empty string.
            return headerStr == null ? "" : headerStr;
        }

        public void setHeaderStr(String headerStr) {
            // A null argument is ignored, so once set the field cannot be cleared back to null.
            if (headerStr == null) {
                return;
            }
            this.headerStr = headerStr;
        }

        public String getBodyStr() {
            // Never returns null; an unset value reads as an empty string.
            return bodyStr == null ? "" : bodyStr;
        }

        public void setBodyStr(String bodyStr) {
            // Like setHeaderStr, null is ignored and the previous value is kept.
            if (bodyStr == null) {
                return;
            }
            this.bodyStr = bodyStr;
        }
    }
}
