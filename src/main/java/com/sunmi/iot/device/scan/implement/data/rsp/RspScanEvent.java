/*
 * Wraps one scan result as a success event with RspCode.CODE_200 and event type scanResult, tagged
 * with the device's sub serial number and type.
 */
package com.sunmi.iot.device.scan.implement.data.rsp;

import com.sunmi.iot.core.data.constant.RspCode;
import com.sunmi.iot.core.data.rsp.RspEvent;

public class RspScanEvent extends RspEvent {


    public RspScanEvent(String subSN, String type, String data) {
        this.sn = subSN;
        this.type = type;
        this.code = RspCode.CODE_200.getCode();
        body = new RspBody<Result>();
        this.body.eventType = "scanResult";
        Result result = new Result();
        result.result = data;
        this.body.data = result;
    }

    public static class Result {
        public String result;
    }
}
