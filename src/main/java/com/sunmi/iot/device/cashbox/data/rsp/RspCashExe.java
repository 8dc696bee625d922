/*
 * Response payload for executing cashbox commands: Result is the generic body of BRsp and holds
 * per-command ItemResults, success and failure counts, and a Device state built from an online
 * flag and a StatusEnum.
 */
package com.sunmi.iot.device.cashbox.data.rsp;

import com.sunmi.iot.core.data.base.BRsp;
import com.sunmi.iot.core.data.constant.CmdRspCode;
import com.sunmi.iot.device.cashbox.data.constant.StatusEnum;

import java.util.ArrayList;
import java.util.List;

public class RspCashExe extends BRsp<RspCashExe.Result>  {


    public static class Result {
        /**
         * online is always stored; a null statusEnum leaves stateCode and stateMsg null, while
         * OFFLINE, for example, copies cash_0002 and cash offline.
         */
        public Result(int online, StatusEnum statusEnum) {
            deviceState = new Device();
            deviceState.online = online;
            if (statusEnum != null) {
                deviceState.stateCode = statusEnum.code;
                deviceState.stateMsg = statusEnum.msg;
            }
        }

        /**
         * 设备执行结果列表
         */
        public List<ItemResult> data = new ArrayList<>();
        /**
         * 设备状态
         */
        public Device deviceState;
        /**
         * 失败数量
         */
        public int failTotal;
        /**
         * 成功数量
         */
        public int successTotal;
    }

    public static class ItemResult {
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
         * Leaves code at the int default of 0 and msg null.
         */
        public ItemResult(String type) {
            this.type = type;
        }

        //type 字段将原样输出
        public String type;

        //code 执行结果代码，CODE_SUCCESS 代表成功
        public int code;

        //msg 失败时说明失败的原因
        public String msg;

        /**
         * result 成功与否
         * 建议: 使用 code 判断是否成功
         */
        public boolean result;

        /**
         * Success is judged by comparing code with CmdRspCode.CODE_SUCCESS alone; the result flag
         * is not read, and none of the constructors set it.
         */
        public boolean exeSuccess() {
            return code == CmdRspCode.CODE_SUCCESS.getCode();
        }
    }


    public static class Device {
        /**
         * 设备在线标示
         */
        public int online;
        /**
         * 设备状态枚举，对应定义message -> code
         */
        public String stateCode;
        /**
         * 设备状态描述，对应定义message -> msg
         */
        public String stateMsg;
    }
}
