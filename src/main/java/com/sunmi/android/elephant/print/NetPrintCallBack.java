/*
 * Receives a print outcome as a StatusConstant code and message.
 */
package com.sunmi.android.elephant.print;

public interface NetPrintCallBack {

    void response(int code,String msg);

}
