package com.sunmi.printerx.api;

import com.sunmi.printerx.PrinterSdk;
import com.sunmi.printerx.SdkException;
import com.sunmi.printerx.enums.Command;

/**
 * Stand-in for the printer SDK's customer display API: each call becomes a line of the output.
 */
public class LcdApi {
    private final PrinterSdk.Printer printer;

    public LcdApi(PrinterSdk.Printer printer) {
        this.printer = printer;
    }

    public void config(Command command) throws SdkException {
        printer.output.add("lcd " + command);
    }

    public void showDigital(String digit) throws SdkException {
        printer.output.add("lcd digital " + digit);
    }
}
