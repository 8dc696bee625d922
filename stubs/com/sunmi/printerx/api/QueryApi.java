package com.sunmi.printerx.api;

import com.sunmi.printerx.SdkException;
import com.sunmi.printerx.enums.PrinterInfo;
import com.sunmi.printerx.enums.Status;

/**
 * Stand-in for the printer SDK's query API of the built-in 80 mm receipt printer.
 */
public class QueryApi {
    public String getInfo(PrinterInfo info) throws SdkException {
        return info == PrinterInfo.TYPE ? "receipt printer" : "80mm";
    }

    public Status getStatus() throws SdkException {
        return Status.READY;
    }
}
