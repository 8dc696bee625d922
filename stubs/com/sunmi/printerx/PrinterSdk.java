package com.sunmi.printerx;

import android.content.Context;

import com.sunmi.printerx.api.CanvasApi;
import com.sunmi.printerx.api.CashDrawerApi;
import com.sunmi.printerx.api.LcdApi;
import com.sunmi.printerx.api.LineApi;
import com.sunmi.printerx.api.QueryApi;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the maker's built-in printer SDK: one built-in 80 mm receipt printer, with its
 * customer display and cash drawer, that keeps what it is asked to do as lines of text in
 * {@link Printer#output} instead of driving hardware.
 */
public class PrinterSdk {
    private static final PrinterSdk INSTANCE = new PrinterSdk();
    private final Printer printer = new Printer();

    public static PrinterSdk getInstance() {
        return INSTANCE;
    }

    /**
     * Calls back at once on the calling thread, before getPrinter returns, whereas the SDK reports
     * printers once its service connects.
     */
    public void getPrinter(Context context, PrinterListen listen) {
        listen.onDefPrinter(printer);
        listen.onPrinters(Collections.singletonList(printer));
    }

    /**
     * Does nothing here, whereas the SDK releases its printer service connection.
     */
    public void destroy() {
    }

    public interface PrinterListen {
        void onDefPrinter(Printer printer);

        void onPrinters(List<Printer> printers);
    }

    public static class Printer {
        /** What the printer printed, its display showed and its drawer did, one line each. */
        public final List<String> output = new CopyOnWriteArrayList<>();
        private final LineApi lineApi = new LineApi(this);
        private final CashDrawerApi cashDrawerApi = new CashDrawerApi(this);

        public LineApi lineApi() throws SdkException {
            return lineApi;
        }

        public QueryApi queryApi() throws SdkException {
            return new QueryApi();
        }

        public CanvasApi canvasApi() throws SdkException {
            return new CanvasApi(this);
        }

        public LcdApi lcdApi() throws SdkException {
            return new LcdApi(this);
        }

        public CashDrawerApi cashDrawerApi() throws SdkException {
            return cashDrawerApi;
        }
    }
}
