/*
 * Models the reply to a printer execution request as a BRsp whose payload is Result. Result pairs
 * a Device snapshot, built from an online flag and an optional StatusEnum, with a list of per-item
 * outcomes and with success and failure counters that callers fill in. Each ItemResult can also
 * carry printer details and a free string map.
 */
package com.sunmi.iot.device.print.implement.data.rsp;

import com.sunmi.iot.core.data.base.BRsp;
import com.sunmi.iot.core.data.constant.CmdRspCode;
import com.sunmi.iot.device.print.implement.data.constant.StatusEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RspPrinterExe extends BRsp<RspPrinterExe.Result> {

    public static class Result {
        public Device deviceState;
        /**
         * Starts empty rather than null, so items can be appended directly.
         */
        public List<ItemResult> data = new ArrayList<>();
        public int successTotal;
        public int failTotal;

        /**
         * A null StatusEnum leaves stateCode and stateMsg null, while online is still recorded.
         */
        public Result(int online, StatusEnum deviceState) {
            this.deviceState = new Device();
            this.deviceState.online = online;
            if (deviceState != null) {
                this.deviceState.stateCode = deviceState.code;
                this.deviceState.stateMsg = deviceState.msg;
            }
        }
    }

    public static class Device {
        public int online;
        public String stateCode;
        public String stateMsg;
    }

    public static class ItemResult {
        public String type;
        public int code;
        public String msg;

        /**
         * Printer Type
         */
        public String printerType;
        /**
         * Echo status
         */
        public String stateCode;
        /**
         * Print command pattern
         */
        public String printerMode;
        /**
         * Paper width
         */
        public String pageWidth;
        /**
         * Command language
         */
        public String language;
        /**
         * Connect type
         */
        public String connectType;
        public Map<String, String> map;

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
         * True only when code equals CmdRspCode.CODE_SUCCESS; the one-argument constructor leaves
         * code at 0, so its outcome depends on that constant's value.
         */
        public boolean exeSuccess() {
            return code == CmdRspCode.CODE_SUCCESS.getCode();
        }

    }

}
