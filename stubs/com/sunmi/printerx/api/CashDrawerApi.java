package com.sunmi.printerx.api;

import com.sunmi.printerx.PrinterSdk;
import com.sunmi.printerx.SdkException;

/**
 * Stand-in for the printer SDK's cash drawer API: open kicks the drawer (a line of the output)
 * and the drawer then reports open.
 */
public class CashDrawerApi {
    private final PrinterSdk.Printer printer;
    private volatile boolean open;

    public CashDrawerApi(PrinterSdk.Printer printer) {
        this.printer = printer;
    }

    public boolean isOpen() throws SdkException {
        return open;
    }

    public void open(PrintResult result) throws SdkException {
        printer.output.add("cashDrawer open");
        open = true;
        result.onResult(0, "success");
    }
}
