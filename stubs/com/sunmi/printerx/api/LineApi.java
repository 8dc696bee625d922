package com.sunmi.printerx.api;

import android.graphics.Bitmap;

import com.sunmi.printerx.PrinterSdk;
import com.sunmi.printerx.SdkException;
import com.sunmi.printerx.enums.DividingLine;
import com.sunmi.printerx.style.BarcodeStyle;
import com.sunmi.printerx.style.BaseStyle;
import com.sunmi.printerx.style.BitmapStyle;
import com.sunmi.printerx.style.QrStyle;
import com.sunmi.printerx.style.TextStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the printer SDK's line printing API: each call becomes a line of the printer's
 * output; in transaction mode the lines wait for printTrans.
 */
public class LineApi {
    private final PrinterSdk.Printer printer;
    private final List<String> trans = new ArrayList<>();
    private boolean transMode;

    public LineApi(PrinterSdk.Printer printer) {
        this.printer = printer;
    }

    private synchronized void print(String line) {
        if (transMode) {
            trans.add(line);
        } else {
            printer.output.add(line);
        }
    }

    public synchronized void enableTransMode(boolean enable) throws SdkException {
        transMode = enable;
        trans.clear();
    }

    /**
     * Always reports code 0 after copying the buffered lines, whereas the SDK prints them on the
     * device's printer.
     */
    public synchronized void printTrans(PrintResult result) throws SdkException {
        printer.output.addAll(trans);
        trans.clear();
        result.onResult(0, "success");
    }

    public void initLine(BaseStyle style) throws SdkException {
    }

    /**
     * Only the text is recorded here; the style the SDK prints it with is ignored.
     */
    public void printText(String text, TextStyle style) throws SdkException {
        print("text " + text);
    }

    public void printTexts(String[] texts, int[] weights, TextStyle[] styles) throws SdkException {
        print("texts " + Arrays.toString(texts));
    }

    public void printBarCode(String code, BarcodeStyle style) throws SdkException {
        print("barcode " + style.symbology + " " + code);
    }

    public void printQrCode(String code, QrStyle style) throws SdkException {
        print("qrcode " + code);
    }

    public void printBitmap(Bitmap bitmap, BitmapStyle style) throws SdkException {
        print("bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    public void printDividingLine(DividingLine line, int height) throws SdkException {
        print("dividing " + line + " " + height);
    }

    public void autoOut() throws SdkException {
        print("cut");
    }
}
