/*
 * Response shape for LCD execution: a Result body holding the device state, success and failure
 * counters, and one ItemResult per executed item.
 */
package com.sunmi.iot.device.lcd.data.rsp;

import com.sunmi.iot.core.data.base.BRsp;
import com.sunmi.iot.core.data.constant.CmdRspCode;
import com.sunmi.iot.device.lcd.data.constant.StatusEnum;

import java.util.ArrayList;
import java.util.List;

public class RspLcdExe extends BRsp<RspLcdExe.Result> {

    public static class ItemResult {
        public String type;
        public int code;
        public String msg;

        public ItemResult(String type) {
            this.type = type;
        }

        public ItemResult(String type, int code) {
            this.type = type;
            this.code = code;
        }

        public ItemResult(String type, int code, String msg) {
            this.type = type;
            this.code = code;
            this.msg = msg;
        }

        /**
         * True only when code equals the command success code; an ItemResult built with the
         * one-argument constructor keeps code 0.
         */
        public boolean exeSuccess() {
            return code == CmdRspCode.CODE_SUCCESS.getCode();
        }
    }

    public static class Result {
        public Device deviceState;
        public int successTotal;
        public int failTotal;

        public List<ItemResult> data = new ArrayList<>();

        /**
         * online is copied as given, and a null status leaves stateCode and stateMsg null;
         * counters start at zero and data starts empty.
         */
        public Result(int online, StatusEnum status) {
            deviceState = new Device();
            deviceState.online = online;
            if (status != null) {
                deviceState.stateCode = status.code;
                deviceState.stateMsg = status.msg;
            }
        }
    }

    public static class Device {
        public int online;
        public String stateCode;
        public String stateMsg;
    }
}
