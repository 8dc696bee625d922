/*
 * Wraps a weight reading as an event reply with code 200 and event type scaleResult. The reply is
 * addressed by the device serial and type passed in.
 */
package com.sunmi.iot.device.scale.implement.data.rsp;

import com.sunmi.iot.core.data.constant.RspCode;
import com.sunmi.iot.core.data.rsp.RspEvent;

public class RspScaleEvent extends RspEvent {
    public static final String EVENT_SCALE_RESULT = "scaleResult";

    public RspScaleEvent(String sn, String type, Result result) {
        this.sn = sn;
        this.type = type;
        this.code = RspCode.CODE_200.getCode();
        this.body = new RspEvent.RspBody<>();
        this.body.eventType = EVENT_SCALE_RESULT;
        this.body.data = result;
    }

    public static class Result {
        public int net;
        public int unit;
        public int tare;
        public String unitPrice;
        public String totalPrice;
        public int status;
        public int error;

        /**
         * For readings that carry only net weight and unit. status is set to 1, tare and error
         * stay 0, and both prices stay null.
         */
        public Result(int net, int unit) {
            this.net = net;
            this.unit = unit;
            this.status = 1;
        }

        public Result(int net, int tare, int unit, String unitPrice, String totalPrice, int status) {
            this.net = net;
            this.tare = tare;
            this.unit = unit;
            this.unitPrice = unitPrice;
            this.totalPrice = totalPrice;
            this.status = status;
        }

        /**
         * Error-only result: net, unit, tare and status stay 0 and both prices stay null.
         */
        public Result(int error) {
            this.error = error;
        }
    }
}
