/*
 * Reply body for scale commands. Result holds the device's online flag and state, one ItemResult
 * per executed request item, and running counts of successes and failures. SMScale bumps those
 * counts as it appends each ItemResult.
 */
package com.sunmi.iot.device.scale.implement.data.rsp;

import com.sunmi.iot.core.data.base.BRsp;
import com.sunmi.iot.device.scale.implement.data.constant.ScaleStatusEnum;

import java.util.ArrayList;
import java.util.List;

public class RspScaleCmd extends BRsp<RspScaleCmd.Result> {
    /**
     * When SMScale.executeCommand fills a Result, successTotal plus failTotal equals data.size().
     * That method raises exactly one counter for each entry it adds.
     */
    public static class Result {
        public int successTotal;
        public int failTotal;
        public List<ItemResult> data = new ArrayList<>();
        public Device deviceState;

        /**
         * deviceState is always created. When the status enum is null, stateCode and stateMsg stay
         * null and only online is set.
         */
        public Result(int online, ScaleStatusEnum scaleStatusEnum) {
            deviceState = new Device();
            deviceState.online = online;
            if (scaleStatusEnum != null) {
                deviceState.stateCode = scaleStatusEnum.code;
                deviceState.stateMsg = scaleStatusEnum.msg;
            }
        }
    }

    public static class Device {
        public int online;
        public String stateCode;
        public String stateMsg;
    }

    /**
     * One command's outcome. Only the field that matches the command type gets a value; the others
     * keep their defaults. code holds a CmdRspCode value, and Result uses it to choose which
     * counter to raise.
     */
    public static class ItemResult {
        private int code;
        private String type;
        private String msg;
        private String minCapacity;
        private String maxCapacity;
        private String maxTare;
        private String interval;
        private String unitPrice;
        private int unit;
        private int firmwareVersion;
        private int[] calPara;
        private String serviceVersion;

        /**
         * Used when there is no message; msg stays null.
         */
        public ItemResult(String type, int code) {
            this.type = type;
            this.code = code;
        }

        public ItemResult(String type, int code, String msg) {
            this.type = type;
            this.code = code;
            this.msg = msg;
        }

        public void setUnit(int unit) {
            this.unit = unit;
        }

        public void setMaxCapacity(String maxCapacity) {
            this.maxCapacity = maxCapacity;
        }

        public void setMinCapacity(String minCapacity) {
            this.minCapacity = minCapacity;
        }

        public void setMaxTare(String maxTare) {
            this.maxTare = maxTare;
        }

        public void setInterval(String interval) {
            this.interval = interval;
        }

        public void setUnitPrice(String unitPrice) {
            this.unitPrice = unitPrice;
        }

        public void setServiceVersion(String serviceVersion) {
            this.serviceVersion = serviceVersion;
        }

        public void setFirmwareVersion(int firmwareVersion) {
            this.firmwareVersion = firmwareVersion;
        }

        public int getCode() {
            return code;
        }

        public void setCalPara(int[] calPara) {
            this.calPara = calPara;
        }

        public int[] getCalPara() {
            return calPara;
        }
    }
}
