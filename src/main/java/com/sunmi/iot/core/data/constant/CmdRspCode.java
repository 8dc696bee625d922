/*
 * Maps each per-command result to an RspCode and reads its code and message from it, so the
 * numbers and texts are defined only in RspCode.
 */
package com.sunmi.iot.core.data.constant;

/**
 * Result code of one command item inside a batch; the batch itself answers with RspCode.
 */
public enum CmdRspCode {
    CODE_SUCCESS(RspCode.CODE_200),
    CODE_ERROR(RspCode.CODE_500),
    CODE_NOT_SUPPORT(RspCode.CODE_509);

    private final RspCode rspCode;

    CmdRspCode(RspCode rspCode) {
        this.rspCode = rspCode;
    }

    public int getCode() {
        return rspCode.getCode();
    }

    public String getMsg() {
        return rspCode.getMsg();
    }
}
