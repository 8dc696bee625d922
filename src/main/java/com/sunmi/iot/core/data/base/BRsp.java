/*
 * Generic response envelope carrying a result code, message, serial number, type and handler, plus
 * a typed body; a code of -1 means no result has been set yet.
 */
package com.sunmi.iot.core.data.base;

public class BRsp<T> {
    public String sn;
    public String type;
    public int code = -1;
    public String msg;
    public int handler = -1;
    //body
    public T body;


    protected BRsp() {

    }

    public boolean hasResult() {
        return code != -1;
    }

    public BRsp(int code, String msg, String sn, String method, int handler) {
        this.code = code;
        this.msg = msg;
        this.type = method;
        this.sn = sn;
        this.handler = handler;
    }
}
