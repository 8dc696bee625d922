/*
 * Holds the two reply fields as set. code is a primitive int, so a reply without it reads as 0,
 * while a missing msg stays null.
 */
package com.sunmi.android.elephant.print;

/**
 * The JSON reply of networkPrinter: a StatusConstant code and its message.
 */
public class ResposeModel {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
